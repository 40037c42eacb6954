/*
 * Names a list type for image configurations and adds nothing to the list.
 */
package com.lormevio.d3.android.common.util.images;

import java.util.ArrayList;

public class ImageConfigurationArrayList extends ArrayList<ImageConfiguration> {
    private static final long serialVersionUID = 1L;
}
