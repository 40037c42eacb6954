package com.alroto.android.model;

import java.util.List;

/**
 * One series category with its series. The list is named seriesPlayContent after the JSON array
 * it is read from.
 */
public class PlaySeriesCategory {
    private List<PlayContent> seriesPlayContent;

    public List<PlayContent> getList() {
        return seriesPlayContent;
    }

    public void setList(List<PlayContent> list) {
        this.seriesPlayContent = list;
    }
}
