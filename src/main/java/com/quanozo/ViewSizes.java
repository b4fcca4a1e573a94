package com.quanozo;

/**
 * Size shared by the eraser screen: the height of the bitmap once fitted to the editing area.
 */
public class ViewSizes {

    /**
     * Stays 0 until the eraser screen sets it, so readers must allow for 0.
     */
    public static int height;

    private ViewSizes() {
    }
}
