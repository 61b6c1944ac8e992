/*
 * Coordinates ads of three types across the providers in the providers array, with one AdSlot per
 * type. A show call picks a provider at random using the configured ratio and starts a 5 second
 * timeout. An error or timeout moves the request to the other provider once before it gives up.
 * Calls made before the providers are initialized set pending flags, and ConfigCheckTask replays
 * them; it polls every 500 ms and forces initialization 7 seconds after init if no remote config
 * has arrived. init must run first, because hostActivity and analytics are used by the timers, the
 * spinner and event logging.
 */
package com.bralezo.adlib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Timer;
import java.util.TimerTask;

public class AdManager {
    public enum AdType {
        BANNER,INTERSTITIAL,SPLASH
    }

    /**
     * The order is fixed: index 0 is AdMobProvider and index 1 is FacebookProvider. Slot indexes
     * and ratios refer to this order.
     */
    static AdProvider[] providers=null;
    static LinearLayout bannerLayout=null;

    static Activity hostActivity=null;
    static FirebaseAnalytics analytics = null;

    /**
     * Slots are indexed by enum ordinal, so the slots array must stay in BANNER, INTERSTITIAL,
     * SPLASH order.
     */
    static AdSlot slotFor(AdType type) {
        return slots[type.ordinal()];
    }

    /**
     * previousProvider wraps below zero, so with two providers it always returns the one not
     * currently selected. For example, index 0 gives -1, which wraps to 1. The banner shown by
     * that provider is removed.
     */
    static void refreshBanner() {
        AdProvider provider=slotFor(AdType.BANNER).previousProvider();
        provider.hideBanner();
    }

    /**
     * Repeated calls only replace hostActivity; analytics, the config poll and the providers are
     * each created once. analytics is obtained before the version event is logged because logEvent
     * runs on it.
     */
    public static void init(Activity activity) {
        hostActivity=activity;
        if (analytics==null)
            analytics = FirebaseAnalytics.getInstance(activity);

        if (providers ==null) {
            Bundle bundle=new Bundle();
            bundle.putInt("versionCode",6);
            analytics.logEvent("adlibVersion", bundle);
            // The poll starts immediately, and configRequestStart is the reference point for its 7
            // second forced-initialization cutoff.
            if (configCheckTask==null) {
                configRequestStart=System.currentTimeMillis();
                configCheckTask=new ConfigCheckTask();
                configTimer.schedule(configCheckTask,0,500);
            }
            // A successful remote fetch inside AdsConfig calls initProviders, which is the usual
            // way initialized becomes true.
            AdsConfig.init(activity);

            // The providers are only constructed here; their init runs later in initProviders,
            // once config is available.
            providers = new AdProvider[] {
                    new AdMobProvider(),
                    new FacebookProvider(),
            };
        }
    }

    /**
     * The target is kept in statics so that showNext and the pending replay can show the banner
     * again on another provider. Clearing layout makes the activity path the one used.
     */
    public static void showBanner(Activity activity,AdBannerSize adSize,int gravity) {
        AdManager.activity=activity;
        AdManager.adSize=adSize;
        AdManager.gravity=gravity;
        layout=null;
        if (initialized) {
            AdSlot slot = slotFor(AdType.BANNER);
            slot.adShown = false;
            // If onAdDisplayed does not cancel this timer within 5 seconds, the slot treats the
            // request as failed and moves to the other provider.
            slot.startTimeout();

            AdProvider provider = slot.pickProvider();
            // Once the provider is picked, the other one's banner is taken down.
            refreshBanner();
            AdLogger.logDebug("ShowBanner Show  => " + slot.index);

            provider.showBanner(activity,adSize,gravity);
        }
        else {
            // ConfigCheckTask replays the banner with the stored arguments once initialization
            // completes.
            pendingBanner=true;
        }
    }

    /**
     * Setting activity to null is what makes showNext and the replay choose showBannerInLayout.
     * gravity keeps its previous value.
     */
    public static void showBanner(LinearLayout container,AdBannerSize adSize) {
        activity=null;
        layout=container;
        AdManager.adSize=adSize;

        if (initialized) {
            AdSlot slot = slotFor(AdType.BANNER);
            slot.adShown = false;
            slot.startTimeout();

            AdProvider provider = slot.pickProvider();
            // Once the provider is picked, the other one's banner is taken down.
            refreshBanner();
            AdLogger.logDebug("ShowBanner Show  => " + slot.index);

            provider.showBannerInLayout(container, adSize);
        }
        else {
            pendingBanner=true;
        }
    }

    /**
     * Requires init to have run, because analytics is assigned there.
     */
    static void trackEvent(String event) {
        AdLogger.logDebug("TrackEvent => " + event);
        analytics.logEvent(event, null);
    }

