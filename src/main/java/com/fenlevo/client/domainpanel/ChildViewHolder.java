/*
 * Caches one record row's label and its edit and delete tap areas for view reuse.
 */
package com.fenlevo.client.domainpanel;

import android.widget.FrameLayout;
import android.widget.TextView;

class ChildViewHolder
{
	TextView text;
	FrameLayout edit;
	FrameLayout delete;
}
