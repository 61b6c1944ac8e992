/*
 * Stand-in for the Facebook Audience Network SDK's banner size: a width and height in dp.
 */
package com.facebook.ads;

public class AdSize {
    final int width;
    final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
