/*
 * A SAX handler that collects each newsinfo element as a HashMap of its newstitle, newstime and
 * newsurl text into listData. startElement records in localType which field the following text
 * belongs to. characters appends text to that field, and endElement clears the choice and stores
 * the map when newsinfo closes. startDocument must run first, since it creates the list.
 */
package com.fenlevo.client.network;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler {
	/**
	 * Field codes for localType. 0 means text is ignored.
	 */
	private final int newstitle = 2;
	private final int newstime = 3;
	private final int newsurl = 4;
	private int localType = 0;
	/**
	 * Holds one map per newsinfo in document order. startDocument replaces it, so each parse
	 * starts empty.
	 */
	public ArrayList listData;
	HashMap hs;

	public XMLHandler() {
		super();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// Text can come in several calls (an entity such as &amp; splits it); each chunk is
		// appended to what the element already has.
		String str = new String(ch, start, length);
		switch (localType) {
		case newstitle:
			hs.put("newstitle", hs.containsKey("newstitle") ? hs.get("newstitle") + str : str);
			break;

		case newstime:
			hs.put("newstime", hs.containsKey("newstime") ? hs.get("newstime") + str : str);
			break;

		case newsurl:
			hs.put("newsurl", hs.containsKey("newsurl") ? hs.get("newsurl") + str : str);
			break;
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		// Resetting when an element closes keeps whitespace between later tags out of the field.
		localType = 0;
		if (localName.equals("newsinfo")) {
			// The map is added by reference. A new one is made at the next newsinfo start, so
			// earlier entries are not overwritten.
			listData.add(hs);
		}
	}

	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		listData = new ArrayList();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// 判断当前节点名,设置localType的值，以便在characters()方法中判断应该读取的内容
		if (localName.equals("newsinfo")) {
			hs = new HashMap();
		} else if (localName.equals("newstitle")) {
			localType = newstitle;
		} else if (localName.equals("newstime")) {
			localType = newstime;
		} else if (localName.equals("newsurl")) {
			localType = newsurl;
		}
	}
}
