/*
 * Stand-in for com.adobe.adobepass.accessenabler.utils.SerializableNameValuePair (Adobe Pass
 * AccessEnabler), which no registry serves.
 */
package com.adobe.adobepass.accessenabler.utils;

import java.io.Serializable;

/**
 * A name and its value, as arguments of a metadata request.
 */
public class SerializableNameValuePair implements Serializable {

    private final String mName;
    private final String mValue;

    public SerializableNameValuePair(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mName + "=" + mValue;
    }
}
