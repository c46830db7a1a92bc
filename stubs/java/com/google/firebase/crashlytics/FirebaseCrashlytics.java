// Stand-in for Firebase Crashlytics: records the user id, keys, non-fatal exceptions and log lines,
// and logs each of them.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public volatile String userId;
    public final Map<String, String> keys = new ConcurrentHashMap<>();
    public final List<Throwable> exceptions = new CopyOnWriteArrayList<>();
    public final List<String> logs = new CopyOnWriteArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String id) {
        userId = id;
        Log.i(TAG, "user id " + id);
    }

    public void setCustomKey(String key, String value) {
        keys.put(key, value);
        Log.i(TAG, "key " + key + " = " + value);
    }

    /**
     * Non-fatal exceptions stay in the list and the log here, whereas real Crashlytics sends them
     * with its next report.
     */
    public void recordException(Throwable throwable) {
        exceptions.add(throwable);
        Log.w(TAG, "non-fatal exception", throwable);
    }

    public void log(String message) {
        logs.add(message);
        Log.i(TAG, message);
    }
}
