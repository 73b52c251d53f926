/*
 * Holds a width and a height as public mutable ints, both set by the constructor.
 */
package com.norrira.library.config;

/**
 * A size in two ints, used for ad sizes and screen sizes.
 */
public class AdConfig {

    public int width;
    public int height;

    public AdConfig(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
