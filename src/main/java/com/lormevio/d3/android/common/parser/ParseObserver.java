/*
 * Callback through which a nested parser reports that the object for its root node has ended.
 */
package com.lormevio.d3.android.common.parser;

public interface ParseObserver {


	public void notifyObservers(String element);

}
