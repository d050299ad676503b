/*
 * Static, mutable defaults read app-wide: an order number, default account values and a product
 * type.
 */
package com.fenlevo.staticvalue;

public class StaticValue {
	public static String orderNo = "53dns";
	
	
	/** 默认的用户名字 */
	public static String mDefaultName = "YOUR_APP_ACCOUNT";
	/** 默认的用户密码 */
	public static String mDefaultPassword = "YOUR_DEFAULT_PASSWORD";
	
	
	/** 产品类型 */
	public static int PRODUCT_TYPE = 100;
}
