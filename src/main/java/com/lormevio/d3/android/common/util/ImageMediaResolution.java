/*
 * Fixed image resolutions, each parsed when the class loads from a "WIDTHxHEIGHT" string into
 * integer width and height; the string form can also be compared against raw text.
 */
package com.lormevio.d3.android.common.util;

/**
 * Enum that maps mediaResolution strings to logic component names.
 */
public enum ImageMediaResolution {

    FEATURED_MARQUEE_PORTRAIT ("365x728"),
    FEATURED_MARQUEE_LANDSCAPE("984x492"),
    ORIGINALS_MARQUEE_PORTRAIT ("365x728"),
    ORIGINALS_MARQUEE_LANDSCAPE ("884x442"),
    GRID_STUDIO_ART ("310x155"),
    XLARGE_STUDIO_ART ("620x310"),
    LARGE_STUDIO_ART ("310x155"),
    MEDIUM_STUDIO_ART ("310x155"),
    SMALL_STUDIO_ART ("310x155"),
    MOVIE_KEYART_PORTRAIT ("375x500"),
    MOVIE_KEYART_LANDSCAPE("500x375"),
    IMAGE_320_240("320x240");  //aspect ratio 4:3

    private String resolution;
    public final int width;
    public final int height;

    /**
     * Splits on "x", so "984x492" gives width 984 and height 492; a malformed literal would throw
     * during enum initialization.
     */
    ImageMediaResolution(final String videoResolution) {
        resolution = videoResolution;

        String sizes[] = videoResolution.split("x");
        width = Integer.parseInt(sizes[0]);
        height = Integer.parseInt(sizes[1]);
    }

    public String getMediaResolution() {
        return resolution;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * Overloads rather than overrides Object.equals, so it is chosen only for String arguments;
     * null yields false.
     */
    public final boolean equals(final String videoResolution) {
        return videoResolution != null ? resolution.equals(videoResolution) : false;
    }

    public final boolean equalsIgnoreCase(final String videoResolution) {
        return videoResolution != null ? resolution.equalsIgnoreCase(videoResolution) : false;
    }
}
