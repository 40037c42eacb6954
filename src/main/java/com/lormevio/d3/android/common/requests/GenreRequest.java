/*
 * Requests the genre list and maps the reply onto Genres through the base class's wrapper-key JSON
 * parser.
 */
package com.lormevio.d3.android.common.requests;

import com.lormevio.d3.android.common.util.PlayServicesEndPoints;
import com.lormevio.d3.coresdk.android.catalog.core.domain.Genres;

import java.util.ArrayList;

public class GenreRequest<T> extends PlayServiceRequest<Genres> {

    public GenreRequest() {

        super(Genres.class);
    }

    @Override
    public String getEndpoint() {

        return PlayServicesEndPoints.getGenreList();
    }

    @Override
    protected ArrayList<String> getWrapperKeys() {
        // Order matters: the parser first descends into "genreArray", then into "genres" inside
        // it.
        ArrayList<String> wrapperKeys = new ArrayList<String>(2);
        wrapperKeys.add("genreArray");
        wrapperKeys.add("genres");
        return wrapperKeys;
    }

}
