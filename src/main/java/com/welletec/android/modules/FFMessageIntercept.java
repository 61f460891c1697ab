/*
 * Splits Chartboost delegate callbacks between the location "ff_message", which this class handles
 * itself, and every other location, which goes to the delegate passed to modifyChartboostDelegate.
 * Interception starts only once b has received the setup request; before that,
 * modifyChartboostDelegate returns the given delegate unchanged. After setup it returns one shared
 * InterceptDelegate and stores the given delegate in a static field, so each later call replaces
 * the forwarding target. Events for "ff_message" are reported to native code through c, and b maps
 * its other request codes to Chartboost static calls on that location. Other locations'
 * interstitial callbacks, and all more-apps, rewarded video and in-play callbacks, are forwarded
 * when a delegate is stored, and boolean queries fall back to false when none is.
 */
package com.welletec.android.modules;

import android.support.annotation.Keep;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

@Keep
public class FFMessageIntercept {
    /**
     * Request codes accepted by b; unlisted values return false.
     */
    private final static int kRequestSetup = 0;
    private final static int kRequestQueryHasInterstitial = 1;
    private final static int kRequestShowInterstitial = 2;
    private final static int kRequestCacheInterstitial = 3;

    /**
     * Event codes sent to c for the "ff_message" location only.
     */
    private final static int kResponseFFMessageOpened = 0;
    private final static int kResponseFFMessageAvailable = 1;
    private final static int kResponseFFMessageNotAvailable = 2;
    private final static int kResponseDidFailToRecordClick = 3;
    private final static int kResponseFFMessageClosed = 4;
    private final static int kResponseFFMessageClicked = 5;

    private final static String ffMessageLocation = "ff_message";

    /**
     * Created lazily on the first modifyChartboostDelegate call after setup, then reused for every
     * later call.
     */
    private static ChartboostDelegate ffMessageIntercept = null;
    /**
     * Forwarding target for every callback not handled here; holds whatever the latest
     * modifyChartboostDelegate call passed, including null.
     */
    private static ChartboostDelegate fyberDelegate = null;

    private static boolean bSetupCalled = false;

    /**
     * The setup case only sets the flag and returns false; it does not install the intercept
     * itself, which happens only on a later modifyChartboostDelegate call. The show case returns
     * true only when Chartboost.d reports true for the location, and the cache case always returns
     * true.
     */
    @Keep
    private static boolean b(int request) {
        switch(request) {
            case kRequestSetup:
                bSetupCalled = true;
                return false;

            case kRequestQueryHasInterstitial:
                return Chartboost.d(ffMessageLocation);

            case kRequestShowInterstitial:
                if(Chartboost.d(ffMessageLocation)) {
                    Chartboost.f(ffMessageLocation);
                    return true;
                }
                return false;

            case kRequestCacheInterstitial:
                Chartboost.e(ffMessageLocation);
                return true;
        }
        return false;
    }

    /**
     * Example: before setup, passing delegate X returns X itself; after setup, passing X returns
     * the intercept that forwards to X, and passing Y later returns the same intercept, now
     * forwarding to Y.
     */
    public static ChartboostDelegate modifyChartboostDelegate(ChartboostDelegate delegate) {
        if(bSetupCalled == false) {
            return delegate;
        }

        if(ffMessageIntercept == null) {
            ffMessageIntercept = new InterceptDelegate();
        }

        fyberDelegate = delegate;
        return ffMessageIntercept;
    }

    @Keep
    private static class InterceptDelegate extends ChartboostDelegate {
        @Override
        public void didInitialize() {
            if(fyberDelegate != null) {
                // The stored delegate is notified first, before the calls on "ff_message" are
                // made.
                fyberDelegate.didInitialize();
            }
            // start caching as soon as Chartboost is initialized
            Chartboost.e(ffMessageLocation);
            Chartboost.a(true);
        }

        @Override
        public boolean shouldRequestInterstitial(String location) {
            // "ff_message" is always allowed, whatever the stored delegate would answer.
            if(ffMessageLocation.equals(location)) {
                return true;
            }
            return fyberDelegate != null ? fyberDelegate.shouldRequestInterstitial(location) : false;
        }

        @Override
        public boolean shouldDisplayInterstitial(String location) {
            if(ffMessageLocation.equals(location)) {
                return true;
            }
            return fyberDelegate != null ? fyberDelegate.shouldDisplayInterstitial(location) : false;
        }

        @Override
        public void didDisplayInterstitial(String location) {
            // Each interstitial callback follows the same split: "ff_message" goes to c with
            // status 0, and only other locations reach the stored delegate.
            if(ffMessageLocation.equals(location)) {
                c(kResponseFFMessageOpened, 0);
            }else if(fyberDelegate != null) {
                fyberDelegate.didDisplayInterstitial(location);
            }
        }

