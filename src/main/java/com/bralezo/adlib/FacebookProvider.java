/*
 * Serves Facebook Audience Network banners, interstitials and splash ads, reading each placement
 * key from AdsConfig under facebookBanner, facebookInterstitial, facebookSplash and
 * facebookFallback. init must run first: it stores the context, preloads the splash, creates the
 * interstitial and starts its load. A show call that arrives before its ad is ready sets
 * pendingInterstitial or pendingSplash, and the load callback then shows the ad and clears the
 * flag. A bad-placement error switches that ad type to the fallback key once, for the rest of the
 * object's life. Banners are rebuilt on every show call and go either into a popup over an
 * activity or into a caller's LinearLayout.
 */
package com.bralezo.adlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.Date;

public class FacebookProvider extends AdProvider {
    /**
     * Current interstitial. createInterstitial replaces it whenever the configured key differs
     * from its placement, and it stays null when the key at preload is NOAD.
     */
    private InterstitialAd interstitialAd = null;
    /**
     * Current splash ad, or null when the splash key was NOAD. Each preloadSplash call builds a
     * new one.
     */
    private InterstitialAd splashAd = null;
    /**
     * Set on each successful interstitial load and read by isInterstitialExpired. Null means no
     * load has happened yet, which counts as not expired. It is package-private so tests can age
     * it directly.
     */
    Date lastLoadTime = null;
    /**
     * Banner currently shown, or null when there is none. hideBanner and loadBanner keep it in
     * step with the view hierarchy.
     */
    private AdView bannerAd = null;


    /**
     * One-way switches to the facebookFallback key after a bad-placement error. Nothing in this
     * class clears them.
     */
    private boolean splashFallbackUsed = false;
    private boolean interstitialFallbackUsed = false;

    /**
     * Builds the banner for adType + "Banner". A NOAD key is reported as a banner error and no
     * view is created, so bannerAd stays null and callers skip showing it.
     */
    private void loadBanner(Context context, AdBannerSize size) {
        // With adType set to "facebook" by init, the key read here is "facebookBanner".
        String key = AdsConfig.getString(adType + "Banner");

        if (key.equals(AdManager.NOAD)) {
            AdManager.onAdError(AdManager.AdType.BANNER);
        } else {


            bannerAd = new AdView(context, key, size.getFacebookAdSize());
            bannerAd.setBackgroundColor(Color.TRANSPARENT);

            // The listener is attached before loadAd so that the load result reaches onAdLoaded or
            // onError.
            bannerAd.setAdListener(
                    new AdListener() {
                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Ad error callback
                            AdLogger.logDebug("Facebook Banner Error");

                            // Load failures are only reported. No retry or fallback placement is
                            // used for banners.
                            AdManager.onAdError(AdManager.AdType.BANNER);
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            // Ad loaded callback

                            AdManager.onAdDisplayed(AdManager.AdType.BANNER);

                            // The popup is shown only on the activity path and only if it isn't
                            // already up. showBannerInLayout clears activity, so a layout-hosted
                            // banner never opens the popup.
                            bannerAd.setVisibility(View.VISIBLE);

                            if (activity != null && !popupWindow.isShowing()) {
                                // Maps the stored gravity: 0 gives bottom-centred and 1 gives
                                // top-centred, as AdRulesTest checks, and any other value gives 0.
                                int activityGravity = AdUtils.gravityFor(gravity);
                                View rootView = activity.getWindow().getDecorView().getRootView();
                                // Anchoring to the root of the decor view with zero offsets places
                                // the popup at the chosen edge of the activity window.
                                popupWindow.showAtLocation(rootView, activityGravity, 0, 0);
                            }
                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {

                        }
                    });

            // Request an ad
            bannerAd.loadAd();
        }
    }

    /**
     * Error code 1203, or a message containing "block" or "invalid" in any case, counts as a bad
     * placement and triggers the one-time fallback. Any other error just ends the load.
     */
    private boolean isInvalidAdError(AdError adError) {
        final String errorMessage = adError.getErrorMessage().toLowerCase();
        // For example, code 1001 with "Placement BLOCKED" matches once lowercased, while code 1001
        // with "No fill" does not.
        return adError.getErrorCode() == 1203
                || errorMessage.contains("block")
                || errorMessage.contains("invalid");
    }

    private String getInterstitialId() {
        // Once interstitialFallbackUsed is set it is never cleared, so every later interstitial
        // load uses "facebookFallback".
        return AdsConfig.getString(interstitialFallbackUsed ? "facebookFallback" : "facebookInterstitial");
    }

    /**
     * Uses the same one-way switch as getInterstitialId, driven by splashFallbackUsed.
     */
    private String getSplashId() {
        return AdsConfig.getString(splashFallbackUsed ? "facebookFallback" : "facebookSplash");
    }

