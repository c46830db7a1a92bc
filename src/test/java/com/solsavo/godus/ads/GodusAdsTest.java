/*
 * Drives GodusAds under Robolectric the way the game's native code does, then checks what reaches
 * the IronSource and Facebook settings classes and which native callbacks fire. Each test first
 * launches the activity, then calls init, then sets the app key. The rewarded-video listener that
 * the last test drives by hand is read from IronSource after that setup.
 */
package com.solsavo.godus.ads;

import static com.solsavo.godus.Native.*;
import static org.junit.Assert.*;

import com.facebook.ads.AdSettings;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.List;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Rewarded video ads, called as the native code calls them. */
@RunWith(RobolectricTestRunner.class)
public class GodusAdsTest {
	/**
	 * JUnit builds a new test instance for each test method, so every test gets its own GodusAds.
	 */
	private final GodusAds ads = new GodusAds();

	@Before
	public void setUp() {
		launch();
		ads.init();
		ads.setupIronSourceAppKey("app-key-1");
	}

	@Test
	public void showWithNoAdReachesShowFailed() {
		// Runs the main looper so that work posted during setup has finished before the key is
		// read.
		idle();
		assertEquals("app-key-1", IronSource.appKey);
		ads.showIronSourceRewardVideoAd("Home_Screen");
		idle();
		// With no ad loaded, one show request ends in exactly one show-failed callback.
		assertEquals(1, count("VideoAdShowFailedCallback"));
	}

	@Test
	public void consentSetsDoNotSellAndFacebookLdu() {
		AdSettings.dataProcessingOptions = null;
		ads.setIronSourceConsent(false, false);
		assertEquals(false, IronSource.consent);
		// do_not_sell is the inverse of consent, written as text: consent false gives "true".
		assertEquals("true", IronSource.metaData.get("do_not_sell"));
		assertNull(AdSettings.dataProcessingOptions); // not child-directed: Facebook untouched
		ads.setIronSourceConsent(false, true);
		assertArrayEquals(new String[] {"LDU"}, AdSettings.dataProcessingOptions);
		ads.setIronSourceConsent(true, true);
		assertEquals(true, IronSource.consent);
		assertEquals("false", IronSource.metaData.get("do_not_sell"));
		// Consent with the second flag set replaces LDU with an empty options array.
		assertArrayEquals(new String[0], AdSettings.dataProcessingOptions);
	}

	@Test
	public void eachListenerEventReachesItsNativeCallback() {
		RewardedVideoListener listener = IronSource.listener;
		// Availability starts false. After a single change event it is reported for any placement
		// name, "Other" included.
		assertFalse(ads.isIronSourceVideoRewardAvailable("Home_Screen"));
		listener.onRewardedVideoAvailabilityChanged(true);
		assertTrue(ads.isIronSourceVideoRewardAvailable("Other"));
		// Clearing the log leaves only the seven events below in calls().
		ShadowLog.clear();
		listener.onRewardedVideoAdOpened();
		listener.onRewardedVideoAdStarted();
		listener.onRewardedVideoAdEnded();
		listener.onRewardedVideoAdRewarded(new Placement());
		listener.onRewardedVideoAdClicked(new Placement());
		listener.onRewardedVideoAdClosed();
		listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
		assertEquals(List.of("VideoAdOpenedCallback", "VideoAdStartedCallback", "VideoAdEndedCallback", "VideoAdRewardedCallback",
				"VideoAdClickedCallback", "VideoAdClosedCallback", "VideoAdShowFailedCallback"), calls());
	}
}
