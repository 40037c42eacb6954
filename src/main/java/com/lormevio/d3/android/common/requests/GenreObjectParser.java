package com.lormevio.d3.android.common.requests;

import com.lormevio.d3.coresdk.android.catalog.core.domain.Genres;
import com.lormevio.d3.coresdk.android.parser.core.AbstractJsonParser;
import com.fasterxml.jackson.core.JsonParser;
import com.evlalio.util.ParseException;

import java.io.IOException;

/**
 * Object parser for {@link com.lormevio.d3.coresdk.android.catalog.core.domain.Genres} instances.
 *
 * @see AbstractJsonParser
 * @see com.lormevio.d3.coresdk.android.catalog.core.domain.Genres
 *
 */
class GenreObjectParser extends AbstractJsonParser<Genres> {
    /**
     * Protected constructor. In this package GenreCustomRequest creates it with Genres.class.
     */
    protected GenreObjectParser(Class<? extends Genres> targetType) {
        super(targetType);
    }

    /**
     * Every value is read through getText, so numbers and booleans reach parse as their string
     * form.
     */
    @Override
    protected void parseValue(Genres t, String prefix, int index, String name, JsonParser parser) throws ParseException, IOException {
        //Extract value as string
        String stringValue = parser.getText();

        //Parse the value
        this.parse(t, prefix, index, name, stringValue);
    }

    /**
     * Internal parsing method used to analyze the resource and its values
     * received in a JSON object.
     *
     * @param t the target object to which the result will be written to
     * @param prefix the current prefix of the value
     * @param index the index to be used when the element is part of an array
     * @param name the name of the value
     * @param value the actual value
     */
    private void parse(Genres t, String prefix, int index, String name, String value) {
        if ("description".equals(name)) {
            //Value represents the description

        }
    }
}
