// Stand-in for the Kochava tracker: records its configuration.
package com.kochava.base;

import android.content.Context;
import android.util.Log;

public final class Tracker {
    public static Configuration configuration;

    /**
     * The configuration is only stored and logged here, whereas the real tracker starts tracking
     * and sending events.
     */
    public static void configure(Configuration config) {
        configuration = config;
        Log.i("Tracker", "configured, app guid " + config.appGuid);
    }

    public static final class Configuration {
        public final Context context;
        public String appGuid;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String guid) {
            appGuid = guid;
            return this;
        }
    }
}
