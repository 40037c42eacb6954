package com.evlalio.util;

/**
 * Turns a source of type S (for example the text of a JSON document) into a result of type T.
 */
public interface DataParser<T, S> {

    T parse(S source) throws ParseException;
}
