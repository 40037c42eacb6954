/*
 * Holds one image-type name and the size string configured for it.
 */
package com.lormevio.d3.android.common.util.images;

public class ImageConfigSizes {
    public String imageType;
    public String size;

    public void setImageType(String imageType) {
        this.imageType = imageType;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
