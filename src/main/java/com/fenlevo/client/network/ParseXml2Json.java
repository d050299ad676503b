/*
 * Turns a GBK-encoded XML reply into one flat JSONObject using a pull parser. Only tags inside an
 * xmlmsg element are read. Plain tags become string fields, and dnsrecord becomes an array of its
 * dns* children. The tag names in kProductList and kResolveList open arrays, and each following
 * *info element adds one object to them. Local state (lastProduct, productArray, lastResolve,
 * resolveArray) ties a list tag to its info records. Any exception is printed and the JSON built
 * so far is returned, or null if the parser could not be created or given the stream.
 */
package com.fenlevo.client.network;

import com.fenlevo.client.Util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ParseXml2Json {
	/**
	 * These are list-container tag names. contains matches them exactly by case, while the other
	 * tags below are compared ignoring case.
	 */
	public final static ArrayList kProductList = new ArrayList();
	public final static ArrayList kResolveList = new ArrayList();
	
	/**
	 * Only the exact lowercase "true" counts. "TRUE" and null both give false.
	 */
	public static boolean isTrue(String s) {
		return "true".equals(s);
	}
	
	public final static String kReturnValue = "returnvalue";
	public final static String kReturnInfo = "returninfo";
	public final static String kIP = "ip";
	public final static String kDomain = "domain";
	public final static String kFreedomain = "freedomain";
	public final static String kDnsRecord = "dnsrecord";
	
	public final static String kXmlMsg = "xmlmsg";
	
	public final static String INFO = "info";
	public final static String TRUE = "true";
	public final static String FALSE = "false";
	public final static String PRODUCT_LIST = "product_list";
	
    static {
    	kProductList.add("domain");
    	kProductList.add("vps");
    	kProductList.add("vhost");
    	kProductList.add("znjz");
    	kProductList.add("bzjz");
    	kProductList.add("db");
    	kProductList.add("mail");
    	kProductList.add("sms");
    	kProductList.add("cloud");
    	
    	kResolveList.add("arecord");
    	kResolveList.add("mxrecord");
    	kResolveList.add("cnamerecord");
    	kResolveList.add("txtrecord");
    	kResolveList.add("nsrecord");
    }
	// 解析XML方法
	public static JSONObject parseXml(InputStream inStream) {
		JSONObject json = null;
		// Set by the opening xmlmsg tag and cleared by its closing tag. Start tags outside it are
		// skipped whole, text included.
		boolean isInXmlMsg = false;
		try {
			// 利用xmlPullParser解析xml文档
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			// 设置编码并开始解析
			parser.setInput(inStream, "GBK");
			int eventType = parser.getEventType();
			
			String lastProduct = null;
			JSONArray productArray = null;
			String lastResolve = null;
			JSONArray resolveArray = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					// getEventType starts at START_DOCUMENT, so the object exists before the first
					// tag is read.
					json = new JSONObject();
					break;
				case XmlPullParser.START_TAG:
					String localName = parser.getName();
					if (localName.equalsIgnoreCase(kXmlMsg)) {
						isInXmlMsg = true;
						break;
					}
					if (!isInXmlMsg) {
						break;
					}
					if (localName.equalsIgnoreCase(kReturnValue)) {
						json.put(kReturnValue, parser.nextText());
					} else if (localName.equalsIgnoreCase(kReturnInfo)) {
						json.put(kReturnInfo, parser.nextText());
					} else if (localName.equalsIgnoreCase(kIP)) {
						json.put(kIP, parser.nextText());
					} else if (localName.equalsIgnoreCase(kDomain)) {
						try {
							json.put(kDomain, parser.nextText());
						} catch (Exception e) {
							if (kProductList.contains(localName) && lastProduct != localName) {
								Log.d("in domain Exception, get a product list: " + localName);
								productArray = new JSONArray();
								json.put(localName, productArray);
								JSONObject jsonObject = new JSONObject();
								while (true) {
									parser.nextTag();
									String name = parser.getName();
									if ((name != null)
											&& (!name.equalsIgnoreCase(localName + INFO))) {
										jsonObject.put(name, parser.nextText());
									} else {
										productArray.put(jsonObject);
										lastProduct = localName;
										break;
									}
								}
							}
						}
					} else if (localName.equalsIgnoreCase(kFreedomain)) {
						json.put(kFreedomain, parser.nextText());
					} else if (localName.equalsIgnoreCase(kDnsRecord)) {
						Log.d("get dns record");
						JSONArray domainArray = new JSONArray();
						// For <dnsrecord><dns1>a</dns1><dns2>b</dns2></dnsrecord> this reads "a"
						// and "b". The closing dnsrecord tag then stops the loop, giving
						// "dnsrecord": ["a","b"].
						while (true) {
							parser.nextTag();
							String name = parser.getName();
							if (name != null && name.startsWith("dns") && !name.equals(kDnsRecord)) {
								domainArray.put(parser.nextText());
							} else {
								json.put(kDnsRecord, domainArray);
								break;
							}
						}
					} else if (kResolveList.contains(localName) && lastResolve != localName) {
						resolveArray = new JSONArray();
						json.put(localName, resolveArray);
						lastResolve = localName;
					} else if (localName.endsWith(INFO)
							&& (resolveArray != null)) {
						JSONObject jsonObject = new JSONObject();
						while (true) {
							parser.nextTag();
							String name = parser.getName();
							if ((name != null)
									&& (name.startsWith("d")
											&& (!name.endsWith(INFO)))) {
								jsonObject
										.put(name, parser.nextText());
							} else {
								resolveArray.put(jsonObject);
								break;
							}
						}
					} else if (kProductList.contains(localName) && lastProduct != localName) {
						Log.d("get a product list: " + localName);
						productArray = new JSONArray();
						json.put(localName, productArray);
						lastProduct = localName;
					} else if ((lastProduct != null)
							&& (localName.startsWith(lastProduct))
							&& (localName.endsWith(INFO))
							&& (productArray != null)) {
						// Every child up to the tag named lastProduct plus "info" is copied. No
						// name filter is applied here, so a child called ip stays inside the
						// record.
						JSONObject jsonObject = new JSONObject();
						while (true) {
							parser.nextTag();
							String name = parser.getName();
							if ((name != null)
									&& (!name.equalsIgnoreCase(lastProduct + INFO))) {
								jsonObject.put(name, parser.nextText());
							} else {
								productArray.put(jsonObject);
								break;
							}
						}
					} else if (lastProduct == localName) {
						if (productArray != null) {
							try {
								json.put(lastProduct, productArray);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Clearing productArray and lastProduct stops later *info tags from
							// being attached to this list.
							productArray = null;
						}
						lastProduct = null;
					} else {
						// nextText throws if this tag has child elements. The outer catch then
						// ends the whole parse.
						String currentData = parser.nextText();
						json.put(localName, currentData);
						Log.d("localName: " + localName + ", currentData: " + currentData);
					}
					break;
				case XmlPullParser.END_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase(kXmlMsg) && isInXmlMsg) {
						isInXmlMsg = false;
					}
					// A resolve list ends at its closing tag; info records after it are not its own.
					if (name.equals(lastResolve)) {
						resolveArray = null;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.v("End");
		return json;
	}
}
