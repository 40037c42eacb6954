package com.lormevio.d3.coresdk.android.util;

import android.text.TextUtils;

/**
 * Escapes user text before it is sent to a server.
 */
public class EscapeChars {

    /**
     * Replaces &lt;, &gt;, &amp;, ' and " with their HTML entities.
     */
    public static String forHTML(String text) {
        return TextUtils.htmlEncode(text);
    }
}
