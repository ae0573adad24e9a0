/*
 * Fetches and reads the server's XML replies. getXmlFromUrl posts to a URL and returns the body
 * text, getDomElement parses that text into a Document, and getValue and getInt read the text of
 * the first matching element. Failures come back as null, and getDomElement passes a null input
 * straight through, so a failed fetch ends as a null Document that callers can test.
 */
package com.zalviro.app;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Fetches the server's XML answers and reads values out of them.
 */
public class XMLParser {

	// Returns the body fetched from url, or null when it cannot be fetched.
	public String getXmlFromUrl(String url) {
		try {
			HttpResponse response = new DefaultHttpClient().execute(new HttpPost(url));
			// The body is returned whatever the status code is.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	// Returns the parsed document, or null when the text does not parse.
	public Document getDomElement(String xml) {
		if (xml == null) return null;
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml)));
		} catch (ParserConfigurationException e) {
			return null;
		} catch (SAXException e) {
			return null;
		} catch (IOException e) {
			return null;
		}
	}

	// Text of the first element named tag inside e, or null when there is none.
	public String getValue(Element e, String tag) {
		// getElementsByTagName searches all descendants, not just direct children, so a deeper
		// element of the same name can match first in document order.
		NodeList n = e.getElementsByTagName(tag);
		if (n.getLength() == 0) return null;
		return n.item(0).getTextContent();
	}

	public int getInt(Element e, String tag) {
		// Surrounding whitespace is trimmed, so " 5 " gives 5. A missing tag makes getValue return
		// null and this throws NullPointerException; text that is not a number throws
		// NumberFormatException.
		return Integer.parseInt(getValue(e, tag).trim());
	}
}
