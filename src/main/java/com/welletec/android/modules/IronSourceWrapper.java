/*
 * Connects the ironSource LevelPlay SDK to an AdController through the AdNetworkBridge interface,
 * with one inner delegate each for rewarded video, interstitial and banner ads. The bridge methods
 * forward to the delegates, which call static IronSource methods. The delegates' listener objects
 * receive the SDK callbacks and turn them into controller calls: setAdNetworkHasCache,
 * setAdNetworkResponded, setVideoRewardReceived, and SetHaveAdInfo through ReportAdInfo. Rewarded
 * and interstitial callbacks post that work onto Lifecycle.gHandler, while banner callbacks act at
 * once. Cache availability uses slot 1 for rewarded video, 2 for interstitial and 3 for banner.
 */
package com.welletec.android.modules;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.lifecycle.DefaultLifecycleActor;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;
import com.ironsource.mediationsdk.sdk.LevelPlayInterstitialListener;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

/**
 * Only code in the same package can construct it, and each delegate is built as a field
 * initializer at construction. Building the banner delegate registers a lifecycle actor.
 */
public class IronSourceWrapper implements AdNetworkBridge {

    /**
     * Receives every availability, response, reward and ad-info report made by the three
     * delegates.
     */
    private final AdController mController;
    /**
     * Gates MyLog, and also decides whether onAdReady schedules its second, delayed readiness log.
     */
    private final boolean mOutputToLog;

    /* package */ IronSourceWrapper(AdController theController, boolean outputToLog) {
        mController = theController;

        mOutputToLog = outputToLog;
    }

    /**
     * Ad type codes passed as adType to SetHaveAdInfo through ReportAdInfo. They are separate from
     * the cache slot numbers 1, 2 and 3 given to setAdNetworkHasCache.
     */
    private final int kAD_TYPE_REWARDED_VIDEO = 2;
    private final int kAD_TYPE_INTERSTITIAL = 4;
    private final int kAD_TYPE_BANNER = 6;

    /**
     * Event codes passed as the info argument of SetHaveAdInfo.
     */
    private final int kAD_INFO_CLICKED = 1;
    private final int kAD_INFO_SHOW = 2;
    private final int kAD_INFO_SHOW_FAIL = 3;
    private final int kAD_INFO_REWARD = 4;
    private final int kAD_INFO_CLOSED = 10;

    /**
     * Writes at info level under the tag "FatApp", and only when logging was enabled at
     * construction.
     */
    void MyLog(String log) {
        if (mOutputToLog) {
            Log.i("FatApp", log);
        }
    }

    /**
     * Pairs each close with its reward, whichever callback comes first. mPlacement holds the
     * placement from onAdRewarded until a reward is paid. mWaitingForReward is set when the close
     * arrives before any reward.
     */
    class MyRewardedVideoDelegate {

        Placement mPlacement;
        boolean mWaitingForReward;

