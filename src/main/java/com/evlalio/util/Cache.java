package com.evlalio.util;

/**
 * A cache of values of type V by key K.
 */
public interface Cache<K, V> {

    /**
     * Drops every entry.
     */
    void clear();
}
