/*
 * Holds series grouped by category and can flatten them into one list of play contents.
 */
package com.alroto.android.service.response;

import com.alroto.android.model.PlayContent;
import com.alroto.android.model.PlaySeriesCategory;
import com.alroto.android.model.PlaySeriesCategoryArray;

import java.util.ArrayList;
import java.util.List;

public class SeriesResponse extends BaseResponse {


    private PlaySeriesCategoryArray playSeriesCategoryArray;

    public PlaySeriesCategoryArray getPlaySeriesCategoryArray() {
        return playSeriesCategoryArray;
    }

    public void setPlaySeriesCategoryArray(PlaySeriesCategoryArray playSeriesCategoryArray) {
        this.playSeriesCategoryArray = playSeriesCategoryArray;
    }

    /**
     * Builds a new list on each call by appending every category's contents in category order. A
     * null array, a null category list or a null per-category list adds nothing, so the result is
     * empty rather than null. Example: categories holding 2, null and 3 items give a list of 5.
     */
    public List<PlayContent> getPlayContents() {

        List<PlayContent> playContents = new ArrayList<PlayContent>();

        if (playSeriesCategoryArray != null) {

            List<PlaySeriesCategory> playSeriesCategories = playSeriesCategoryArray.getPlaySeriesCategories();
            if (playSeriesCategories != null) {
                for (PlaySeriesCategory category : playSeriesCategories) {
                    List<PlayContent> list = category.getList();
                    if (list != null) {
                        playContents.addAll(list);
                    }
                }
            }
        }
        return playContents;
    }
}
