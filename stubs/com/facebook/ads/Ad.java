/*
 * Stand-in for the Facebook Audience Network SDK's ad: what the listeners are handed.
 */
package com.facebook.ads;

/**
 * This stub declares no methods, unlike the real SDK's Ad, which declares destroy and
 * getPlacementId among others.
 */
public interface Ad {
}
