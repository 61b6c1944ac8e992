/*
 * Stand-in for the Facebook Audience Network SDK's banner size, under its obfuscated name: a
 * width and height in dp.
 */
package com.facebook.ads;

public class e {
    final int width;
    final int height;

    public e(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
