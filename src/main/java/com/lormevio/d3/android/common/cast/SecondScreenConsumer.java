/*
 * Empty marker interface; it declares no methods.
 */
package com.lormevio.d3.android.common.cast;

public interface SecondScreenConsumer {
}
