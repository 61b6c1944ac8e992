/*
 * Stand-in for the Facebook Audience Network SDK's interstitial listener, under its obfuscated
 * name: besides c's calls, d(ad) displayed and e(ad) dismissed.
 */
package com.facebook.ads;

public interface i extends c {
    void d(a_2 ad);

    void e(a_2 ad);
}
