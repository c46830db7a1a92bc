// Stand-in for the IronSource mediation SDK: records the listener, app key, consent, metadata and
// pause state. It has no ad to show, so a show reports onRewardedVideoAdShowFailed.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class IronSource {
    private static final String TAG = "IronSource";

    public static RewardedVideoListener listener;
    public static String appKey;
    public static Boolean consent;
    public static final Map<String, String> metaData = new HashMap<>();
    public static boolean paused;
    private static String advertiserId;

    public static void setRewardedVideoListener(RewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void init(Activity activity, String key) {
        appKey = key;
        Log.i(TAG, "init " + key);
    }

    /** Made once per process. */
    public static synchronized String getAdvertiserId(Activity activity) {
        if (advertiserId == null) {
            // A random UUID for each process stands in for the device's advertising id that the
            // real SDK returns.
            advertiserId = UUID.randomUUID().toString();
        }
        return advertiserId;
    }

    public static void setConsent(boolean given) {
        consent = given;
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void showRewardedVideo(String placementName) {
        Log.i(TAG, "showRewardedVideo " + placementName + ": no ad to show");
        if (listener != null) {
            // Every show fails here, whereas the real SDK plays an ad it has loaded.
            listener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
        }
    }

    public static void onPause(Activity activity) {
        paused = true;
    }

    public static void onResume(Activity activity) {
        paused = false;
    }
}
