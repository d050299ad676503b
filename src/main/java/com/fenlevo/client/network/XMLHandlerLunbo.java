/*
 * A SAX handler that collects each lunboinfo element as a HashMap of its lunboTitle, lunboImgUrl
 * and lunboUrl text into listData. startElement sets localType to the field that the following
 * text fills. characters appends that text, and endElement resets the field and adds the map when
 * lunboinfo closes. startDocument creates a fresh list and must run before any element.
 */
package com.fenlevo.client.network;

import java.util.ArrayList;
import java.util.HashMap;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandlerLunbo extends DefaultHandler {
	/**
	 * Field codes for localType. 0 means text is ignored.
	 */
	private final int lunboTitle = 2;
	private final int lunboImgUrl = 3;
	private final int lunboUrl = 4;
	private int localType = 0;
	/**
	 * Holds one map per lunboinfo in document order. It is recreated at each startDocument.
	 */
	public ArrayList listData;
	HashMap hs;

	public XMLHandlerLunbo() {
		super();
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		super.characters(ch, start, length);
		// Text can come in several calls (an entity such as &amp; splits it); each chunk is
		// appended to what the element already has.
		String str = new String(ch, start, length);
		switch (localType) {
		case lunboTitle:
			hs.put("lunboTitle", hs.containsKey("lunboTitle") ? hs.get("lunboTitle") + str : str);
			break;

		case lunboImgUrl:
			hs.put("lunboImgUrl", hs.containsKey("lunboImgUrl") ? hs.get("lunboImgUrl") + str : str);
			break;

		case lunboUrl:
			hs.put("lunboUrl", hs.containsKey("lunboUrl") ? hs.get("lunboUrl") + str : str);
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
		if (localName.equals("lunboinfo")) {
			// The map is added by reference, and a new one is made at the next lunboinfo start.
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
		if (localName.equals("lunboinfo")) {
			hs = new HashMap();
		} else if (localName.equals("lunboTitle")) {
			localType = lunboTitle;
		} else if (localName.equals("lunboImgUrl")) {
			localType = lunboImgUrl;
		} else if (localName.equals("lunboUrl")) {
			localType = lunboUrl;
		}
	}
}
