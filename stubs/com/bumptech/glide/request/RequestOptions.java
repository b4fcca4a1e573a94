// Stand-in for Glide's RequestOptions: override(width, height) sets the size the image is scaled
// down to; centerCrop() (called on grid thumbnails) asks for a centre crop to that size.
package com.bumptech.glide.request;

public class RequestOptions {

    private int overrideWidth;
    private int overrideHeight;
    private boolean centerCrop;

    /** Centre crop: the image covers the override size and is cut to it. */
    public RequestOptions centerCrop() {
        centerCrop = true;
        return this;
    }

    public RequestOptions override(int width, int height) {
        overrideWidth = width;
        overrideHeight = height;
        return this;
    }

    public int getOverrideWidth() {
        return overrideWidth;
    }

    public int getOverrideHeight() {
        return overrideHeight;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }
}
