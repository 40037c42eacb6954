/*
 * Stand-in for com.adobe.adobepass.accessenabler.models.MetadataKey (Adobe Pass AccessEnabler),
 * which no registry serves.
 */
package com.adobe.adobepass.accessenabler.models;

import com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair;

import java.util.ArrayList;

/**
 * What a metadata request asks for: a key (3 is user metadata) and its arguments.
 */
public class MetadataKey {

    private final int mKey;
    private final ArrayList<SerializableNameValuePair> mArguments = new ArrayList<SerializableNameValuePair>();

    public MetadataKey(int key) {
        mKey = key;
    }

    public int getKey() {
        return mKey;
    }

    public void addArgument(SerializableNameValuePair argument) {
        mArguments.add(argument);
    }

    @Override
    public String toString() {
        return "MetadataKey{" + mKey + " " + mArguments + "}";
    }
}