    @Override
    protected void hideBanner() {
        if (bannerAd != null) {
            // The view is detached from its parent before it is torn down, so a layout that hosted
            // it does not keep a dead view.
            ViewParent parent = bannerAd.getParent();
            if (parent != null && parent instanceof ViewGroup)
                ((ViewGroup) parent).removeView(bannerAd);

            bannerAd.destroy();
            bannerAd.setVisibility(View.GONE);
            // Clearing the field makes a repeated hideBanner a no-op and lets showBanner tell
            // whether loadBanner created a new view.
            bannerAd = null;
            // The popup is dismissed only when a banner was shown through an activity and a popup
            // was created; a banner shown in a layout has none.
            if (activity != null && popupWindow != null) {
                popupWindow.dismiss();
            }
        }
    }

    @Override
    protected void showBanner(Activity activity, AdBannerSize adSize, int gravity) {
        // activity must be set before hideBanner so that the previous popup banner is dismissed.
        this.activity = activity;
        hideBanner();
        // gravity is stored for onAdLoaded, which reads it when the ad arrives, possibly after
        // this method has returned.
        this.gravity = gravity;
        this.adSize = adSize;
        loadBanner(this.activity, adSize);

        // bannerAd is null when the key was NOAD. Otherwise showPopup receives the view before it
        // has loaded, and onAdLoaded puts popupWindow on screen later.
        if (bannerAd != null) {
            showPopup(bannerAd);
        }
    }

    @Override
    public void init(Context context) {
        // adType must be set before any load, because banner keys are built from it.
        adType = "facebook";
        // Kept for later builds. createInterstitial, preloadSplash and showBannerInLayout all use
        // it, so those calls need init to have run.
        this.context = context;
        // Both preloads run during init, so a later showSplash normally finds a splash already
        // loading.
        preloadSplash();
        preloadInterstitial();
        // Runs after preloadInterstitial so the new ad object exists. With a NOAD key
        // interstitialAd stays null and this call does nothing.
        refreshInterstitial(false);
    }

    @Override
    protected void showBannerInLayout(LinearLayout linearLayout, AdBannerSize adSize) {
        // Clearing activity first stops hideBanner from dismissing the popup and keeps the load
        // callback from opening one.
        activity = null;
        hideBanner();
        this.adSize = adSize;

        // Uses the context from init rather than an activity, so a layout banner can only be built
        // after init.
        loadBanner(context, adSize);

        if (bannerAd != null) {
            // The view is added at once. If its load fails, it stays in the layout until the next
            // hideBanner removes it.
            linearLayout.addView(bannerAd);
        }
    }

