/*
 * Holds the title and arrow views of one group row for reuse.
 */
package com.fenlevo.client.basicView;

import android.widget.ImageView;
import android.widget.TextView;

class GroupViewHolder {
	TextView text;
	ImageView icon;
}
