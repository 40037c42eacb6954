/*
 * Builds a PlayContentArray from streamed JSON events by handing each object under the
 * "playContents" root to a fresh PlayContentParser. The superclass drives the parse and calls the
 * start/end and parseValue hooks, and each hook forwards its event while a nested parser is set.
 * When that parser sees its root object end, it calls notifyObservers here. That call appends the
 * parser's PlayContent to the list and clears the field, so the next object gets a new parser. The
 * list is created when the "playContents" array starts and set on the result when it ends, so that
 * array start must come before its objects.
 */
package com.lormevio.d3.android.common.parser;

import com.lormevio.d3.coresdk.android.parser.core.AbstractJsonParser;
import com.fasterxml.jackson.core.JsonParser;
import com.google.api.client.util.ObjectParser;
import com.evlalio.util.ParseException;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PlayContentArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Parse the list of PlayContentArray.
 */
public class PlayContentListParser extends AbstractJsonParser<PlayContentArray> implements ObjectParser, ParseObserver {

	/**
	 * Taken from the first parseValue call; if none came before the playContents array ends,
	 * endArray creates a new PlayContentArray instead.
	 */
	PlayContentArray result;
	List<PlayContent> playContentList;

	/**
	 * Non-null only while one playContents object is open; root names at this level are matched
	 * case-sensitively, unlike inside PlayContentParser.
	 */
	PlayContentParser playContentParser;
	PlayContent playContent;
	

	public PlayContentListParser() {
		super(PlayContentArray.class);
	}
	
	/**
	 * The dataClass argument is not used. The result is whatever super.parse builds, cast
	 * unchecked. A ParseException is printed and rethrown as an IOException, while an
	 * IOException propagates.
	 */
	@Override
	public <T> T parseAndClose(Reader in, Class<T> dataClass) throws IOException {
		try {
			return (T) super.parse(in);
		} catch (ParseException e) {
			e.printStackTrace();
			throw new IOException(e);
		}
	}
	

	@Override
	public Object parseAndClose(Reader in, Type dataType) throws IOException {
		// The Class passed is the runtime class of the dataType object, and that overload ignores
		// it anyway.
		return parseAndClose(in, dataType.getClass());
	}
	
	
	@Override
	public <T> T parseAndClose(InputStream in, Charset charset, Class<T> dataClass) throws IOException {
		return parseAndClose(new BufferedReader(new InputStreamReader(in, charset)), dataClass);
	}

	
	@Override
	public Object parseAndClose(InputStream in, Charset charset, Type dataType) throws IOException {
		return parseAndClose(new BufferedReader(new InputStreamReader(in, charset)), dataType);
	}
	
	
	@Override
	public void parseValue(PlayContentArray obj, String root, int id, String key, JsonParser p) throws ParseException, IOException {
		if (result == null) result = obj;
		if (playContentParser != null) playContentParser.parseValue(root, id, key, p);
	}


	
	@Override
	protected void startObject(int objCount, String root) {
		super.startObject(objCount, root);
		if (playContentParser != null) playContentParser.startObject(objCount, root);
		else if("playContents".equals(root)) {
			// The nested parser does not receive this start event itself; it reports back through
			// notifyObservers when an object with root playContents ends.
			playContentParser = new PlayContentParser(this, root);
		}

	}
	
	
	
	@Override
	protected void endObject(int objCount, String root) {
		if (playContentParser != null) playContentParser.endObject(objCount, root);
		else if("playContents".equals(root)) {
			playContentList.add(playContentParser.getResult());
		}
		super.endObject(objCount, root);
	}
	
	
	@Override
	protected void startArray(int objCount, String root) {
		super.startArray(objCount, root);
		if (playContentParser != null) playContentParser.startArray(objCount, root);
		else if ("playContents".equals(root)) {
			playContentList = new ArrayList<PlayContent>();
		}
	}
	
	
	@Override
	protected void endArray(int objCount, String root) {
		super.endArray(objCount, root);
		if (playContentParser != null) playContentParser.endArray(objCount, root);
		else if("playContents".equals(root)) {
			if (result == null) result = new PlayContentArray();
			result.setPlayContents(playContentList);
		}

	}


	
	@Override
	public void notifyObservers(String element) {
		playContentList.add(playContentParser.getResult());
		playContentParser = null;
	}





}
