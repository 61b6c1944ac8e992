/*
 * Implements AdProvider on top of Google Mobile Ads. Ad unit ids come from AdsConfig keys built
 * from adType, such as "admobBanner", "admobInterstitial" and "admobSplash". The SDK listeners
 * report back to AdManager through onAdDisplayed, onAdError and onAdClosed, which cancel the slot
 * timeouts or move to the other provider. Interstitial and splash use pending flags: a show that
 * arrives before the ad has loaded sets the flag, and onAdLoaded then shows it. init must run
 * first because it sets adType and context, which the key lookups and ad creation depend on.
 */
package com.bralezo.adlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Date;

public class AdMobProvider extends AdProvider {
    InterstitialAd interstitialAd=null;
    InterstitialAd splashAd=null;
    /**
     * Set on each successful interstitial load; isInterstitialExpired measures from it.
     */
    Date lastLoadTime=null;
    AdView bannerView=null;

    /**
     * An id equal to NOAD reports an error at once and leaves bannerView null, so callers skip
     * attaching or wrapping a view.
     */
    private void loadBanner(Context context,AdBannerSize adSize) {
        String bannerId =AdsConfig.getString(adType +"Banner");
        if (bannerId.equals(AdManager.NOAD)) {
            AdManager.onAdError(AdManager.AdType.BANNER);
        }
        else {
            bannerView = new AdView(context);
            bannerView.setBackgroundColor(Color.TRANSPARENT);
            bannerView.setAdUnitId(bannerId);
            bannerView.setAdSize(adSize.getAdSize());

            bannerView.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    AdLogger.logDebug("BANNER => onAdClosed");
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    AdLogger.logDebug("Admob Banner Error");
                    AdLogger.logDebug("ADMOB BANNER => onAdFailedToLoad " + errorCode);
                    AdManager.onAdError(AdManager.AdType.BANNER);
                }

                @Override
                public void onAdLeftApplication() {
                    AdLogger.logDebug("BANNER => onAdLeftApplication");
                }

                @Override
                public void onAdOpened() {
                    AdLogger.logDebug("ADMOB BANNER => onAdOpened");
                }

                @Override
                public void onAdLoaded() {
                    AdLogger.logDebug(" ADMOB BANNER => onAdLoaded");
                    // Reporting the display first cancels the slot timeout. In activity mode the
                    // popup is placed over the window's root view using the mapped gravity, unless
                    // it is already showing. In layout mode the view was already added to the
                    // layout.
                    AdManager.onAdDisplayed(AdManager.AdType.BANNER);
                    bannerView.setVisibility(View.VISIBLE);

                    if (activity!=null && !popupWindow.isShowing()) {
                        int androidGravity=AdUtils.gravityFor(gravity);
                        View v=activity.getWindow().getDecorView().getRootView();
                        popupWindow.showAtLocation( v, androidGravity, 0, 0 );
                    }
                    bannerView.resume();
                }
            });
            bannerView.loadAd(new AdRequest.Builder().build());
        }
    }

    @Override
    protected void hideBanner() {
        if (bannerView!=null) {
            ViewParent parent=bannerView.getParent();
            if (parent!=null && parent instanceof ViewGroup) {
                ((ViewGroup)parent).removeView(bannerView);
            }
            bannerView.destroy();
            bannerView.setVisibility(View.GONE);
            bannerView=null;
            if (activity!=null && popupWindow!=null)
                popupWindow.dismiss();
        }
    }

    @Override
    protected void showBanner(Activity activity,AdBannerSize size,int gravity) {
        // activity is set before hideBanner so that the popup of the previous banner is dismissed.
        // The new popup wraps bannerView but is shown only from onAdLoaded.
        this.activity=activity;
        hideBanner();

        this.gravity=gravity;
        this.adSize=size;

        loadBanner(this.activity,size);
        if (bannerView!=null) {
            showPopup(bannerView);
        }
    }

    @Override
    public void init(Context context) {
        // adType must be set before loading because every config key is built from it.
        // loadInterstitial(false) loads the object that preloadInterstitial has just created,
        // since that object is not loaded yet.
        adType="admob";
        this.context=context;
        loadSplash();
        preloadInterstitial();
        loadInterstitial(false);
    }

    @Override
    protected void  showBannerInLayout(LinearLayout layout,AdBannerSize size) {
        activity=null;
        hideBanner();
        adSize =size;
        loadBanner(context,size);
        if (bannerView!=null) {
            layout.addView(bannerView);
        }
    }

    /**
     * Replaces the current interstitial object. After a close it reloads so the next show can be
     * immediate. A failed load clears loading and pending, so a later showInterstitial starts a
     * new forced load.
     */
    void createInterstitial(String id) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(id);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                AdManager.onAdClosed(AdManager.AdType.INTERSTITIAL);
                loadInterstitial(false);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                loading=false;
                pendingInterstitial=false;
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                loading=false;
                lastLoadTime=new Date();
                if (pendingInterstitial) {
                    interstitialAd.show();
                    pendingInterstitial=false;
                }
            }

            @Override
            public void onAdOpened() {
                AdManager.onAdDisplayed(AdManager.AdType.INTERSTITIAL);
            }
        });
    }

    /**
     * Without force, this only reloads an existing ad that is not loaded. A new object is built
     * only when the configured id is non-empty and differs from the current one, which can happen
     * when the config holds an array and getString picks a different element.
     */
    void loadInterstitial(boolean force) {
        if (force || (interstitialAd!=null && !interstitialAd.isLoaded())) {
            String intId=AdsConfig.getString(adType +"Interstitial");

            if (intId.equals(AdManager.NOAD)) {
                AdManager.onAdError(AdManager.AdType.INTERSTITIAL);
                return;
            }

            if (!(interstitialAd!=null ? interstitialAd.getAdUnitId() : "").equals(intId) && !intId.isEmpty()) {
                createInterstitial(intId);
            }

            if (interstitialAd!=null) {
                interstitialAd.loadAd(new AdRequest.Builder().build());
                loading=true;
            }

        }
    }

    @Override
    public void showInterstitial() {
        // If the ad is expired, missing or not loaded, the show is deferred: pendingInterstitial
        // makes onAdLoaded show it, and a forced load starts unless one is already running.
        if (isInterstitialExpired() || interstitialAd==null || !interstitialAd.isLoaded()) {
            pendingInterstitial=true;
            if (!loading) loadInterstitial(true);
        }
        else {
            interstitialAd.show();
        }
    }

    @Override
    public void showSplash() {
        if (splashAd!=null) {
            if (splashAd.isLoaded())
                splashAd.show();
            else
                pendingSplash=true;
       }
    }

    @Override
    boolean isInterstitialExpired() {
        final long MIN_DIFF=30;
        Date now=new Date();
        long diff=0;
        if (lastLoadTime!=null) {
            diff = now.getTime() - lastLoadTime.getTime();
            diff /= 60 * 1000; //minutes
        }
        if (diff<MIN_DIFF) {
            AdLogger.logDebug("HasExpired => FALSE");
            return false;
        }
        else {
            AdLogger.logDebug("HasExpired => TRUE");
            return true;
        }
    }

    /**
     * Only creates the object; loading it is left to loadInterstitial.
     */
    void preloadInterstitial() {
        String intId=AdsConfig.getString(adType +"Interstitial");
        if (intId.equals(AdManager.NOAD)) {
            AdManager.onAdError(AdManager.AdType.INTERSTITIAL);
        }
        else {
            createInterstitial(intId);
        }
    }

    /**
     * Creates and loads the splash once. A splash requested before the load completes is shown by
     * onAdLoaded through pendingSplash.
     */
    void loadSplash() {
        String splashId=AdsConfig.getString(adType +"Splash");
        if (splashId.equals(AdManager.NOAD)) {
            AdManager.onAdError(AdManager.AdType.SPLASH);
        }
        else {
            splashAd = new InterstitialAd(context);
            splashAd.setAdUnitId(splashId);
            splashAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    AdManager.onAdClosed(AdManager.AdType.SPLASH);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    pendingSplash = false;
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (pendingSplash) {
                        splashAd.show();
                        pendingSplash = false;
                    }
                }

                @Override
                public void onAdOpened() {
                    AdLogger.logDebug("ADMOB SPLASH => onAdOpened");
                    AdManager.onAdDisplayed(AdManager.AdType.SPLASH);
                }
            });

            splashAd.loadAd(new AdRequest.Builder().build());
        }
    }
}
