/*
 * Caches a group header's label and arrow image views for reuse.
 */
package com.fenlevo.client.domainpanel;

import android.widget.ImageView;
import android.widget.TextView;

class GroupViewHolder
{
	ImageView icon;
	TextView text;
}
