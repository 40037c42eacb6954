/*
 * Downloads an Android-style strings XML file as UTF-8 and collects each string element's text
 * under its name attribute. When the resources element closes, all pairs go to the supplied
 * ResourceStringProcessor as a two-column array. Parsing runs entirely inside the constructor
 * through D3SAXParser's callbacks.
 */
package com.lormevio.d3.coresdk.android.resource.parser;

import android.content.Context;

import com.lormevio.d3.coresdk.android.parser.D3SAXParseListener;
import com.lormevio.d3.coresdk.android.parser.D3SAXParser;
import com.lormevio.d3.coresdk.android.parser.D3SAXParser.Attribute;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.ParseException;

/**
 * XML Messages file parser
 *
 */
public class ResourceStringsFileParser implements D3SAXParseListener {

	private static final String TAG = ResourceStringsFileParser.class.getSimpleName();
	private D3SAXParser d3saxParser;
	String[][] parsedStringsArr;
	/**
	 * Holds one value per name, so a repeated name keeps only the last text seen.
	 */
	HashMap<String, String> parsedStrMap = new HashMap<String, String>();
	ResourceStringProcessor resourceStringProcessor;
	Context context;
	public ResourceStringsFileParser(Context context, String url, ResourceStringProcessor resourceStringProcessor) throws Exception
	{
		this.resourceStringProcessor = resourceStringProcessor;
		this.context = context;
		this.d3saxParser    = new D3SAXParser();
		
		BufferedReader inputStream = null;
		try {
			inputStream = new BufferedReader(new InputStreamReader(
					new URL(url).openStream(), "UTF8"));

			d3saxParser.parse(inputStream, this);
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
			throw fnfe;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure other than FileNotFoundException is replaced by
			// org.apache.http.ParseException with a fixed message; the original exception is only
			// printed.
			throw new ParseException("External String Parsing Error");
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					// Ignore errors when closing
				}
			}
		}
	}

	public void elementFound(String id, String elementName, ArrayList<Attribute> attributeList, String elementText) {
		if("string".equals(elementName)){
			// A string element without a name attribute adds nothing.
			for(Attribute attribute: attributeList) {
				if("name".equals(attribute.name)){
					parsedStrMap.put(attribute.value, elementText);
				}
			}
		}
	}
	
	public void elementClosed(String id, String elementName) {
		if("resources".equals(elementName))
		{
			int index = 0;
			// Each row is {name, text}, and the row order follows HashMap iteration, so it is
			// unspecified. Example: two collected strings give a 2x2 array.
			parsedStringsArr = new String[parsedStrMap.size()][2];
			for (Map.Entry<String, String> entry : parsedStrMap.entrySet())
			{
				parsedStringsArr[index++] = new String[] { entry.getKey(), entry.getValue()};
			}
			// The processor is called once for each closing resources element, with the context
			// given to the constructor.
			this.resourceStringProcessor.saveString(this.context, parsedStringsArr);
			D3Log.i(TAG, "Loaded External strings file ");
		}
	}
}
