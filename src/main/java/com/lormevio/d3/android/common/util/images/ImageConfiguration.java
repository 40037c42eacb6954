/*
 * Carries one screen configuration's type, width, height and per-image size list as strings set
 * through setters, and derives the smaller of width and height by parsing them.
 */
package com.lormevio.d3.android.common.util.images;

import java.util.ArrayList;

public class ImageConfiguration {
    public String type;
    public String width;
    public String height;
    public ArrayList<ImageConfigSizes> sizes;

    public void setType(String type) {
        this.type = type;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setSizes(ArrayList<ImageConfigSizes> sizes) {
        this.sizes = sizes;
    }

    /**
     * Example: width "1920" and height "1080" give 1080, and equal values return height; a
     * non-numeric width with height "1080" gives 0.
     */
    public int getMinDimension() {
        int width = parseInt(this.width);
        int height = parseInt(this.height);
        if (width < height) {
            return width;
        }
        return height;
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric text, so each
     * of these comes back as 0 instead of failing.
     */
    private int parseInt(String numValue) {
        int convertedValue = 0;
        try {
            convertedValue = Integer.parseInt(numValue);
        }catch (NumberFormatException e){
            // unparsable values fall back to 0
        }
        return convertedValue;
    }
}
