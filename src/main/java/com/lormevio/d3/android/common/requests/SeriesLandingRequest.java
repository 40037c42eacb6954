/*
 * Builds a series-landing request whose reply is decoded into a PlaySeriesCategory by its own
 * parser. Category, genre, rating and sort-order filters are kept as given and passed to the
 * endpoint builder each time getEndpoint runs.
 */
package com.lormevio.d3.android.common.requests;

import com.lormevio.d3.android.common.parser.PlaySeriesCategoryParser;
import com.lormevio.d3.android.common.util.PlayServicesEndPoints;
import com.google.api.client.util.ObjectParser;
import com.alroto.android.model.PlaySeriesCategory;

import java.util.ArrayList;

public class SeriesLandingRequest<T> extends PlayServiceRequest<PlaySeriesCategory> {

    private static final String TAG = SeriesLandingRequest.class.getSimpleName();

    private String categoryName;
    private String titleSortOrder;
    private String[] genres;
    private String[] ratings;

    public <T> SeriesLandingRequest() {
        // The no-argument form asks for the "All" category with no genre, rating or sort filters.
        this("All", null, null, null);
    }

    public <T> SeriesLandingRequest(String categoryName, String[] genres, String[] ratings, String titlesSortOrder) {
        super(PlaySeriesCategory.class);
        // Only the category gets a default; null genres, ratings or sort order are passed to the
        // endpoint builder as null.
        this.categoryName = ( categoryName == null ) ? "All" : categoryName;
        this.genres = genres;
        this.ratings = ratings;
        this.titleSortOrder = titlesSortOrder;
    }

    @Override
    public String getEndpoint() {
        return PlayServicesEndPoints.getSeries(categoryName, genres, ratings, titleSortOrder);
    }

    @Override
    public ObjectParser getParser() {
        // A new parser instance is returned on each call, so parsers are not shared between
        // requests.
        return new PlaySeriesCategoryParser();
    }

    @Override
    protected ArrayList<String> getWrapperKeys() {
        ArrayList<String> wrapperKeys = new ArrayList<String>(1);
        wrapperKeys.add("playSeriesCategoryArray");
        wrapperKeys.add("playSeriesCategories");
        return wrapperKeys;
    }

}
