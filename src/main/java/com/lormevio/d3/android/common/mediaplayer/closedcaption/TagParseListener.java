/*
 * Receives each tag and text run that TagParser reads.
 */
package com.lormevio.d3.android.common.mediaplayer.closedcaption;

interface TagParseListener {
    void onStartTag(String tag);

    void onEndTag(String tag);

    void onText(String text);
}