        @Override
        public void didCacheInterstitial(String location) {
            if(ffMessageLocation.equals(location)) {
                c(kResponseFFMessageAvailable, 0);
            }else if(fyberDelegate != null) {
                fyberDelegate.didCacheInterstitial(location);
            }
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            if(ffMessageLocation.equals(location)) {
                // The status is the enum's ordinal, so native code depends on the declaration
                // order of CBImpressionError.
                c(kResponseFFMessageNotAvailable, error.ordinal());
            }else if(fyberDelegate != null) {
                fyberDelegate.didFailToLoadInterstitial(location, error);
            }
        }

        @Override
        public void didFailToRecordClick(String location, CBError.CBClickError error) {
            if(ffMessageLocation.equals(location)) {
                // The click error detail is dropped; native code receives only status 0.
                c(kResponseDidFailToRecordClick, 0);
            }else if(fyberDelegate != null) {
                fyberDelegate.didFailToRecordClick(location, error);
            }
        }

        @Override
        public void didDismissInterstitial(String location) {
            if(ffMessageLocation.equals(location)) {
                // Dismiss and close both send the same closed event, so native code cannot tell
                // them apart.
                c(kResponseFFMessageClosed, 0);
            }else if(fyberDelegate != null) {
                fyberDelegate.didDismissInterstitial(location);
            }
        }

        @Override
        public void didCloseInterstitial(String location) {
            if(ffMessageLocation.equals(location)) {
                c(kResponseFFMessageClosed, 0);
            }else if(fyberDelegate != null) {
                fyberDelegate.didCloseInterstitial(location);
            }
        }

        @Override
        public void didClickInterstitial(String location) {
            if(ffMessageLocation.equals(location)) {
                c(kResponseFFMessageClicked, 0);
            }else if(fyberDelegate != null) {
                fyberDelegate.didClickInterstitial(location);
            }
        }

        /**
         * More-apps callbacks are never intercepted, even when the location is "ff_message".
         */
        @Override
        public boolean shouldRequestMoreApps(String location) {
            return fyberDelegate != null ? fyberDelegate.shouldRequestMoreApps(location) : false;
        }

        @Override
        public boolean shouldDisplayMoreApps(String location) {
            return fyberDelegate != null ? fyberDelegate.shouldDisplayMoreApps(location) : false;
        }

        @Override
        public void didDisplayMoreApps(String location) {
            if(fyberDelegate != null) {
                fyberDelegate.didDisplayMoreApps(location);
            }
        }

        @Override
        public void didCacheMoreApps(String location) {
            if(fyberDelegate != null) {
                fyberDelegate.didCacheMoreApps(location);
            }
        }

        @Override
        public void didDismissMoreApps(String location) {
            if(fyberDelegate != null) {
                fyberDelegate.didDismissMoreApps(location);
            }
        }

        @Override
        public void didCloseMoreApps(String location) {
            if(fyberDelegate != null) {
                fyberDelegate.didCloseMoreApps(location);
            }
        }

        @Override
        public void didClickMoreApps(String location) {
            if(fyberDelegate != null) {
                fyberDelegate.didClickMoreApps(location);
            }
        }

        @Override
        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
            if(fyberDelegate != null) {
                fyberDelegate.didFailToLoadMoreApps(location, error);
            }
        }

        /**
         * Without a stored delegate, rewarded video is never allowed to display.
         */
        @Override
        public boolean shouldDisplayRewardedVideo(String location) {
            return fyberDelegate != null ? fyberDelegate.shouldDisplayRewardedVideo(location) : false;
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            if(fyberDelegate != null) {
                fyberDelegate.didDisplayRewardedVideo(location);
            }
        }

        @Override
        public void didCacheRewardedVideo(String location) {
            if(fyberDelegate != null) {
                fyberDelegate.didCacheRewardedVideo(location);
            }
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            if(fyberDelegate != null) {
                fyberDelegate.didFailToLoadRewardedVideo(location, error);
            }
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            if(fyberDelegate != null) {
                fyberDelegate.didDismissRewardedVideo(location);
            }
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            if(fyberDelegate != null) {
                fyberDelegate.didCloseRewardedVideo(location);
            }
        }

        @Override
        public void didClickRewardedVideo(String location) {
            if(fyberDelegate != null) {
                fyberDelegate.didClickRewardedVideo(location);
            }
        }

        @Override
        public void didCompleteRewardedVideo(String location, int reward) {
            // The reward amount is forwarded unchanged.
            if(fyberDelegate != null) {
                fyberDelegate.didCompleteRewardedVideo(location, reward);
            }
        }

        @Override
        public void didCacheInPlay(String location) {
            if(fyberDelegate != null) {
                fyberDelegate.didCacheInPlay(location);
            }
        }

        @Override
        public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) {
            if(fyberDelegate != null) {
                fyberDelegate.didFailToLoadInPlay(location, error);
            }
        }

        @Override
        public void willDisplayVideo(String location) {
            if(fyberDelegate != null) {
                fyberDelegate.willDisplayVideo(location);
            }
        }
    }

    /**
     * Implemented in native code; receives one of the kResponse codes and a status number.
     */
    @Keep
    private static native void c(int eventType, int eventStatus);
}
