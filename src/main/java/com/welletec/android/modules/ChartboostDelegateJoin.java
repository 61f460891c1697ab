package com.welletec.android.modules;

import android.support.annotation.Keep;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.chartboost.sdk.c_2;

/**
 * Every callback is passed unchanged to the responder given to wrap. Instances come only from
 * wrap, because the constructor is private.
 */
@Keep
public class ChartboostDelegateJoin extends ChartboostDelegate {
    private c_2 mResponder;

    @Keep
    public static ChartboostDelegateJoin wrap(c_2 inResponder) {
        return new ChartboostDelegateJoin(inResponder);
    }

    private ChartboostDelegateJoin(c_2 inResponder) {
        mResponder = inResponder;
    }

    /**
     * No forwarding method checks the responder. After release, any further callback throws
     * NullPointerException, so call this only once no more callbacks can arrive.
     */
    public void release() {
        mResponder = null;
    }

    @Override
    public boolean shouldRequestInterstitial(String arg0) {
        return mResponder.shouldRequestInterstitial(arg0);
    }

    @Override
    public boolean shouldDisplayInterstitial(String arg0) {
        return mResponder.shouldDisplayInterstitial(arg0);
    }

    @Override
    public void didCacheInterstitial(String arg0) {
        mResponder.didCacheInterstitial(arg0);
    }

    @Override
    public void didFailToLoadInterstitial(String arg0, CBError.CBImpressionError arg1) {
        mResponder.didFailToLoadInterstitial(arg0, arg1);
    }

    @Override
    public void didDismissInterstitial(String arg0) {
        mResponder.didDismissInterstitial(arg0);
    }

    @Override
    public void didCloseInterstitial(String arg0) {
        mResponder.didCloseInterstitial(arg0);
    }

    @Override
    public void didClickInterstitial(String arg0) {
        mResponder.didClickInterstitial(arg0);
    }

    @Override
    public void didDisplayInterstitial(String arg0) {
        mResponder.didDisplayInterstitial(arg0);
    }

    @Override
    public void didFailToLoadMoreApps(String arg0, CBError.CBImpressionError arg1) {
        mResponder.didFailToLoadMoreApps(arg0, arg1);
    }

    @Override
    public void didFailToRecordClick(String arg0, CBError.CBClickError arg1) {
        mResponder.didFailToRecordClick(arg0, arg1);
    }

    @Override
    public boolean shouldDisplayRewardedVideo(String arg0) { return mResponder.shouldDisplayRewardedVideo(arg0); }

    @Override
    public void didCacheRewardedVideo(String arg0) {
        mResponder.didCacheRewardedVideo(arg0);
    }

    @Override
    public void didFailToLoadRewardedVideo(String arg0, CBError.CBImpressionError arg1) {
        mResponder.didFailToLoadRewardedVideo(arg0, arg1);
    }

    @Override
    public void didDismissRewardedVideo(String arg0) { mResponder.didDismissRewardedVideo(arg0); }

    @Override
    public void didCloseRewardedVideo(String arg0) { mResponder.didCloseRewardedVideo(arg0); }

    @Override
    public void didClickRewardedVideo(String arg0) { mResponder.didClickRewardedVideo(arg0); }

    /**
     * The int argument is passed through as given, with no range check.
     */
    @Override
    public void didCompleteRewardedVideo(String arg0, int arg1) { mResponder.didCompleteRewardedVideo(arg0, arg1); }

    @Override
    public void didDisplayRewardedVideo(String arg0) {
        mResponder.didDisplayRewardedVideo(arg0);
    }

    @Override
    public void willDisplayVideo(String arg0) { mResponder.willDisplayVideo(arg0); }

    @Override
    public void didCacheInPlay(String arg0) { mResponder.didCacheInPlay(arg0); }

    @Override
    public void didFailToLoadInPlay(String arg0, CBError.CBImpressionError arg1) { mResponder.didFailToLoadInPlay(arg0, arg1); }

    /**
     * Forwarded like every other callback. It fails after release in the same way.
     */
    @Override
    public void didInitialize() { mResponder.didInitialize(); }
}