    /**
     * Replaces interstitialAd with a new object for key and wires its callbacks, but does not
     * start a load; refreshInterstitial does that. The key and package name are captured for the
     * placement report.
     */
    void createInterstitial(String key) {
        final String packageName = context.getPackageName();
        interstitialAd = new InterstitialAd(context, key);
        interstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onAdLoaded(Ad ad) {
                // Clearing loading lets a later showInterstitial start a new refresh.
                loading = false;
                // The load time drives isInterstitialExpired, which uses a 30-minute window.
                lastLoadTime = new Date();
                // A show requested while this load was running is served now.
                if (pendingInterstitial) {
                    interstitialAd.show();
                    pendingInterstitial = false;
                }
            }



            @Override
            public void onError(Ad ad, AdError error) {
                // On an invalid placement, retry once with the fallback placement
                if (isInvalidAdError(error)) {
                    // Retries only once. The flag switches getInterstitialId to the fallback key
                    // before the forced refresh loads it.
                    if (!interstitialFallbackUsed) {
                        interstitialFallbackUsed = true;
                        // Reports the key this object was built with, which is the key that just
                        // failed.
                        AdUtils.reportPlacement(packageName, "Interstitial", key);
                        AdManager.trackEvent("FBinvalidInterstitialAd");
                        // The fallback key differs from this placement, so the forced refresh
                        // builds a new object and loads it. loading stays true throughout, and any
                        // pending show carries over to that load.
                        refreshInterstitial(true);
                    } else {
                        // Both failure paths clear loading and pendingInterstitial, so a later
                        // showInterstitial starts a fresh load instead of waiting forever.
                        loading = false;
                        pendingInterstitial = false;
                    }
                } else {
                    loading = false;
                    pendingInterstitial = false;
                }
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                AdManager.onAdDisplayed(AdManager.AdType.INTERSTITIAL);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Starts loading the next interstitial before the close is reported.
                refreshInterstitial(false);
                AdManager.onAdClosed(AdManager.AdType.INTERSTITIAL);
            }

        });
    }

    void refreshInterstitial(boolean force) {
        // Runs when forced, or when an ad object exists and it is not loaded. && binds
        // tighter than ||.
        if (force || interstitialAd != null && !interstitialAd.isAdLoaded()) {
            // Reached, for example, when showInterstitial forces a refresh for an expired ad. The
            // key is unchanged, so the same object is loaded again below.
            String key = getInterstitialId();

            if (key.equals(AdManager.NOAD)) {
                AdManager.onAdError(AdManager.AdType.INTERSTITIAL);
            } else {
                // An empty key, which AdsConfig returns for an absent entry, never replaces the
                // object, so an existing one is reloaded with its old placement.
                String loadedId = interstitialAd != null ? interstitialAd.getPlacementId() : "";

                // A new ad object is created only when the configured key changed, for example
                // after the fallback switch. With no ad object, loadedId is "", so any non-empty
                // key creates one.
                if (!loadedId.equals(key) && !key.isEmpty())
                    createInterstitial(key);

                // Still null only when the key is empty and no object was ever built. In that case
                // no load starts and loading keeps its value.
                if (interstitialAd != null) {
                    interstitialAd.loadAd();
                    loading = true;
                }
            }
        }
    }

    @Override
    public  void showInterstitial() {
        // Example: an ad loaded 31 minutes ago is expired. Instead of showing it, the branch below
        // reloads the same object and onAdLoaded shows it, as AdRulesTest checks.
        if (isInterstitialExpired() || interstitialAd == null || !interstitialAd.isAdLoaded()) {
            // The request is queued for the load callback. A new refresh starts only when no load
            // is already in flight. It is forced whenever an ad object exists, because an expired
            // ad still counts as loaded.
            pendingInterstitial = true;
            if (!loading)
                refreshInterstitial(interstitialAd != null);
        } else {
            interstitialAd.show();
        }
    }

    @Override
    public void showSplash() {
        // No load is started here. The splash relies on the load begun by preloadSplash.
        if (splashAd != null) {
            if (splashAd.isAdLoaded()) {
                splashAd.show();
            } else {
                // The splash is shown from the load callback. If splashAd is null, the request is
                // dropped.
                pendingSplash = true;
            }
        }
    }

    // A loaded interstitial counts as expired after 30 minutes
    @Override
    boolean isInterstitialExpired() {
        Date now = new Date();
        long ageInMins = 0;


        if (lastLoadTime != null) {
            // Whole minutes through integer division. For example, 1,799,999 ms gives 29, so the
            // ad is not expired, and 1,800,000 ms gives 30, so it is. With no recorded load the
            // value stays 0, which means not expired.
            ageInMins = (now.getTime() - lastLoadTime.getTime()) / 60000;
        }

        if (ageInMins < 30) {
            AdLogger.logDebug("HasExpired => FALSE");
            return false;
        } else {
            AdLogger.logDebug("HasExpired => TRUE");
            return true;
        }
    }

    /**
     * Only builds the ad object. The load starts from init's refreshInterstitial(false), which
     * runs because the new object has not loaded yet.
     */
    void preloadInterstitial() {
        String key = getInterstitialId();

        if (key.equals(AdManager.NOAD)) {
            AdManager.onAdError(AdManager.AdType.INTERSTITIAL);
        } else {
            createInterstitial(key);
        }
    }

    /**
     * Unlike the interstitial path, this builds and loads the splash in one step. It also serves
     * as the fallback retry, rebuilding splashAd under the fallback key.
     */
    void preloadSplash() {
        String key = getSplashId();

        if (key.equals(AdManager.NOAD)) {
            AdManager.onAdError(AdManager.AdType.SPLASH);
        } else {
            // Captured for the placement report in the error callback.
            final String packageName = context.getPackageName();

            splashAd = new InterstitialAd(context, key);
            splashAd.setAdListener(new InterstitialAdListener() {


                @Override
                public void onAdLoaded(Ad ad) {
                    // Shown only if showSplash asked for it while the load ran. Otherwise the
                    // loaded splash waits for the next showSplash.
                    if (pendingSplash) {
                        splashAd.show();
                        pendingSplash = false;
                    }
                }



                @Override
                public void onError(Ad ad, AdError error) {
                    // On an invalid placement, retry once with the fallback placement
                    if (isInvalidAdError(error)) {
                        // Same one-time fallback as the interstitial. A second bad-placement error
                        // stops loading and drops any pending show.
                        if (!splashFallbackUsed) {
                            // Set before the recursive preloadSplash so that getSplashId returns
                            // the fallback key, and a second bad placement ends here instead of
                            // retrying again.
                            splashFallbackUsed = true;
                            AdUtils.reportPlacement(packageName, "Splash", key);
                            AdManager.trackEvent("FBinvalidSplashAd");
                            preloadSplash();
                        } else {
                            pendingSplash = false;
                        }
                    } else {
                        pendingSplash = false;
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                }

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                    AdLogger.logDebug("FACEBOOK SPLASH => onAdOpened");
                    AdManager.onAdDisplayed(AdManager.AdType.SPLASH);
                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    AdManager.onAdClosed(AdManager.AdType.SPLASH);
                }

            });
            splashAd.loadAd();
        }
    }
}