    /**
     * Returns the provider the slot currently points at, which is either the one picked or the
     * fallback chosen by showNext.
     */
    static AdProvider providerFor(AdType type) {
        return providers[slotFor(type).index];
    }

    public static void showInterstitial() {
        // The spinner appears even when the request is only queued. onAdDisplayed closes it, and
        // so does showNext once both providers have failed.
        Spinner.show(hostActivity);
        if (initialized) {
            AdSlot slot = slotFor(AdType.INTERSTITIAL);
            slot.adShown = false;
            slot.startTimeout();

            AdProvider provider = slot.pickProvider();
            AdLogger.logDebug("ShowInterstitial => " + slot.index);

            provider.showInterstitial();
        }
        else {
            pendingInterstitial=true;
        }
    }

    public static void showSplash() {
        // Same flow as showInterstitial: the spinner stays up until the splash is displayed or
        // every provider has failed.
        Spinner.show(hostActivity);
        if (initialized) {

            AdSlot slot = slotFor(AdType.SPLASH);
            slot.adShown = false;
            slot.startTimeout();

            AdProvider provider = slot.pickProvider();
            AdLogger.logDebug("ShowSplash => " + slot.index);

            provider.showSplash();
        }
        else {
            pendingSplash=true;
        }
    }

    /**
     * Fallback step for a failed request. With two providers, a first pick of 0 moves to 1, and
     * the next failure returns null because (1+1)%2 equals lastIndex. Each request therefore tries
     * each provider at most once.
     */
    static void showNext(AdType type) {
        AdSlot slot=slots[type.ordinal()];
        AdProvider provider =slot.nextProvider();
        if (provider !=null) {
            switch (type) {
                case BANNER:
                    refreshBanner();
                    AdLogger.logDebug("ShowBanner => " + slot.index);
                    if (activity!=null)
                        provider.showBanner(activity,adSize,gravity);
                    else
                        provider.showBannerInLayout(layout,adSize);
                    break;
                case INTERSTITIAL:
                    AdLogger.logDebug("ShowInterstitial => " + slot.index);
                    provider.showInterstitial();
                    break;
                case SPLASH:
                    AdLogger.logDebug("ShowSplash => " + slot.index);
                    provider.showSplash();
                    break;
            }

            // The timeout restarts so that the fallback provider also gets 5 seconds.
            slot.startTimeout();
        } else {
            // All providers are exhausted here. The event name is the enum name plus "TimeOut",
            // for example "INTERSTITIALTimeOut". The spinner is closed for full-screen types, and
            // the pending action runs so that code waiting on an interstitial still continues.
            trackEvent(type.toString() + "TimeOut");
            slot.cancelTimeout();

            if (type!=AdType.BANNER)
                Spinner.close();

            if (type==AdType.INTERSTITIAL)
                runPendingAction();
        }
    }

    /**
     * The action runs at most once per assignment, because it is cleared after it runs.
     */
    static void runPendingAction() {
        if (pendingAction!=null) {
            pendingAction.run();
            pendingAction=null;
        }
    }

    /**
     * Clearing the provider's pending flag stops a late load from that provider showing its ad
     * after the request has moved on. The timer is cancelled before showNext starts a new one.
     */
    public static void onAdError(AdType type) {
        AdLogger.logDebug("OnAdError => " + type);
        if (type==AdType.INTERSTITIAL)
            providerFor(type).pendingInterstitial=false;
        if (type==AdType.SPLASH)
            providerFor(type).pendingSplash=false;

        slotFor(type).cancelTimeout();
        showNext(type);
    }

    /**
     * Both a successful config fetch and the 7 second poll cutoff call this method. The flag makes
     * every call after the first do nothing.
     */
    static void initProviders() {
        if (!initialized) {
            for (int ndx = 0; ndx < providers.length; ndx++) {
                providers[ndx].init(hostActivity);
            }
            initialized=true;
        }
    }

    public static void onAdDisplayed(AdType type) {
        AdLogger.logDebug("OnAdDisplayed => " + type);
        AdSlot slot=slotFor(type);
        // Cancelling the timeout keeps the slot from falling back to another provider while an ad
        // is on screen.
        slot.cancelTimeout();
        slot.adShown=true;

        switch (type) {
            case BANNER:
                slot.adShown=false;
                break;
            case INTERSTITIAL:
                trackEvent("interstitialDisplayed");
                Spinner.close();
                break;
            case SPLASH:
                Spinner.close();
                break;
        }
    }

    /**
     * For a splash, the next provider's splash is chained only when showMultiAd parses as true,
     * ignoring case; any other value leaves it off.
     */
    public static void onAdClosed(AdType type) {
        AdLogger.logDebug("OnAdClosed => " + type);
        slotFor(type).adShown=false;

        if (type==AdType.INTERSTITIAL) {
            runPendingAction();
        }
        else if (type==AdType.SPLASH) {
            if (Boolean.parseBoolean(AdsConfig.getString("showMultiAd"))) {
                showNext(AdType.SPLASH);
            }
        }
    }