        /**
         * Every callback posts its work to Lifecycle.gHandler, so the reward and close handling
         * below read and write mPlacement and mWaitingForReward only from those posted runnables.
         */
        final LevelPlayRewardedVideoListener listener = new LevelPlayRewardedVideoListener() {

            @Override
            public void onAdOpened(final AdInfo adInfo) {
                MyLog("AdFramework-ironSource:RewardedVideo:onAdOpened");
                Lifecycle.gHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ReportAdInfo(adInfo, kAD_TYPE_REWARDED_VIDEO, kAD_INFO_SHOW, 0);
                    }
                });
            }

            @Override
            public void onAdClosed(final AdInfo adInfo) {
                MyLog("AdFramework-ironSource:RewardedVideo:onAdClosed");

                Lifecycle.gHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the controller reports idle, all close handling is skipped,
                        // including the closed ad-info report.
                        if (!mController.isIdle()) {
                            // Close arrived before the reward. The flag gives onAdRewarded 2000 ms
                            // to pay and clear it, in which case the delayed runnable does
                            // nothing. If the reward comes later than that, the runnable has
                            // already paid 0.0 and cleared the flag, and onAdRewarded then only
                            // stores the placement without paying.
                            if (mPlacement == null) {
                                mWaitingForReward = true;
                                Lifecycle.gHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mWaitingForReward) {
                                            mWaitingForReward = false;
                                            mController.setAdNetworkResponded(true);
                                            {
                                                // With premium currency, a timeout reports a
                                                // response but makes no reward call at all.
                                                if (!mController.isVideoCurrencyPremium()) {
                                                    mController.setVideoRewardReceived(0.0, mController.mVideoCurrencyName, null, false);
                                                }
                                            }
                                        }
                                    }
                                }, 2000L);  // time to wait for the reward to come in before reporting a cancellation
                            } else if (mPlacement != null && !mWaitingForReward) {
                                // Reward already stored, so pay now. Example: a placement with
                                // amount 5 and name "coins" pays 1.0 of mVideoCurrencyName for
                                // non-premium currency, or 5.0 "coins" for premium. Clearing
                                // mPlacement keeps a later close from paying twice.
                                mController.setAdNetworkResponded(true);
                                if (!mController.isVideoCurrencyPremium()) {
                                    mController.setVideoRewardReceived(1.0, mController.mVideoCurrencyName, null, false);
                                } else {
                                    mController.setVideoRewardReceived((double) mPlacement.getRewardAmount(), mPlacement.getRewardName(), null, false);
                                }

                                mPlacement = null;
                            }

                            // Reported right away in both cases, without waiting for the 2000 ms
                            // reward window.
                            ReportAdInfo(adInfo, kAD_TYPE_REWARDED_VIDEO, kAD_INFO_CLOSED, 0);
                        }
                    }
                });
            }

            @Override
            public void onAdShowFailed(final IronSourceError ironSourceError, final AdInfo adInfo) {
                MyLog("AdFramework-ironSource:RewardedVideo:onAdShowFailed:" + ironSourceError);
                Lifecycle.gHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed show counts as a negative response. The error code is -1 when
                        // the SDK passes no error object.
                        mController.setAdNetworkResponded(false);
                        ReportAdInfo(adInfo, kAD_TYPE_REWARDED_VIDEO, kAD_INFO_SHOW_FAIL, ironSourceError==null ? -1 : ironSourceError.getErrorCode());
                    }
                });
            }

            @Override
            public void onAdClicked(final Placement placement, final AdInfo adInfo) {
                MyLog("AdFramework-ironSource:RewardedVideo:onAdClicked:" + placement);
                Lifecycle.gHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ReportAdInfo(adInfo, kAD_TYPE_REWARDED_VIDEO, kAD_INFO_CLICKED, 0);
                    }
                });
            }

            @Override
            public void onAdRewarded(final Placement placement, final AdInfo adInfo) {
                MyLog("AdFramework-ironSource:RewardedVideo:onAdRewarded:" + placement);
                Lifecycle.gHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The placement is always stored. Payment happens here only if the close
                        // was already seen; otherwise onAdClosed pays from mPlacement.
                        mPlacement = placement;
                        if (mWaitingForReward) {
                            mWaitingForReward = false;
                            mController.setAdNetworkResponded(true);
                            {
                                if (!mController.isVideoCurrencyPremium()) {
                                    mController.setVideoRewardReceived(1.0, mController.mVideoCurrencyName, null, false);
                                } else {
                                    mController.setVideoRewardReceived((double) mPlacement.getRewardAmount(), mPlacement.getRewardName(), null, false);
                                }
                            }

                            mPlacement = null;
                        }

                        ReportAdInfo(adInfo, kAD_TYPE_REWARDED_VIDEO, kAD_INFO_REWARD, 0);
                    }
                });
            }

            @Override
            public void onAdAvailable(final AdInfo adInfo) {
                Lifecycle.gHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Slot 1 is rewarded video. onAdUnavailable clears the same slot.
                        mController.setAdNetworkHasCache(AdController.AD_NETWORK_IRONSOURCE, 1, true);
                    }
                });
            }

            @Override
            public void onAdUnavailable() {
                Lifecycle.gHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mController.setAdNetworkHasCache(AdController.AD_NETWORK_IRONSOURCE, 1, false);
                    }
                });
            }
        };

        /**
         * placementName must not be null because its length is read. An empty name becomes null so
         * the SDK's default placement is shown. Clearing mWaitingForReward first drops any wait
         * left over from an earlier show.
         */
        void launchRewardedVideoWithCurrency(String playerId, String currency, String placementName) {
            if (placementName.length() <= 0) {
                placementName = null;
            }

            mWaitingForReward = false;
            if (IronSource.isRewardedVideoAvailable()) {
                // Cleared only when a show actually starts, so a stale placement can't be paid by
                // this show's close.
                mPlacement  = null;
                if (placementName==null) {
                    IronSource.showRewardedVideo();
                } else {
                    IronSource.showRewardedVideo(placementName);
                }
                MyLog("AdFramework-ironSource:launchRewardedVideoWithCurrency:RewardedVideo auto");
            } else {
                // When nothing is available, the negative response is posted rather than called
                // directly, matching how the listener reports.
                Lifecycle.gHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mController.setAdNetworkResponded(false);
                    }
                });
                MyLog("AdFramework-ironSource:launchRewardedVideoWithCurrency:Unavailable");
            }

        }

        /**
         * Only reports a positive result. When no video is available, nothing is sent and slot 1
         * keeps whatever onAdUnavailable last set.
         */
        void requestAvailability() {
            MyLog("AdFramework-ironSource:requestAvailability:RewardedVideo auto");
            if (IronSource.isRewardedVideoAvailable()) {
                Lifecycle.gHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mController.setAdNetworkHasCache(AdController.AD_NETWORK_IRONSOURCE, 1, true);
                    }
                });
            }
        }
    }

    final MyRewardedVideoDelegate mRewardedVideoDelegate = new MyRewardedVideoDelegate();



    /**
     * mNeedsResponse is true only between launchInterstitial and the next requestInterstitial.
     * mAdShown makes sure the show event is reported at most once per launch or load.
     */
    class MyInterstitialDelegate {

        boolean mNeedsResponse;
        boolean mAdShown;

        final LevelPlayInterstitialListener listener = new LevelPlayInterstitialListener() {
            @Override
            public void onAdReady(final AdInfo adInfo) {
                Lifecycle.gHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Slot 2 is marked available before the readiness log, which asks the SDK
                        // directly.
                        updateAvailability(true);
                        MyLog("AdFramework-ironSource:Interstitial:onAdReadyA IsReallyReady: " + (hasInterstitial()?" YES":" NO"));
                    }
                });

                if (mOutputToLog) {
                    // A second readiness check 2000 ms later, scheduled only when logging is on,
                    // since its only effect is a log line.
                    Lifecycle.gHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MyLog("AdFramework-ironSource:Interstitial:onAdReadyB IsReallyReady: " + (hasInterstitial()?" YES":" NO"));
                        }
                    }, 2000L);
                }
            }

            @Override
            public void onAdLoadFailed(IronSourceError e) {
                MyLog("AdFramework-ironSource:Interstitial:onAdLoadFailed:" + e);
                Lifecycle.gHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateAvailability(false);
                    }
                });
            }

            @Override
            public void onAdOpened(final AdInfo adInfo) {
                MyLog("AdFramework-ironSource:Interstitial:onAdOpened");
                Lifecycle.gHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // onAdOpened and onAdShowSucceeded share this guard, so SHOW is reported
                        // by whichever callback's runnable runs first.
                        if (!mAdShown) {
                            mAdShown = true;
                            ReportAdInfo(adInfo, kAD_TYPE_INTERSTITIAL, kAD_INFO_SHOW, 0);
                        }
                    }
                });

            }

            @Override
            public void onAdShowSucceeded(final AdInfo adInfo) {
                MyLog("AdFramework-ironSource:Interstitial:onAdShowSucceeded");
                Lifecycle.gHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mAdShown) {
                            mAdShown = true;
                            ReportAdInfo(adInfo, kAD_TYPE_INTERSTITIAL, kAD_INFO_SHOW, 0);
                        }
                    }
                });
            }

            @Override
            public void onAdShowFailed(final IronSourceError ironSourceError, final AdInfo adInfo) {
                MyLog("AdFramework-ironSource:Interstitial:onAdShowFailed:" + ironSourceError);
                Lifecycle.gHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A show failure becomes a negative response only while a launch is
                        // pending. After requestInterstitial has reset mNeedsResponse, only the
                        // ad-info report is made.
                        if (mNeedsResponse) {
                            mController.setAdNetworkResponded(false);
                        }
                        ReportAdInfo(adInfo, kAD_TYPE_INTERSTITIAL, kAD_INFO_SHOW_FAIL, ironSourceError==null ? -1 : ironSourceError.getErrorCode());
                    }
                });
            }

            @Override
            public void onAdClicked(final AdInfo adInfo) {
                Lifecycle.gHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ReportAdInfo(adInfo, kAD_TYPE_INTERSTITIAL, kAD_INFO_CLICKED, 0);
                    }
                });
            }

            @Override
            public void onAdClosed(final AdInfo adInfo) {
                MyLog("AdFramework-ironSource:Interstitial:onInterstitialClose");

                Lifecycle.gHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The response is positive only if an open or show-succeeded event was
                        // seen for this launch.
                        mController.setAdNetworkResponded(mAdShown);
                        ReportAdInfo(adInfo, kAD_TYPE_INTERSTITIAL, kAD_INFO_CLOSED, 0);
                    }
                });


                // Reload 1000 ms after the close. The close runnable is posted without delay, so
                // it reads mAdShown before requestInterstitial resets it.
                Lifecycle.gHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        requestInterstitial();
                    }
                }, 1000L);
            }
        };

        /**
         * Slot 2 is the interstitial cache state.
         */
        private void updateAvailability(boolean avail) {
            mController.setAdNetworkHasCache(AdController.AD_NETWORK_IRONSOURCE, 2, avail);
        }

        /**
         * Asks the SDK each time rather than using the cached slot state.
         */
        boolean hasInterstitial() {
            return IronSource.isInterstitialReady();
        }

        /**
         * placement must not be null; an empty string shows the default placement. The flags are
         * set before the show call so the callbacks see them. Slot 2 is then marked unavailable
         * because the loaded ad is being used.
         */
        void launchInterstitial(String playerName, String placement) {
            mNeedsResponse = true;
            mAdShown = false;
            if (placement.length()>0) {
                IronSource.showInterstitial(placement);
            } else {
                IronSource.showInterstitial();
            }
            updateAvailability(false);
        }

        /**
         * Starts a load outside any launch, so show failures after this point produce no response.
         */
        void requestInterstitial() {
            mNeedsResponse = false;
            mAdShown = false;
            MyLog("AdFramework-ironSource:requestInterstitial:Interstitial request");
            IronSource.loadInterstitial();
        }
    }

    final MyInterstitialDelegate mInterstitialDelegate = new MyInterstitialDelegate();


    /**
     * Keeps the banner state machine OUT, LOADING, SHOWING. mAdLoading is true while a loadBanner
     * call is outstanding. mAvailableAd is true while a loaded ad has not been presented.
     * mWantsBannerShown holds the latest show or hide request. The delegate also listens for
     * layout changes on the banner container to size it.
     */
    class MyBannerDelegate implements View.OnLayoutChangeListener {

        private final int STATE_OUT = 0;
        private final int STATE_LOADING = 1;
        private final int STATE_SHOWING = 2;

        /**
         * Always ends as OUT after destroyBanner or an onDestroy, and a load that finishes in any
         * state other than LOADING is not acted on.
         */
        private int mState = STATE_OUT;

        IronSourceBannerLayout mBannerAdView;

        boolean mAdLoading;
        boolean mAvailableAd;
        boolean mWantsBannerShown;
        boolean mShowAtTop;

        /**
         * Scratch results for FindProperSize. onLayoutChange resets them before each walk.
         */
        int mCalculatedHeight = 0;
        int mCalculatedWidth = 0;
        /**
         * Depth-first walk that includes vg itself. A group that draws counts when it is wider
         * than tall and under 500 px high. Height and width keep separate maxima, so they can come
         * from different groups. Example: matching groups of 320x50 and 300x250 give a height of
         * 250 and a width of 320. Non-group children are only logged.
         */
        private boolean FindProperSize(ViewGroup vg) {
            boolean found = false;
            int h = vg.getHeight();
            int w = vg.getWidth();
            if (!vg.willNotDraw()) {
                if (h < w && h < 500) {
                    mCalculatedHeight = mCalculatedHeight < h ? h : mCalculatedHeight;
                    mCalculatedWidth = mCalculatedWidth < w ? w : mCalculatedWidth;

                    found = true;
                }
            }

            int n = vg.getChildCount();
            for (int l = 0; l < n; ++l) {
                View v = vg.getChildAt(l);
                if (v instanceof ViewGroup) {
                    found |= FindProperSize((ViewGroup) v);
                } else {
                    MyLog("AdFramework-IronSource:Banner:Non Viewgroup Item:" + v);
                }
            }

            return found;
        }

        /**
         * Unlike the other delegates, these callbacks change state directly instead of posting to
         * Lifecycle.gHandler.
         */
        final LevelPlayBannerListener mBannerAdListener = new LevelPlayBannerListener() {
            @Override
            public void onAdLoaded(AdInfo adInfo) {
                MyLog("AdFramework-IronSource:Banner:onAdLoaded");
                mAdLoading = false;
                mAvailableAd = true;

                mController.setAdNetworkHasCache(AdController.AD_NETWORK_IRONSOURCE, 3, true);
                // SHOW is reported when the load completes while a show is wanted, before
                // onAdLoadingStopped presents the banner.
                if (mWantsBannerShown) {
                    ReportAdInfo(adInfo, kAD_TYPE_BANNER, kAD_INFO_SHOW, 0);
                }
                onAdLoadingStopped();
            }

            @Override
            public void onAdLoadFailed(IronSourceError e) {
                MyLog("AdFramework-IronSource:Banner:onAdLoadFailed:" + e);
                mAdLoading = false;
                mAvailableAd = false;
                mController.setAdNetworkHasCache(AdController.AD_NETWORK_IRONSOURCE, 3, Boolean.FALSE);
                // The failure path goes through onAdLoadingStopped, which force-destroys and
                // rebuilds the view while still LOADING.
                onAdLoadingStopped();
            }

            @Override
            public void onAdClicked(AdInfo adInfo) {
                MyLog("AdFramework-IronSource:Banner:onAdClicked");
                mController.bannerWasClicked();
                ReportAdInfo(adInfo, kAD_TYPE_BANNER, kAD_INFO_CLICKED, 0);
            }

            @Override
            public void onAdLeftApplication(AdInfo adInfo) {
            }

            @Override
            public void onAdScreenPresented(AdInfo adInfo) {
            }

            @Override
            public void onAdScreenDismissed(AdInfo adInfo) {
            }
        };

        /**
         * The banner view exists only after the actor's onCreate has run, because it needs
         * Lifecycle.gActivity. It is added at index 0 of the banner container at full width and
         * wrapped height. The layout listener is attached to the container right away.
         */
        MyBannerDelegate() {
            Lifecycle.gActors.addActor(new DefaultLifecycleActor() {
                @Override
                public void onCreate(Bundle savedInstanceState) {
                    Activity mainActivity = Lifecycle.gActivity;
                    mBannerAdView = IronSourceBannerAdViewFactory.build(mainActivity);
                    mBannerAdView.setLevelPlayBannerListener(mBannerAdListener);
                    FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                    ADFBannerAdView.getBannerView().addView(mBannerAdView, 0, frameLayoutParams);
                }

                @Override
                public void onDestroy() {
                    ADFBannerAdView.getBannerView().removeView(mBannerAdView);
                    IronSource.destroyBanner(mBannerAdView);
                    mAvailableAd = false;
                    mAdLoading = false;
                    mState = STATE_OUT;
                    mBannerAdView = null;
                }
            });

            ADFBannerAdView.getBannerView().addOnLayoutChangeListener(this);
        }

        /**
         * Does nothing but set OUT unless the banner is loading or showing, or force is set.
         * Otherwise it hides and destroys the current view, reports zero height, and builds and
         * attaches a replacement at once so the next loadBanner has a view to use.
         */
        private void destroyBanner(boolean force) {
            if ((mState != STATE_OUT) || force) {
                ADFBannerAdView.hideBannerView();

                ADFBannerAdView.getBannerView().removeView(mBannerAdView);

                IronSource.destroyBanner(mBannerAdView);
                onBannerAdShowing(false, mShowAtTop, 0);
                mAdLoading = false;
                mAvailableAd = false;


                mBannerAdView = IronSourceBannerAdViewFactory.build (Lifecycle.gActivity);
                mBannerAdView.setLevelPlayBannerListener(mBannerAdListener);
                FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                frameLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                ADFBannerAdView.getBannerView().addView(mBannerAdView, 0, frameLayoutParams);
            }

            mState = STATE_OUT;
        }

        /**
         * Only acts while LOADING. Example: cacheBanner loads with no show wanted; on success the
         * state becomes OUT but mAvailableAd stays true, so a later showBanner presents the ad
         * without loading again. On failure, the view is force-rebuilt.
         */
        private void onAdLoadingStopped() {
            if (mState == STATE_LOADING)
            {
                mState = STATE_OUT;

                if (mAvailableAd) {
                    if (mWantsBannerShown)
                        presentBanner();
                } else {
                    destroyBanner(true);
                }
            }
        }

        /**
         * Clearing mAvailableAd marks the loaded ad as used, so showing again after a hide needs a
         * new load.
         */
        private void presentBanner() {
            mState = STATE_SHOWING;
            ADFBannerAdView.setBannerPosition(mShowAtTop);
            ADFBannerAdView.showBannerView();
            mAvailableAd = false;
        }

        /**
         * Moves to LOADING even when a load is already running, so that load's completion goes
         * through onAdLoadingStopped. A new loadBanner is issued only when nothing is loading and
         * no ad is waiting.
         */
        private void requestBanner() {
            mState = STATE_LOADING;
            MyLog("AdFramework-IronSource:Banner:requestBanner");
            if (!mAdLoading) {
                MyLog("AdFramework-IronSource:Banner:requestBanner:not loading");
                if (!mAvailableAd) {
                    mAdLoading = true;

                    MyLog("AdFramework-IronSource:Banner:requestBanner:loadBanner");
                    IronSource.loadBanner(mBannerAdView);
                } else if (mWantsBannerShown) {
                    presentBanner();
                }
            }
        }

        /**
         * While SHOWING, only the position changes. While LOADING, it just records the wish and
         * the pending load presents the banner. From OUT, it presents a waiting ad or starts a
         * load.
         */
        void showBanner(boolean atTop) {
            mWantsBannerShown = true;
            if (mState == STATE_SHOWING) {
                if (mShowAtTop != atTop) {
                    ADFBannerAdView.setBannerPosition(atTop);
                    mShowAtTop = atTop;
                }
            }

            if (mState == STATE_OUT) {
                mShowAtTop = atTop;

                if (mAvailableAd) {
                    presentBanner();
                } else {
                    requestBanner();
                }
            }
        }

        /**
         * Preloads without showing, and only when no load is running, no ad is waiting and nothing
         * is on screen.
         */
        void cacheBanner() {
            if (!mAdLoading && !mAvailableAd && mState != STATE_SHOWING) {
                requestBanner();
            }
        }

        /**
         * Clears the wish before destroying, so a load that is still running won't present the
         * banner.
         */
        void hideBanner() {
            mWantsBannerShown = false;
            destroyBanner(false);
        }

        void onBannerAdShowing(boolean showing, boolean atTop, int height) {
            MyLog("AdFramework-IronSource:Banner:onBannerAdShowing:" + (showing?"Yes":"No") + " with height:" + height);
            mController.bannerAdShowing(showing, atTop, height);
        }

        /**
         * Runs only while SHOWING and with a nonzero height. It sizes the container to the largest
         * banner-shaped group inside it and falls back to the reported bounds. Example: bounds
         * 1080 px wide and 150 px high with no matching group give 1080x150. The resulting height
         * is reported to the controller.
         */
        @Override
        public void onLayoutChange(final View view, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            final int h = bottom - top;
            if (h > 0) {
                if (mState == STATE_SHOWING) {
                    mCalculatedHeight = 0;
                    mCalculatedWidth = 0;

                    MyLog("AdFramework-IronSource:Banner:Reported Height:" + h);
                    if (FindProperSize((ViewGroup) view)) {
                        MyLog("AdFramework-IronSource:Banner:Recalculated Height:" + mCalculatedHeight);
                    } else {
                        mCalculatedWidth = right - left;
                        mCalculatedHeight = h;
                    }

                    LinearLayout.LayoutParams linLayout = new LinearLayout.LayoutParams(mCalculatedWidth, mCalculatedHeight);
                    linLayout.gravity = Gravity.CENTER_HORIZONTAL;
                    view.setLayoutParams(linLayout);
                    onBannerAdShowing(true, mShowAtTop, mCalculatedHeight);
                }
            }
        }
    }

    final MyBannerDelegate mBannerDelegate = new MyBannerDelegate();

    /**
     * Passes the ad network name and instance id from adInfo along with the type, event and error
     * code.
     */
    void ReportAdInfo(AdInfo adInfo, int adType, int info, int error) {
        mController.SetHaveAdInfo(adType, info, adInfo.getAdNetwork(), adInfo.getInstanceId(), error);
    }

    /**
     * Not part of AdNetworkBridge; it is package-private, like showBanner and hideBanner.
     */
    void cacheBanner() {
        mBannerDelegate.cacheBanner();
    }

    @Override
    public void cacheOfferWall() {

    }

    @Override
    public void cacheInterstitial() {
        // Starts an interstitial load, which also clears any pending launch response.
        mInterstitialDelegate.requestInterstitial();
    }

    @Override
    public void cacheRewardedVideo() {
        // Only queries availability and does not start a load.
        mRewardedVideoDelegate.requestAvailability();
    }

    @Override
    public void launchRewardedVideoWithCurrency(String playerName, String currency, String placement) {
        mRewardedVideoDelegate.launchRewardedVideoWithCurrency(playerName,currency,placement);
    }

    void showBanner(boolean atTop) {
        mBannerDelegate.showBanner(atTop);
    }

    void hideBanner() {
        mBannerDelegate.hideBanner();
    }

    @Override
    public void showOfferWall(String playerName) {

    }

    @Override
    public void launchInterstitial(String playerName, String placement) {
        mInterstitialDelegate.launchInterstitial(playerName, placement);
    }

    @Override
    public boolean hasInterstitial() {
        return mInterstitialDelegate.hasInterstitial();
    }

    @Override
    public void playBillingResolution(int responseCode) {

    }

    @Override
    public void otherBillingResolution(int responseCode) {

    }

    @Override
    public void checkVirtualCurrencyClient(String playerName) {

    }

    @Override
    public boolean canShowRewardedVideo(String placement) {
        // True when the SDK does not report the named rewarded placement as capped.
        return !IronSource.isRewardedVideoPlacementCapped(placement);
    }

    @Override
    public boolean canShowInterstitial(String placement) {
        // True when the SDK does not report the named interstitial placement as capped.
        return !IronSource.isInterstitialPlacementCapped(placement);
    }
}
