/*
 * Builds a PlaySeriesCategory from streamed JSON events, giving each object under the
 * "seriesPlayContent" root to a fresh PlayContentParser. While that parser is set, the start/end
 * and value hooks forward every event to it. When its root object ends, it calls notifyObservers,
 * which appends its PlayContent and clears the field. The list is created when the
 * seriesPlayContent array starts and passed to setList when it ends, so that array start must
 * precede its objects.
 */
package com.lormevio.d3.android.common.parser;

import com.lormevio.d3.coresdk.android.parser.core.AbstractJsonParser;
import com.fasterxml.jackson.core.JsonParser;
import com.google.api.client.util.ObjectParser;
import com.evlalio.util.ParseException;
import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PlaySeriesCategory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * Parse the list of PlaySeriesCategory.
 */
public class PlaySeriesCategoryParser extends AbstractJsonParser<PlaySeriesCategory> implements ObjectParser, ParseObserver {

	/**
	 * Taken from the first parseValue call; endArray creates a new PlaySeriesCategory only if no
	 * such call came earlier.
	 */
	PlaySeriesCategory result;
	ArrayList<PlayContent> playContentList;
	

	PlayContentParser playContentParser;
	PlayContent playContent;
	

	public PlaySeriesCategoryParser() {
		super(PlaySeriesCategory.class);
	}
	
	/**
	 * The dataClass argument is not used. The result is whatever super.parse builds, cast
	 * unchecked. A ParseException is rethrown wrapped in an IOException, and an IOException
	 * propagates.
	 */
	@Override
	public <T> T parseAndClose(Reader in, Class<T> dataClass) throws IOException {
		try {
			return (T) super.parse(in);
		} catch (ParseException e) {
			throw new IOException(e);
		}
	}
	

	@Override
	public Object parseAndClose(Reader in, Type dataType) throws IOException {
		// dataType.getClass() is the runtime class of the Type object, and the Class overload
		// ignores it.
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
	public void parseValue(PlaySeriesCategory obj, String root, int id, String key, JsonParser p) throws ParseException, IOException {
		if (result == null) result = obj;
		// Keys outside a seriesPlayContent object are not forwarded, because no nested parser is
		// set then.
		if (playContentParser != null) playContentParser.parseValue(root, id, key, p);
	}


	
	@Override
	protected void startObject(int objCount, String root) {
		super.startObject(objCount, root);
		if (playContentParser != null) playContentParser.startObject(objCount, root);
		else if("seriesPlayContent".equals(root)) {
			// The new parser misses this start event and reports back once an object with root
			// seriesPlayContent ends; names at this level are matched case-sensitively.
			playContentParser = new PlayContentParser(this, root);
		}

	}
	
	
	
	@Override
	protected void endObject(int objCount, String root) {
		if (playContentParser != null) playContentParser.endObject(objCount, root);
		else if("seriesPlayContent".equals(root)) {
			playContentList.add(playContentParser.getResult());
		}
		super.endObject(objCount, root);
	}
	
	
	@Override
	protected void startArray(int objCount, String root) {
		super.startArray(objCount, root);
		if (playContentParser != null) playContentParser.startArray(objCount, root);
		else if ("seriesPlayContent".equals(root)) {
			playContentList = new ArrayList<PlayContent>();
		}
	}
	
	
	
	@Override
	protected void endArray(int objCount, String root) {
		super.endArray(objCount, root);
		if (playContentParser != null) playContentParser.endArray(objCount, root);
		else if("seriesPlayContent".equals(root)) {
			if (result == null) result = new PlaySeriesCategory();
			// If parseValue supplied a result, the list goes on that object; an empty
			// seriesPlayContent array sets an empty list.
			result.setList(playContentList);
		}
	}


	
	@Override
	public void notifyObservers(String element) {
		playContentList.add(playContentParser.getResult());
		playContentParser = null;
	}





}
