/*
 * Launches the activity class named by the "activity" system property, or a default class, and
 * lets its main looper run for a while. It then prints the visible view tree, any dialog still
 * showing, the latest toast, every activity started and whether the activity is finishing. Log
 * output goes to stdout, so the launch can be watched as it runs.
 */
package com.ralnevan.ww.a1912.Godus_Android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Not a test: starts the activity named by -Dactivity as Android would, with the log on stdout,
 * and prints what its window shows and what it started.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        // Makes every android.util.Log call print to stdout as it happens.
        ShadowLog.stream = System.out;
        // The device's external storage has this machine's free space.
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // Registers the host's total and usable space as counts of ShadowStatFs.BLOCK_SIZE blocks,
        // so free-space checks in the activity see real figures.
        int free = (int) (storage.getUsableSpace() / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(storage, (int) (storage.getTotalSpace() / ShadowStatFs.BLOCK_SIZE), free, free);

        String name = System.getProperty("activity", "com.solsavo.godus.GodusNativeActivity");
        // asSubclass makes a class name that is not an Activity fail with ClassCastException
        // before anything is launched.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class))
                .create().start().resume().visible().get();
        // Each of the 35 rounds sleeps 100 ms for real and then advances the looper by one second.
        // That gives posts from other threads time to land, and covers about 35 s of looper time
        // in 3.5 s of wall time.
        for (int second = 0; second < 35; second++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }

        System.out.println("--- window of " + name);
        print(activity.getWindow().getDecorView(), "");
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
            print(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "dialog ");
        if (ShadowToast.getLatestToast() != null)
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity removes each intent as it returns it, so the loop stops once all
        // of them have been printed.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; )
            System.out.println("started: " + started);
        System.out.println("finishing: " + activity.isFinishing());
    }

    private static void print(View view, String indent) {
        // A view that is hidden or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // The resource entry name makes the id readable, and views with NO_ID get no id part.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}
