/*
 * Forwards each Chartboost delegate callback it overrides to one responder object given at
 * creation, passing every argument through unchanged and returning the responder's answer for the
 * boolean queries. Instances come only from the static wrap factory, because the constructor is
 * private. No override checks the responder for null, so release must come only after the SDK has
 * stopped calling this delegate, or the next callback throws a NullPointerException.
 */
package com.welletec.android.modules;

import android.support.annotation.Keep;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.chartboost.sdk.c_2;

@Keep
public class ChartboostDelegateJoin extends ChartboostDelegate {
    /**
     * Target of every forwarded callback; set once at construction and cleared only by release.
     */
    private c_2 mResponder;

    /**
     * Stores the responder as given without a null check, so wrapping null makes the first
     * callback throw.
     */
    @Keep
    public static ChartboostDelegateJoin wrap(c_2 inResponder) {
        return new ChartboostDelegateJoin(inResponder);
    }

    private ChartboostDelegateJoin(c_2 inResponder) {
        mResponder = inResponder;
    }

    /**
     * Drops the reference to the responder; this delegate is unusable afterwards.
     */
    public void release() {
        mResponder = null;
    }

    /**
     * The answer for each location comes entirely from the responder, with no default of its own.
     */
    @Override
    public boolean shouldRequestInterstitial(String location) {
        return mResponder.shouldRequestInterstitial(location);
    }

    @Override
    public boolean shouldDisplayInterstitial(String location) {
        return mResponder.shouldDisplayInterstitial(location);
    }

    @Override
    public void didCacheInterstitial(String location) {
        mResponder.didCacheInterstitial(location);
    }

    /**
     * The impression error object is handed on as is, so the responder sees the same enum value
     * the SDK reported.
     */
    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        mResponder.didFailToLoadInterstitial(location, error);
    }

    @Override
    public void didDismissInterstitial(String location) {
        mResponder.didDismissInterstitial(location);
    }

    @Override
    public void didCloseInterstitial(String location) {
        mResponder.didCloseInterstitial(location);
    }

    @Override
    public void didClickInterstitial(String location) {
        mResponder.didClickInterstitial(location);
    }

    @Override
    public void didDisplayInterstitial(String location) {
        mResponder.didDisplayInterstitial(location);
    }

    @Override
    public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
        mResponder.didFailToLoadMoreApps(location, error);
    }

    /**
     * Click failures carry a click error type rather than an impression error, and are forwarded
     * the same way.
     */
    @Override
    public void didFailToRecordClick(String location, CBError.CBClickError error) {
        mResponder.didFailToRecordClick(location, error);
    }

    @Override
    public boolean shouldDisplayRewardedVideo(String location) { return mResponder.shouldDisplayRewardedVideo(location); }

    @Override
    public void didCacheRewardedVideo(String location) {
        mResponder.didCacheRewardedVideo(location);
    }

    @Override
    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
        mResponder.didFailToLoadRewardedVideo(location, error);
    }

    @Override
    public void didDismissRewardedVideo(String location) { mResponder.didDismissRewardedVideo(location); }

    @Override
    public void didCloseRewardedVideo(String location) { mResponder.didCloseRewardedVideo(location); }

    @Override
    public void didClickRewardedVideo(String location) { mResponder.didClickRewardedVideo(location); }

    /**
     * The reward amount reaches the responder unchanged, with no range check here.
     */
    @Override
    public void didCompleteRewardedVideo(String location, int reward) { mResponder.didCompleteRewardedVideo(location, reward); }

    @Override
    public void didDisplayRewardedVideo(String location) {
        mResponder.didDisplayRewardedVideo(location);
    }

    @Override
    public void willDisplayVideo(String location) { mResponder.willDisplayVideo(location); }

    @Override
    public void didCacheInPlay(String location) { mResponder.didCacheInPlay(location); }

    @Override
    public void didFailToLoadInPlay(String location, CBError.CBImpressionError error) { mResponder.didFailToLoadInPlay(location, error); }

    /**
     * The one callback without a location argument.
     */
    @Override
    public void didInitialize() { mResponder.didInitialize(); }
}
