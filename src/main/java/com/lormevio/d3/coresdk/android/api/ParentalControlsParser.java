/*
 * Builds ParentalControl objects from SAX events: an opening ParentalControl element starts a new
 * object, its Rating, Type and Enabled children fill it, and the closing tag files it into the
 * movie list, the TV list or both according to its type. The getters sort the internal lists and
 * return them.
 */
package com.lormevio.d3.coresdk.android.api;

import com.lormevio.d3.coresdk.android.api.response.ParentalControl;
import com.lormevio.d3.coresdk.android.parser.D3SAXParseListener;
import com.lormevio.d3.coresdk.android.parser.D3SAXParser;
import com.lormevio.d3.coresdk.android.util.D3Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ParentalControlsParser implements D3SAXParseListener {
    private static final String TAG = ParentalControlsParser.class.getSimpleName();

    /**
     * The control being filled; Rating, Type and Enabled elements write to it, so they must appear
     * inside a ParentalControl element.
     */
    private ParentalControl mParentalControl;

    private List<ParentalControl> movieControls = new ArrayList<ParentalControl>();
    private List<ParentalControl> tvControls = new ArrayList<ParentalControl>();


    @Override
    public void elementFound(String rootElement, String localName, ArrayList<D3SAXParser.Attribute> attributeList, String characters) {
        if ("ParentalControl".equalsIgnoreCase(localName)) {
            mParentalControl = new ParentalControl();
        } else if ("Rating".equalsIgnoreCase(localName)) {
            mParentalControl.setRating(characters);
            D3Log.d(TAG, "CODE " + characters);
        } else if ("Type".equalsIgnoreCase(localName)) {
            mParentalControl.setType(characters);
            D3Log.d(TAG, "CODE " + characters);
        } else if ("Enabled".equalsIgnoreCase(localName)) {
            // Enabled is true only for the text "true" in any letter case.
            mParentalControl.setContentEnabled(Boolean.parseBoolean(characters));
            D3Log.d(TAG, "CODE " + characters);
        }
    }

    @Override
    public void elementClosed(String rootElement, String localName) {
        // An MPAA control goes only to movies and a TV control only to TV; a control of another
        // type whose rating is null is added to neither list.
        if ("ParentalControl".equalsIgnoreCase(localName)) {
            if (mParentalControl.getType() == ParentalControl.ParentalControlsRequestType.MPAA)
                movieControls.add(mParentalControl);
            else if (mParentalControl.getType() == ParentalControl.ParentalControlsRequestType.TV)
                tvControls.add(mParentalControl);
            else if (mParentalControl.getRating() != null){
                // Controls of any other type apply to both movies and TV
                movieControls.add(mParentalControl);
                tvControls.add(mParentalControl);
            }
        }
    }

    /**
     * Sorts the internal list in place on every call and returns that same list.
     */
    protected List<ParentalControl> getMovieControls() {
        Collections.sort(movieControls);
        return movieControls;
    }

    protected List<ParentalControl> getTvControls() {
        Collections.sort(tvControls);
        return tvControls;
    }
}
