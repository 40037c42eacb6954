package com.lormevio.d3.android.common.util;

/**
 * Implemented by the activities that host the settings fragments. A fragment keeps small pieces
 * of its state here, under a key of its own, so that they outlive the fragment.
 */
public interface SettingFragmentStateProvider {

	/**
	 * Stores the value under the key, replacing any earlier one.
	 */
	void setEntry(String key, String value);

	/**
	 * Takes the value out, so it is handed back only once.
	 *
	 * @return the stored value, or null when there is none
	 */
	String removeEntry(String key);

	/**
	 * Drops every entry.
	 */
	void clearAll();
}
