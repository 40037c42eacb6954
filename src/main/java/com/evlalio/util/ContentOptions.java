package com.evlalio.util;

import java.io.Serializable;

/**
 * Marker for the options that go with a content request (see ImageOptions).
 */
public interface ContentOptions extends Serializable {
}
