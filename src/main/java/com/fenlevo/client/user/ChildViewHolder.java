/*
 * Caches one product row's icon and two text views, so getChildView can reuse a recycled row
 * without looking them up again.
 */
package com.fenlevo.client.user;

import android.widget.ImageView;
import android.widget.TextView;

class ChildViewHolder {
	ImageView icon;
	TextView text;
	TextView action;
}
