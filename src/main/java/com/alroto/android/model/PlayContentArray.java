/*
 * Wraps a list of PlayContent items in one object; the list stays null until set.
 */
package com.alroto.android.model;

import java.util.List;

public class PlayContentArray {
    private List<PlayContent> playContents;

    public List<PlayContent> getPlayContents() {
        return playContents;
    }

    public void setPlayContents(List<PlayContent> playContents) {
        this.playContents = playContents;
    }
}