    /**
     * Per-type request state: index is the currently selected provider, lastIndex is the one first
     * picked for this request, and prefix both forms the config keys and names the timeout thread.
     */
    static class AdSlot {
        static String [] slotNames = {"banner","int","splash"};
        AdType type;
        String prefix;
        Timer timeoutTimer=null;
        int lastIndex=0;
        int index=0;
        boolean adShown=false;

        AdSlot(AdType type) {
            this.type=type;
            prefix= slotNames[type.ordinal()];
        }

        // The configured ratio (percent) is the chance of picking the second provider
        AdProvider pickProvider() {
            // ratio stays 0 if the value is missing or not an integer, since parseInt throws and
            // the exception is caught. In that case provider 0 is always picked. For example, "30"
            // gives 0.3, and Math.random() exceeds that about 70% of the time, choosing index 0.
            // "100" gives 1.0, so index 1 is always chosen.
            double ratio=0.0;

            try {
                 ratio = Integer.parseInt(AdsConfig.getString(prefix + "Ratio")) / 100.0 ;
            }catch(Throwable t)
            {
                AdLogger.logException("Unable to read ratio: ",t);
            }
            this.index=Math.random()>ratio?0:1;
            // Recording the first pick is what lets nextProvider stop after wrapping back around
            // to it.
            lastIndex=this.index;
            return providers[index];
        }

        AdProvider nextProvider() {
            int n=(index +1)%providers.length;
            if (n!=lastIndex) {
                index = n;
                return providers[index];
            }
            return null;
        }

        /**
         * Only reads the previous index and leaves index itself unchanged.
         */
        AdProvider previousProvider() {
            int n=(index -1);
            if (n<0)
                n=providers.length-1;
            return providers[n];
        }

        /**
         * Cancelling first keeps at most one live timer per slot. The check is posted to the UI
         * thread because onAdError goes on to start ad and view calls. It only fails the request
         * if adShown is still false when it fires.
         */
        void startTimeout() {
            cancelTimeout();
            timeoutTimer=new Timer(prefix);
            timeoutTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AdLogger.logDebug("CheckAdTimeOut => "+prefix);
                            if (!adShown) {
                                onAdError(type);
                            }
                        }
                    });
                }
            }, 5000); //5 Second time out
        }

        void cancelTimeout() {
            if (timeoutTimer!=null)
                timeoutTimer.cancel();
        }
    }

    /**
     * Built in enum order to match the lookup by ordinal in slotFor.
     */
    static AdSlot[] slots= { new AdSlot(AdType.BANNER), new AdSlot(AdType.INTERSTITIAL),new AdSlot(AdType.SPLASH)};
    static Runnable pendingAction=null;

    private static AdBannerSize adSize;   //Last requested banner size
    private static int gravity;
    private static Activity activity;
    private static LinearLayout layout;

    /**
     * Providers compare configured ad unit ids against this value and report an immediate error
     * when one matches.
     */
    public static final String NOAD="000000";
    private static boolean initialized=false;
    private static boolean pendingSplash=false;
    private static boolean pendingInterstitial=false;
    private static boolean pendingBanner=false;

    /**
     * A single timer thread runs the config poll for the life of the process.
     */
    private static Timer configTimer=new Timer("configtimer");
    private static TimerTask configCheckTask =null;
    private static long configRequestStart=0;

    /**
     * Runs on the UI thread. In the tick where the 7 second cutoff forces initProviders,
     * initialized becomes true and the task cancels itself, so the timeout event is logged once.
     * In the replay, a pending splash takes precedence over a pending interstitial, while the
     * banner replays on its own.
     */
    static class ConfigCheckTask extends TimerTask {
        @Override
        public void run() {
            hostActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if ((System.currentTimeMillis()-configRequestStart)>7000) {
                        initProviders();
                        AdLogger.logInfo("Config Check Timer: Fetch timeout.");
                        trackEvent("AdsFetchConfigTimeout");
                    }

                    if (initialized) {
                        configCheckTask.cancel();
                        if (pendingSplash)
                        {
                            showSplash();
                        }
                        else if (pendingInterstitial)
                        {
                            showInterstitial();
                        }
                        if (pendingBanner)
                        {
                            if (activity!=null)
                                showBanner(activity,adSize,gravity);
                            else
                                showBanner(layout,adSize);
                        }
                        // The flags are cleared after the replay. The replayed show calls run with
                        // initialized true and never set them again.
                        pendingSplash=pendingInterstitial=pendingBanner=false;
                    }
                }
            });
        }
    }
}
