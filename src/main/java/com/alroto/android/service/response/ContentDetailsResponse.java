/*
 * Holds the parsed content-details payload, a single PlayContentArray, and renders it as text.
 */
package com.alroto.android.service.response;

import com.alroto.android.model.PlayContentArray;

public class ContentDetailsResponse extends BaseResponse {

    private PlayContentArray playContentArray;

    public PlayContentArray getPlayContentArray() {
        return playContentArray;
    }

    public void setPlayContentArray(PlayContentArray playContentArray) {
        this.playContentArray = playContentArray;
    }


    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("PlayContentArray");
        sb.append(", playContentArray: ");
        // A missing array prints as the literal null instead of throwing; otherwise only the
        // array's play contents follow the fixed prefix.
        sb.append(playContentArray == null ? "null" : playContentArray.getPlayContents());

        return sb.toString();
    }
}
