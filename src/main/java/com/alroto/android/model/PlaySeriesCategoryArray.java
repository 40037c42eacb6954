package com.alroto.android.model;

import java.util.List;

/**
 * Holds a list of PlaySeriesCategory. getPlaySeriesCategories returns null until a list is set.
 */
public class PlaySeriesCategoryArray {
    private List<PlaySeriesCategory> playSeriesCategories;

    public List<PlaySeriesCategory> getPlaySeriesCategories() {
        return playSeriesCategories;
    }
}
