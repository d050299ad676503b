/*
 * Caches one group header's icon and text view, so getGroupView can reuse a recycled header.
 */
package com.fenlevo.client.user;

import android.widget.ImageView;
import android.widget.TextView;

class GroupViewHolder {
	ImageView icon;
	TextView text;
}
