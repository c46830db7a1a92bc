// Stand-in for the Marmalade loader's API: the running LoaderActivity, and a trace that logs.
package com.ideaworks3d.marmalade;

import android.util.Log;

public class LoaderAPI {
    static LoaderActivity activity;

    /** The loader activity once it is created, null before. */
    public static LoaderActivity getActivity() {
        return activity;
    }

    public static void trace(String message) {
        Log.i("Marmalade", message);
    }
}
