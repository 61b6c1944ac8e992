/*
 * Stand-in for the Facebook Audience Network SDK's ad listener, under its obfuscated name:
 * a(ad, error) failed, a(ad) loaded, b(ad) clicked, c(ad) impression logged.
 */
package com.facebook.ads;

public interface c {
    void a(a_2 ad, b error);

    void a(a_2 ad);

    void b(a_2 ad);

    void c(a_2 ad);
}
