/*
 * Runs one AdMob interstitial for the app and reports its state to native code through c, which
 * gets an event code and a status number. init boots the Mobile Ads SDK once, splits a
 * comma-separated list of ad unit ids, reads a stored consent value and starts loading the first
 * unit. A failed load moves to the next unit in the list until every unit has failed, while a
 * closed ad starts a new load on the current unit. b reports whether the interstitial is loaded
 * and shows it on request. All state is static and shared by every caller.
 */
package com.welletec.android.modules;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Keep;

import com.welletec.fatapptrunk.Lifecycle;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

@Keep
public class CrossPromo {
    /**
     * Request codes accepted by b; any other value makes b return false.
     */
    private final static int kRequestQueryHasInterstitial = 0;
    private final static int kRequestShowInterstitial = 1;

    /**
     * Event codes sent as the first argument of c; the second argument is a status such as 1 or 0,
     * or an AdMob error code for the failed event.
     */
    private final static int kResponseCrossPromoLoading = 0;
    private final static int kResponseCrossPromoAvailable = 1;
    private final static int kResponseCrossPromoOpened = 2;
    private final static int kResponseCrossPromoClosed = 3;
    private final static int kResponseCrossPromoFailed = 4;

    private static boolean bSetupCalled = false;
    private static InterstitialAd mInterstitialAd;

    private static String[] adUnitIDs;
    private static Bundle mAdExtras;
    /**
     * Position in adUnitIDs of the unit currently being loaded; set to 0 by init and only ever
     * increased.
     */
    private static int adUnitIndex;

    /**
     * Makes boot a one-time step even if init or other callers invoke it repeatedly.
     */
    private static boolean mBoot = false;

    @Keep
    public static void boot(Object[] args) {
        // At least two arguments are required; index 0 is passed to MobileAds.initialize, and
        // index 1 is read by init.
        if(args==null || args.length<=1)
            return;

        if(mBoot==true)
            return;

        mBoot = true;

        MobileAds.initialize(Lifecycle.gApplicationContext,(String)args[0]);
    }

    // Loads an interstitial, asking for non-personalised ads when the extras say so.
    private static void loadInterstitial() {
        if(mAdExtras != null) {
            mInterstitialAd.loadAd(new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, mAdExtras).build());
        }else{
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Does its work only on the first call, returning true then and false on every later call. b
     * cannot report or show an ad before this has run, because mInterstitialAd stays null until
     * then. Example: args[1] = "u1,u2" yields two unit ids, and loading starts with "u1".
     */
    @Keep
    private static boolean init(Object[] args) {
        if(bSetupCalled == false) {
            boot(args);

            adUnitIDs = ((String)args[1]).split(",");
            adUnitIndex = 0;

            mAdExtras = null;

            SharedPreferences sp = Lifecycle.gActivity.getSharedPreferences("com.welletec.android.trunk", 0);
            if(sp != null) {
                // A missing entry defaults to 1, so non-personalised requests are made only when 0
                // was stored explicitly.
                int consentStatus = sp.getInt("SHARED_CONSENT_STATUS", 1);
                if (consentStatus == 0) {
                    mAdExtras = new Bundle();
                    mAdExtras.putString("npa", "1");
                }
            }

            mInterstitialAd = new InterstitialAd(Lifecycle.gApplicationContext);
            mInterstitialAd.setAdUnitId(adUnitIDs[0]);

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Availability is reported before loading ends, so native code sees the ad as
                    // ready when the loading flag drops.
                    c(kResponseCrossPromoAvailable, 1);
                    c(kResponseCrossPromoLoading, 0);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // With two units, the first failure raises the index to 1 and loads the second
                    // unit; a second failure raises it to 2, which equals the length, so
                    // unavailability is reported and loading stops for good.
                    c(kResponseCrossPromoFailed, errorCode);
                    if(++adUnitIndex >= adUnitIDs.length) {
                        c(kResponseCrossPromoAvailable, 0);
                        c(kResponseCrossPromoLoading, 0);
                    }else{
                        // try another ad unit
                        mInterstitialAd.setAdUnitId(adUnitIDs[adUnitIndex]);

                        loadInterstitial();
                    }
                }

                @Override
                public void onAdOpened() {
                    c(kResponseCrossPromoOpened, 0);
                }

                @Override
                public void onAdLeftApplication() {
                }

                @Override
                public void onAdClosed() {
                    // The index is not reset here, so the next load uses the unit that last
                    // succeeded.
                    c(kResponseCrossPromoClosed, 0);

                    // a shown interstitial is used up, so load the next one
                    c(kResponseCrossPromoLoading, 1);
                    loadInterstitial();
                }
            });

            // start loading
            c(kResponseCrossPromoLoading, 1);
            loadInterstitial();

            // Set only after the listener is attached and the first load is requested.
            bSetupCalled = true;
            return true;
        }
        return false;
    }

    @Keep
    private static boolean b(int request) {
        switch(request) {
            case kRequestQueryHasInterstitial:
                return mInterstitialAd != null && mInterstitialAd.isLoaded();

            case kRequestShowInterstitial:
                // A false result means nothing was shown, either because init has not run or
                // because no ad is loaded yet.
                if(mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                    return true;
                }
                return false;

            default:
                break;
        }
        return false;
    }

    /**
     * Implemented in native code; its behaviour is not visible here.
     */
    @Keep
    private static native void c(int eventType, int eventStatus);
}
