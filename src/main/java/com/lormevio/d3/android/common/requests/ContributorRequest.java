/*
 * Builds a catalog GET for the content collection of one contributor. The endpoint comes from
 * PlayServicesEndPoints using the stored id, and the base request's JSON parser unwraps the reply
 * under "playContentArray" into a PlayContentArray.
 */
package com.lormevio.d3.android.common.requests;

import com.lormevio.d3.android.common.util.PlayServicesEndPoints;
import com.alroto.android.model.PlayContentArray;
import com.alroto.android.util.AppLogger;

import java.util.ArrayList;

public class ContributorRequest<T> extends PlayServiceRequest<PlayContentArray> {
    private static final String TAG = ContributorRequest.class.getSimpleName();

    private int contributorId;

    public <T> ContributorRequest(int contributorId) {

        super(PlayContentArray.class);

        this.contributorId = contributorId;
    }

    @Override
    public String getEndpoint() {

        AppLogger.i(TAG,"EndPoints called ");
        return PlayServicesEndPoints.getContributorCollection(contributorId);

    }

    @Override
    protected ArrayList<String> getWrapperKeys() {
        // A single wrapper key, so the parser steps into that one field before mapping onto
        // PlayContentArray.
        ArrayList<String> wrapperKeys = new ArrayList<String>(1);
        wrapperKeys.add("playContentArray");
        return wrapperKeys;
    }

}
