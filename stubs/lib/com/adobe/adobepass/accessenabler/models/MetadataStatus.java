/*
 * Stand-in for com.adobe.adobepass.accessenabler.models.MetadataStatus (Adobe Pass
 * AccessEnabler), which no registry serves.
 */
package com.adobe.adobepass.accessenabler.models;

/**
 * The answer to a metadata request.
 */
public class MetadataStatus {

    private final MetadataKey mKey;
    private final Object mUserMetadataResult;

    public MetadataStatus(MetadataKey key, Object userMetadataResult) {
        mKey = key;
        mUserMetadataResult = userMetadataResult;
    }

    public MetadataKey getKey() {
        return mKey;
    }

    public Object getUserMetadataResult() {
        return mUserMetadataResult;
    }
}
