/*
 * Wraps the IronSource rewarded-video SDK and passes each ad event to native code.
 * setupIronSourceAppKey must run first: it registers this object as the listener and starts the
 * SDK on the UI thread of the activity held by SafeJNI. The availability callback caches a flag
 * that isIronSourceVideoRewardAvailable returns, and every other event calls a matching native
 * method.
 */
package com.solsavo.godus.ads;

import android.app.Activity;

import com.facebook.ads.AdSettings;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.safejni.SafeJNI;

public class GodusAds implements RewardedVideoListener {

	/**
	 * Set only by onRewardedVideoAvailabilityChanged and false until the SDK first reports.
	 */
	boolean isVideoRewardAvailable = false;
	public boolean init() {
		return true;
	}

	public void setupIronSourceAppKey(final String appKey) {
		// The listener is registered before init, so events that follow init reach this object.
		IronSource.setRewardedVideoListener(this);
		final Activity activity = SafeJNI.INSTANCE.getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IronSource.init(activity, appKey);
			}
		});

	}

	public void validateIronSourceIntegraion() {
		IntegrationHelper.validateIntegration(SafeJNI.INSTANCE.getActivity());
	}

	public String getIronSourceID(){
		return IronSource.getAdvertiserId(SafeJNI.INSTANCE.getActivity());
	}

	public boolean isIronSourceVideoRewardAvailable(String placementName) {
		// placementName is ignored, and one cached flag answers for every placement.
		return isVideoRewardAvailable;
	}

	public void setIronSourceConsent(boolean consent, boolean isChildDirected) {
		IronSource.setConsent(consent);

		// The do_not_sell value is the inverse of consent, so consent true sends "false".
		if (consent)
		{
			IronSource.setMetaData("do_not_sell", "false");
		}
		else
		{
			IronSource.setMetaData("do_not_sell", "true");
		}

		// Facebook data-processing options change only for child-directed users. Child-directed
		// without consent sets the one-option list with country and state 0, and
		// non-child-directed calls leave them as they were.
		if ( isChildDirected )
		{
			if ( consent )
			{
				AdSettings.setDataProcessingOptions(new String[] {});
			}
			else
			{
				AdSettings.setDataProcessingOptions(new String[] { "LDU"}, 0, 0);
			}
		}
	}

	public void showIronSourceRewardVideoAd(final String placementName) {
		// Showing the ad is posted to the UI thread, so the call returns before the ad opens.
		SafeJNI.INSTANCE.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IronSource.showRewardedVideo(placementName);
			}
		});
	}

	@Override
	public void onRewardedVideoAdOpened() {
		VideoAdOpenedCallback();
	}

	@Override
	public void onRewardedVideoAdClosed() {
		VideoAdClosedCallback();
	}

	@Override
	public void onRewardedVideoAvailabilityChanged(boolean available) {
		// This event is stored, not forwarded to native code.
		isVideoRewardAvailable = available;
	}

	@Override
	public void onRewardedVideoAdStarted() {
		VideoAdStartedCallback();
	}

	@Override
	public void onRewardedVideoAdEnded() {
		VideoAdEndedCallback();
	}

	@Override
	public void onRewardedVideoAdRewarded(Placement placement) {
		// The placement is discarded, so native code learns only that a reward was earned.
		VideoAdRewardedCallback();
	}

	@Override
	public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
		// The error details are dropped, and native code gets only the failure signal.
		VideoAdShowFailedCallback();
	}

	@Override
	public void onRewardedVideoAdClicked(Placement placement) {
		VideoAdClickedCallback();
	}

	/**
	 * These are implemented in the native library and take no arguments.
	 */
	private native void VideoAdOpenedCallback();
	private native void VideoAdClosedCallback();
	private native void VideoAdStartedCallback();
	private native void VideoAdEndedCallback();
	private native void VideoAdRewardedCallback();
	private native void VideoAdShowFailedCallback();
	private native void VideoAdClickedCallback();
}
