/*
 * Connects the IronSource mediation library to the ad framework whose base class it extends. init
 * finds the "ironsource" row in the argument table, stores an IronSourceWrapper at that index in
 * mNetworkInterfaces, sets listeners, consent options and the user id, starts the library and
 * registers a lifecycle actor that forwards resume and pause. Progress goes to initStateResponse
 * as started, then as succeeded or failed. The banner methods act through the wrapper only when
 * init found the network, while the consent, test and status methods call the library directly.
 */
package com.welletec.android.modules;

import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.Keep;

import com.facebook.ads.AdSettings;
import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.lifecycle.DefaultLifecycleActor;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;

import org.json.JSONException;

public class AdNetworkIronSource extends aa {

    /**
     * Row index of this network in the init arguments and in mNetworkInterfaces; the guards below
     * treat a negative value as not present.
     */
    static public int AD_NETWORK_IRONSOURCE = 0;


    @Override
    void cacheBanner() {
        // The guard covers calls made before init and a network that is not listed in the
        // arguments.
        if ((mNetworkInterfaces != null) && (AD_NETWORK_IRONSOURCE >= 0) && (mNetworkInterfaces[AD_NETWORK_IRONSOURCE] != null)) {
            ((IronSourceWrapper) mNetworkInterfaces[AD_NETWORK_IRONSOURCE]).cacheBanner();
        }
    }

    @Override
    void enableTestSuite() {
        IronSource.setMetaData("is_test_suite", "enable");
    }

    @Override
    void hideBanner() {
        if ((mNetworkInterfaces != null) && (AD_NETWORK_IRONSOURCE >= 0) && (mNetworkInterfaces[AD_NETWORK_IRONSOURCE] != null)) {
            ((IronSourceWrapper) mNetworkInterfaces[AD_NETWORK_IRONSOURCE]).hideBanner();
        }
    }

    @Keep
    @Override
    void init(String[][] args, boolean withTesting) {

        // One interface slot per argument row; only this network's slot is filled here.
        mNetworkInterfaces = new ab[args.length];

        AD_NETWORK_IRONSOURCE = findNetworkParams(args, "ironsource");
        if (AD_NETWORK_IRONSOURCE >= 0) {
            IronSourceWrapper wrapper = new IronSourceWrapper(this, withTesting);
            mNetworkInterfaces[AD_NETWORK_IRONSOURCE] = wrapper;
            // Argument row layout used here: index 1 is the app key and index 2 the user id.
            String appKey = args[AD_NETWORK_IRONSOURCE][1];
            String userId = args[AD_NETWORK_IRONSOURCE][2];

            // For Amazon, use the advertising ID when ad tracking is not limited
            if ("Amazon".equals(Build.MANUFACTURER)) {
                ContentResolver cr = Lifecycle.gApplicationContext.getContentResolver();
                // Only a stored value of 0 switches to the advertising id; a missing setting reads
                // as 2 and keeps the configured id.
                if (Settings.Secure.getInt(cr, "limit_ad_tracking", 2) == 0) {
                    userId = Settings.Secure.getString(cr, "advertising_id");
                }
            }

            try {
                initStateResponse(AD_NETWORK_IRONSOURCE, kInitState_STARTED, appKey);
                if ("Amazon".equals(Build.MANUFACTURER)) {
                    IronSource.setUserId(userId);
                }
                IronSource.setLevelPlayRewardedVideoListener(wrapper.mRewardedVideoDelegate.listener);
                IronSource.setOfferwallListener(wrapper.mOfferWallDelegate.listener);
                IronSource.setLevelPlayInterstitialListener(wrapper.mInterstitialDelegate.listener);
                IronSource.setAdaptersDebug(withTesting);
                // A consent value of 1 clears the data-processing options; any other value sets
                // the "LDU" option with 0, 0.
                if (mHaveCCPAConsent == 1) {
                    AdSettings.setDataProcessingOptions(new String[]{});
                } else {
                    AdSettings.setDataProcessingOptions(new String[]{"LDU"}, 0, 0);
                }
                // The listeners and settings above are applied before init, and the lifecycle
                // actor is added only if init does not throw.
                IronSource.init(Lifecycle.gActivity, appKey);

                Lifecycle.gActors.addActor(new DefaultLifecycleActor() {
                    @Override
                    public void onResume() {
                        super.onResume();
                        IronSource.onResume(Lifecycle.gActivity);
                    }

                    @Override
                    public void onPause() {
                        super.onPause();
                        IronSource.onPause(Lifecycle.gActivity);
                    }
                });
                initStateResponse(AD_NETWORK_IRONSOURCE, kInitState_SUCCEEDED, "Succeeded");
                return;
            } catch (RuntimeException e) {
                // A RuntimeException from any step after the started report is reported as failed
                // with its localized message; other exceptions propagate.
                initStateResponse(AD_NETWORK_IRONSOURCE, kInitState_FAILED, e.getLocalizedMessage());
            }
        }
    }

    @Override
    void launchTestSuite() throws JSONException {
        IronSource.launchTestSuite(Lifecycle.gActivity);
    }

    @Override
    void setCCPAConsent(boolean bHaveConsent) {
        // The library's do_not_sell flag is the inverse of consent.
        IronSource.setMetaData("do_not_sell", bHaveConsent ? "false" : "true");
    }

    @Override
    void setGDPRConsent(boolean bHaveConsent) {
        IronSource.setConsent(bHaveConsent);
    }

    @Override
    void setListenToReachability(boolean enabled) {
        IronSource.shouldTrackNetworkState(Lifecycle.gApplicationContext, enabled);
    }

    @Override
    void showBanner(boolean onTop) {
        if ((mNetworkInterfaces != null) && (AD_NETWORK_IRONSOURCE >= 0) && (mNetworkInterfaces[AD_NETWORK_IRONSOURCE] != null)) {
            ((IronSourceWrapper) mNetworkInterfaces[AD_NETWORK_IRONSOURCE]).showBanner(onTop);
        }
    }

    @Override
    void showNetworkStatus() {
        IntegrationHelper.validateIntegration(Lifecycle.gActivity);
    }
}
