/*
 * Loads the title data for one content item by id as a PlayContentArray, using the endpoint from
 * PlayServicesEndPoints.getContentTitle. The base class sends the GET, and this class supplies
 * PlayContentListParser to read the body.
 */
package com.lormevio.d3.android.common.requests;

import com.lormevio.d3.android.common.parser.PlayContentListParser;
import com.lormevio.d3.android.common.util.PlayServicesEndPoints;
import com.google.api.client.util.ObjectParser;
import com.alroto.android.model.PlayContentArray;
import com.alroto.android.util.AppLogger;

import java.util.ArrayList;

public class PlayContentTitleRequest<T> extends PlayServiceRequest<PlayContentArray> {

    private int contentId;

    public <T> PlayContentTitleRequest(int contentId) {

        super(PlayContentArray.class);

        this.contentId = contentId;
    }

    @Override
    public String getEndpoint() {

    	AppLogger.i("AppMeasurement","Endpoint :- " + PlayServicesEndPoints.getContentTitle(contentId));
        return PlayServicesEndPoints.getContentTitle(contentId );

    }

    @Override
    protected ArrayList<String> getWrapperKeys() {
        ArrayList<String> wrapperKeys = new ArrayList<String>(1);
        wrapperKeys.add("playContentArray");
        return wrapperKeys;
    }

    /**
     * Overrides the base getParser, which PlayServiceRequest.loadDataFromNetwork installs on the
     * request before parsing the response.
     */
    @Override
    public ObjectParser getParser() {

        return new PlayContentListParser();

    }


}
