/*
 * Requests resume details for an array of media IDs, decoding the reply as a PlayContentArray
 * found under the single wrapper key "playContentArray".
 */
package com.lormevio.d3.android.common.requests;

import com.lormevio.d3.android.common.util.PlayServicesEndPoints;
import com.alroto.android.model.PlayContentArray;

import java.util.ArrayList;

public class ResumeDetailsRequest<T> extends PlayServiceRequest<PlayContentArray> {

    private static final String TAG = ResumeDetailsRequest.class.getSimpleName();

    private String[] mediaIds;

    public <T> ResumeDetailsRequest( String[] mediaIds) {
        super(PlayContentArray.class);
        this.mediaIds = mediaIds;
    }

    @Override
    public String getEndpoint() {
        // The endpoint is rebuilt from the stored IDs on every call, so the array contents at call
        // time decide the URL.
        return PlayServicesEndPoints.getResumeDetailsEndpoint(mediaIds);
    }

    @Override
    protected ArrayList<String> getWrapperKeys() {
        ArrayList<String> wrapperKeys = new ArrayList<String>(1);
        wrapperKeys.add("playContentArray");
        return wrapperKeys;
    }
}
