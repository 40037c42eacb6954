/*
 * A plain holder with no logic of its own: the three layouts each pair a URL string with a Bitmap,
 * and each of the six fields is read and written only through its own getter and setter.
 */
package com.alroto.android.model.dto;

import android.graphics.Bitmap;

/**
 * The images of a popup message: for each layout (landscape, portrait, handset) the URL from the
 * message and, once loaded, the bitmap.
 */
public class MessageImageDTO {
    /**
     * The URL strings are kept exactly as given; nothing here parses or checks them.
     */
    private String landscapeUri;
    private String portraitUri;
    private String handsetUri;
    /**
     * The bitmaps stay null until their setters run, and setting a URL neither clears nor loads
     * the matching bitmap.
     */
    private Bitmap landscapeImage;
    private Bitmap portraitImage;
    private Bitmap handsetImage;

    public String getLandscapeUri() {
        return landscapeUri;
    }

    public void setLandscapeUri(String landscapeUri) {
        this.landscapeUri = landscapeUri;
    }

    public String getPortraitUri() {
        return portraitUri;
    }

    public void setPortraitUri(String portraitUri) {
        this.portraitUri = portraitUri;
    }

    public String getHandsetUri() {
        return handsetUri;
    }

    public void setHandsetUri(String handsetUri) {
        this.handsetUri = handsetUri;
    }

    public Bitmap getLandscapeImage() {
        return landscapeImage;
    }

    public void setLandscapeImage(Bitmap landscapeImage) {
        this.landscapeImage = landscapeImage;
    }

    public Bitmap getPortraitImage() {
        return portraitImage;
    }

    public void setPortraitImage(Bitmap portraitImage) {
        this.portraitImage = portraitImage;
    }

    public Bitmap getHandsetImage() {
        return handsetImage;
    }

    public void setHandsetImage(Bitmap handsetImage) {
        this.handsetImage = handsetImage;
    }
}
