// Stand-in for SafeJNI: holds the activity that native code reaches; its lifecycle calls only log.
package com.safejni;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public final class SafeJNI {
    public static final SafeJNI INSTANCE = new SafeJNI();

    private static final String TAG = "SafeJNI";
    private Activity activity;

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "onActivityResult " + requestCode + " " + resultCode);
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }
}
