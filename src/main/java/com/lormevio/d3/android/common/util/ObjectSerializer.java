package com.lormevio.d3.android.common.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Turns a Serializable object into a string and back, so that lists and small objects can be
 * kept in SharedPreferences.
 */
public class ObjectSerializer {

	private ObjectSerializer() {
	}

	/**
	 * @return the object's Java serialization, Base64 encoded
	 */
	public static String serialize(Serializable obj) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		try {
			out.writeObject(obj);
		} finally {
			out.close();
		}
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Reverses {@link #serialize(Serializable)}. An empty string gives null. A string that is not
	 * a serialized object, or names a class the app no longer has, throws IOException.
	 */
	public static Object deserialize(String str) throws IOException {
		if (str == null || str.length() == 0)
			return null;
		ObjectInputStream in;
		try {
			in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
		try {
			return in.readObject();
		} catch (ClassNotFoundException e) {
			throw new IOException(e);
		} finally {
			in.close();
		}
	}
}
