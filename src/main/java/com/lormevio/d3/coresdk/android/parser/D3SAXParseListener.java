/*
 * Callbacks D3SAXParser makes when it reports an element's start data and when that element
 * closes.
 */
package com.lormevio.d3.coresdk.android.parser;

import java.util.ArrayList;

public interface D3SAXParseListener {
	public void elementFound(String path, String name, ArrayList<D3SAXParser.Attribute> attributes, String text);
	public void elementClosed(String path, String name);
}
