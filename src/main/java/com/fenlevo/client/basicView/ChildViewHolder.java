/*
 * Holds the views of one product child row so a recycled row can be rebound without looking them
 * up again.
 */
package com.fenlevo.client.basicView;

import android.widget.ImageView;
import android.widget.TextView;

class ChildViewHolder {
	TextView text;
	TextView action;
	ImageView icon;
	ImageView ivProduct;
	TextView price;
	TextView price_unit;
	TextView tvDescribe;

}
