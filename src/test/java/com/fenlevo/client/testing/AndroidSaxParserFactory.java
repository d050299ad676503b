package com.fenlevo.client.testing;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The JDK's SAX parser as Android's default one behaves: it reports namespaces, so handlers get
 * local names (the app's news and carousel handlers match on them).
 */
public class AndroidSaxParserFactory extends SAXParserFactory {
	/**
	 * newDefaultInstance ignores the javax.xml.parsers.SAXParserFactory property, so this factory
	 * never creates itself again through that lookup.
	 */
	private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

	public AndroidSaxParserFactory() {
		// Without namespace awareness the JDK parser leaves localName empty.
		factory.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, org.xml.sax.SAXException {
		return factory.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		// Only features are forwarded. Flags such as setNamespaceAware set on this object itself
		// don't reach the delegate.
		factory.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return factory.getFeature(name);
	}
}
