// Stand-in for IronSource's integration check: logs what the SDK stand-in was given.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

import com.ironsource.mediationsdk.IronSource;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        Log.i("IntegrationHelper", "app key " + IronSource.appKey
                + (IronSource.listener != null ? ", rewarded video listener set" : ", no rewarded video listener"));
    }
}
