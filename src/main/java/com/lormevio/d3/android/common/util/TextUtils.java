package com.lormevio.d3.android.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.lormevio.d3.android.program.R;
import com.lormevio.d3.coresdk.android.resource.parser.ResourceStringProcessor;
import com.alroto.android.util.AppLogger;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils implements ResourceStringProcessor {
	public static final String PREFS_NAME = "text_utils_pref";
	
	private static final String TAG = TextUtils.class.getName();
	/**
	 * Keys are R.string ids as decimal strings; because the map is static, each new instance
	 * replaces it for all callers.
	 */
	private static HashMap<String, String> resourceMapping = new HashMap<String, String>();
	private static final Pattern UNICODE_ESCAPE_PATTERN = Pattern.compile("\\\\u([0-9A-F]{4})");

	private SharedPreferences mPrefs;
	SharedPreferences.Editor ed;

	public TextUtils(Context ctx) {
		resourceMapping = getStringResourceMapping();
	}
	
	/**
	 * If the id is unmapped, as before any instance exists, or the named lookup gives null, this
	 * falls back to ctx.getString(id).
	 */
	public static String getString(Context ctx, int id) {
		String resourceStringName = resourceMapping.get(String.valueOf(id));
		String localizedString = null;
		if (resourceStringName != null) {
			 localizedString = getString(ctx, resourceMapping.get(String.valueOf(id)));
			 if(localizedString != null) {
				return localizedString;				 
			 }
		}
		AppLogger.d(TAG,ctx.getString(id));
		localizedString  = ctx.getString(id);
		return localizedString;
	}

	public static String getString(Context ctx, String name) {
		String returnString = "";
		// A null name or context yields the empty string, not null.
		if (name != null && ctx != null) {
			SharedPreferences mPrefs = ctx.getSharedPreferences(
					PREFS_NAME, Context.MODE_PRIVATE);
			returnString = mPrefs.getString(name,
					null);
			// A stored override wins over the bundled resource of that name.
			if (returnString != null) {
				return UnescapedJavaString(returnString);
			} else {
				Class<?> resourceStrings = R.string.class;
				try {
					Field field = resourceStrings.getField(name);
					int strId = field.getInt(null);
					 returnString = ctx.getString(strId);
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
				return UnescapedJavaString(returnString);
			}
		}
		return returnString;

	}
	
	/** Replaces literal \\uXXXX escape sequences with the characters they denote. */
	public static String UnescapedJavaString(String s) {
		if (s == null) {
			return null;
		}
		String res = s;
	    Matcher m = UNICODE_ESCAPE_PATTERN.matcher(res);
	    while(m.find()){
	        res = res.replaceAll("\\" + m.group(0), Matcher.quoteReplacement(Character.toString((char) Integer.parseInt(m.group(1), 16))));
	    }
	    return res;
	}
	
	public void cacheStringResources(Context ctx)throws Exception,IllegalAccessException {
		SharedPreferences mPrefs = ctx.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mPrefs.edit();
		Class<?> resourceStrings = R.string.class;
		Field[] f = resourceStrings.getFields();
		int size = 0;
		// Each resource is stored under its field name; missing ones are logged, skipped and not
		// counted.
		for (int i = 0; i < f.length; i++) {
			int id = f[i].getInt(null);
			String text;
			try {
				text = ctx.getString(id);
				ed.putString(f[i].getName(), text);
				size++;
			} catch (Resources.NotFoundException e) {
				AppLogger.w(TAG, "String resource not found for "+f[i].getName());
			}
		}
		AppLogger.i(TAG, "Loaded size "+size);
		ed.commit();
	}
	
	@Override
	public void clearStrings(Context ctx) {
		SharedPreferences mPrefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mPrefs.edit();
		ed.clear();
		ed.commit();
	}
	
	@Override
	public void saveString(Context ctx, String[][] values) {
		SharedPreferences mPrefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = mPrefs.edit();
		// Each row needs at least two entries, key then value; a shorter row throws before commit,
		// so none of the call's writes are saved.
		for (String[] value : values) {
			ed.putString(value[0], value[1]);
		}
		AppLogger.i(TAG, "Loaded size "+values.length);

		ed.commit();
	}
	

	private HashMap<String, String> getStringResourceMapping() {
		HashMap<String, String> stringResourceMapping;
		stringResourceMapping = new HashMap<String, String>();
		Class<?> resourceStrings = R.string.class;
		Field[] f = resourceStrings.getFields();
		for (int i = 0; i < f.length; i++) {
			int id;
			try {
				id = f[i].getInt(null);
				String name = f[i].getName();
				stringResourceMapping.put(String.valueOf(id), name);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return stringResourceMapping;
	}


}
