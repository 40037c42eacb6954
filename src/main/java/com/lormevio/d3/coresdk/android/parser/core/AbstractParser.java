/*
 * Base for parsers that produce a T: it keeps the target class and the object being filled, and
 * makes that object by reflection. create() returns an ArrayList when the target is List, a
 * zero-length array for array types, and otherwise a no-argument constructor instance.
 */
package com.lormevio.d3.coresdk.android.parser.core;

import com.lormevio.d3.coresdk.android.util.D3Log;
import com.evlalio.util.DataParser;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractParser<T> implements DataParser<T, String> {

    protected final static String TAG = AbstractParser.class.getSimpleName() + ":Parser";
    protected final Class<? extends T> clazz;
    /**
     * Set by subclasses at the start of each parse, so one parser instance holds the state of one
     * parse at a time.
     */
    protected       T         current;

    protected AbstractParser(Class<? extends T> clazz) {
        this.clazz = clazz;
    }

    protected T create() throws InstantiationException {
        T obj = null;

        if(clazz != null) {
            try {
                if(clazz == List.class) {
                    obj = (T)new ArrayList<Object>();
                }
                else if(clazz.isArray()) {
                    // Has length zero, so array results must be replaced rather than filled in
                    // place.
                    obj = (T)Array.newInstance(clazz.getComponentType(), 0);
                }
                else {
                    obj = clazz.newInstance();
                }
            } catch (IllegalAccessException e) {
                // Only IllegalAccessException is absorbed, and it leaves null.
                // InstantiationException propagates, and a null clazz also yields null.
                D3Log.e(TAG, "IllegalAccessException trying to instantiate " + clazz + "  " + e.getLocalizedMessage(), e);
            }

        }

        return obj;
    }
}
