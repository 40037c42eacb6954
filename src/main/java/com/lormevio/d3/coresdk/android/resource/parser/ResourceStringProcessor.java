package com.lormevio.d3.coresdk.android.resource.parser;

import android.content.Context;

/**
 * Implement this interface to define custom resource string processing
 */
public interface ResourceStringProcessor {

    /**
     * Implement this interface to define custom processing of parsed resources.
     *
     * @param context the context
     */
    public void clearStrings(Context context);

    /**
     * Implement this interface to define custom processing of parsed resources.
     * This will be called upon parsing xml resource strings.
     *
     * @param context the context
     * @param parsedStringsArr the parsed resources in the form of an array of string
     *            key-value pair. (Example: { {"key1","value1"} , {"key2","value2"} })
     */
    public void saveString(Context context, String[][] parsedStringsArr);
}
