/*
 * Stand-in for the Facebook Audience Network SDK's ad, under its obfuscated name: what the
 * listeners are handed.
 */
package com.facebook.ads;

public interface a_2 {
}
