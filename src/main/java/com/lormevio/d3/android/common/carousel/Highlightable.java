/*
 * Lets a caller switch a carousel cell between its highlighted and plain look.
 */
package com.lormevio.d3.android.common.carousel;

public interface Highlightable {
    void highlight(boolean highlight);
}
