/*
 * Holds one PlayContentArray parsed from a movie listing; the movies, search and
 * contributor-collection runnables all return this type.
 */
package com.alroto.android.service.response;

import com.alroto.android.model.PlayContentArray;

public class MoviesResponse extends BaseResponse {

    private PlayContentArray playContentArray;

    public PlayContentArray getPlayContentArray() {
        return playContentArray;
    }

    public void setPlayContentArray(PlayContentArray playContentArray) {
        this.playContentArray = playContentArray;
    }


}
