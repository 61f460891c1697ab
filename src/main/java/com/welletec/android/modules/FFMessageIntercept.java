package com.welletec.android.modules;

import android.support.annotation.Keep;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

/**
 * Chartboost callbacks for the "ff_message" location are reported through c. Callbacks for every
 * other location go to the delegate last passed to modifyChartboostDelegate.
 */
@Keep
public class FFMessageIntercept {
    private final static int kRequestSetup = 0;
    private final static int kRequestQueryHasInterstitial = 1;
    private final static int kRequestShowInterstitial = 2;
    private final static int kRequestCacheInterstitial = 3;

    private final static int kResponseFFMessageOpened = 0;
    private final static int kResponseFFMessageAvailable = 1;
    private final static int kResponseFFMessageNotAvailable = 2;
    private final static int kResponseDidFailToRecordClick = 3;
    private final static int kResponseFFMessageClosed = 4;
    private final static int kResponseFFMessageClicked = 5;

    private final static String ffMessageLocation = "ff_message";

    private static ChartboostDelegate ffMessageIntercept = null;
    private static ChartboostDelegate fyberDelegate = null;

    private static boolean bSetupCalled = false;

    @Keep
    private static boolean b(int request) {
        switch(request) {
            case kRequestSetup:
                bSetupCalled = true;
                return false;

            case kRequestQueryHasInterstitial:
                return Chartboost.d(ffMessageLocation);

            case kRequestShowInterstitial:
                // Returns true only when f was called after d returned true.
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
     * Before setup, the delegate is returned unchanged. After setup, the single shared
     * InterceptDelegate is returned and the given delegate becomes its forward target. Each call
     * replaces that target, so only the most recent delegate gets callbacks. Passing null leaves
     * no target.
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
            // The wrapped delegate is notified first, then the message location calls follow. They
            // run even when no delegate is wrapped.
            if(fyberDelegate != null) {
                fyberDelegate.didInitialize();
            }
            // start caching as soon as Chartboost is initialized
            Chartboost.e(ffMessageLocation);
            Chartboost.a(true);
        }

        @Override
        public boolean shouldRequestInterstitial(String arg0) {
            // The message location is always allowed, whatever the wrapped delegate would answer.
            if(ffMessageLocation.equals(arg0)) {
                return true;
            }
            // With no wrapped delegate, requests for other locations are refused.
            return fyberDelegate != null ? fyberDelegate.shouldRequestInterstitial(arg0) : false;
        }

        @Override
        public boolean shouldDisplayInterstitial(String arg0) {
            if(ffMessageLocation.equals(arg0)) {
                return true;
            }
            return fyberDelegate != null ? fyberDelegate.shouldDisplayInterstitial(arg0) : false;
        }

        @Override
        public void didDisplayInterstitial(String arg0) {
            if(ffMessageLocation.equals(arg0)) {
                c(kResponseFFMessageOpened, 0);
            }else if(fyberDelegate != null) {
                fyberDelegate.didDisplayInterstitial(arg0);
            }
        }

        @Override
        public void didCacheInterstitial(String arg0) {
            if(ffMessageLocation.equals(arg0)) {
                c(kResponseFFMessageAvailable, 0);
            }else if(fyberDelegate != null) {
                fyberDelegate.didCacheInterstitial(arg0);
            }
        }

        @Override
        public void didFailToLoadInterstitial(String arg0, CBError.CBImpressionError arg1) {
            if(ffMessageLocation.equals(arg0)) {
                // The enum ordinal is sent as the status, so reordering CBImpressionError changes
                // the values the receiver sees. A null error throws here.
                c(kResponseFFMessageNotAvailable, arg1.ordinal());
            }else if(fyberDelegate != null) {
                fyberDelegate.didFailToLoadInterstitial(arg0, arg1);
            }
        }

        @Override
        public void didFailToRecordClick(String arg0, CBError.CBClickError arg1) {
            if(ffMessageLocation.equals(arg0)) {
                // The click error itself is not passed on, and the status is always 0.
                c(kResponseDidFailToRecordClick, 0);
            }else if(fyberDelegate != null) {
                fyberDelegate.didFailToRecordClick(arg0, arg1);
            }
        }

        @Override
        public void didDismissInterstitial(String arg0) {
            if(ffMessageLocation.equals(arg0)) {
                // Dismiss and close both report the same closed event. A message that gets both
                // callbacks reports closed twice.
                c(kResponseFFMessageClosed, 0);
            }else if(fyberDelegate != null) {
                fyberDelegate.didDismissInterstitial(arg0);
            }
        }

        @Override
        public void didCloseInterstitial(String arg0) {
            if(ffMessageLocation.equals(arg0)) {
                c(kResponseFFMessageClosed, 0);
            }else if(fyberDelegate != null) {
                fyberDelegate.didCloseInterstitial(arg0);
            }
        }

        @Override
        public void didClickInterstitial(String arg0) {
            if(ffMessageLocation.equals(arg0)) {
                c(kResponseFFMessageClicked, 0);
            }else if(fyberDelegate != null) {
                fyberDelegate.didClickInterstitial(arg0);
            }
        }

        /**
         * More-apps, rewarded video, in-play and video callbacks are never intercepted. They only
         * reach the wrapped delegate. Without one, the should methods return false and the rest do
         * nothing.
         */
        @Override
        public boolean shouldRequestMoreApps(String arg0) {
            return fyberDelegate != null ? fyberDelegate.shouldRequestMoreApps(arg0) : false;
        }

        @Override
        public boolean shouldDisplayMoreApps(String arg0) {
            return fyberDelegate != null ? fyberDelegate.shouldDisplayMoreApps(arg0) : false;
        }

        @Override
        public void didDisplayMoreApps(String arg0) {
            if(fyberDelegate != null) {
                fyberDelegate.didDisplayMoreApps(arg0);
            }
        }

        @Override
        public void didCacheMoreApps(String arg0) {
            if(fyberDelegate != null) {
                fyberDelegate.didCacheMoreApps(arg0);
            }
        }

        @Override
        public void didDismissMoreApps(String arg0) {
            if(fyberDelegate != null) {
                fyberDelegate.didDismissMoreApps(arg0);
            }
        }

        @Override
        public void didCloseMoreApps(String arg0) {
            if(fyberDelegate != null) {
                fyberDelegate.didCloseMoreApps(arg0);
            }
        }

        @Override
        public void didClickMoreApps(String arg0) {
            if(fyberDelegate != null) {
                fyberDelegate.didClickMoreApps(arg0);
            }
        }

        @Override
        public void didFailToLoadMoreApps(String arg0, CBError.CBImpressionError arg1) {
            if(fyberDelegate != null) {
                fyberDelegate.didFailToLoadMoreApps(arg0, arg1);
            }
        }

        @Override
        public boolean shouldDisplayRewardedVideo(String arg0) {
            return fyberDelegate != null ? fyberDelegate.shouldDisplayRewardedVideo(arg0) : false;
        }

        @Override
        public void didDisplayRewardedVideo(String arg0) {
            if(fyberDelegate != null) {
                fyberDelegate.didDisplayRewardedVideo(arg0);
            }
        }

        @Override
        public void didCacheRewardedVideo(String arg0) {
            if(fyberDelegate != null) {
                fyberDelegate.didCacheRewardedVideo(arg0);
            }
        }

        @Override
        public void didFailToLoadRewardedVideo(String arg0, CBError.CBImpressionError arg1) {
            if(fyberDelegate != null) {
                fyberDelegate.didFailToLoadRewardedVideo(arg0, arg1);
            }
        }

        @Override
        public void didDismissRewardedVideo(String arg0) {
            if(fyberDelegate != null) {
                fyberDelegate.didDismissRewardedVideo(arg0);
            }
        }

        @Override
        public void didCloseRewardedVideo(String arg0) {
            if(fyberDelegate != null) {
                fyberDelegate.didCloseRewardedVideo(arg0);
            }
        }

        @Override
        public void didClickRewardedVideo(String arg0) {
            if(fyberDelegate != null) {
                fyberDelegate.didClickRewardedVideo(arg0);
            }
        }

        @Override
        public void didCompleteRewardedVideo(String arg0, int arg1) {
            if(fyberDelegate != null) {
                fyberDelegate.didCompleteRewardedVideo(arg0, arg1);
            }
        }

        @Override
        public void didCacheInPlay(String arg0) {
            if(fyberDelegate != null) {
                fyberDelegate.didCacheInPlay(arg0);
            }
        }

        @Override
        public void didFailToLoadInPlay(String arg0, CBError.CBImpressionError arg1) {
            if(fyberDelegate != null) {
                fyberDelegate.didFailToLoadInPlay(arg0, arg1);
            }
        }

        @Override
        public void willDisplayVideo(String arg0) {
            if(fyberDelegate != null) {
                fyberDelegate.willDisplayVideo(arg0);
            }
        }
    }

    @Keep
    private static native void c(int eventType, int eventStatus);
}
