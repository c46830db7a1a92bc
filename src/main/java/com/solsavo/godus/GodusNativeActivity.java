/*
 * Hosts the native game activity and forwards its Android lifecycle events, in a fixed order, to
 * three receivers: the SafeJNI singleton, the IronSource SDK and the GodusJNIWrapper singleton.
 * onCreate sets up the window, registers this activity with SafeJNI, notifies native code and
 * starts a watchdog that reports main-thread stalls through the wrapper. Pause and resume also
 * send a focus flag to the wrapper, false on pause and true on resume.
 */
package com.solsavo.godus;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.diligentengine.android.common.NativeActivityBase;
import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;
import com.ironsource.mediationsdk.IronSource;
import com.kochava.base.Tracker;
import com.solsavo.godus.wrapper.GodusJNIWrapper;
import com.safejni.SafeJNI;

public class GodusNativeActivity extends NativeActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The cutout and full-screen flags exist only from API 28. They are set before
		// super.onCreate so the window is configured before the base activity's own setup runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN |
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

		super.onCreate(savedInstanceState);

		// This must come before anything that calls SafeJNI.INSTANCE.getActivity(), such as the
		// GodusAds methods.
		SafeJNI.INSTANCE.setActivity(this);

		onActivityCreated();

		// Initialize ANRWatchDog
		ANRWatchDog anr = new ANRWatchDog();
		// Only a stalled main thread is reported, not the stacks of other threads.
		anr.setReportMainThreadOnly();
		anr.setANRListener(new ANRWatchDog.ANRListener() {
			@Override
			public void onAppNotResponding(ANRError allTheErrors) {
				// A detected hang is sent as a non-fatal exception, and the app keeps running.
				GodusJNIWrapper.getInstance().CrashlyticsSendNonFatalException(allTheErrors);
			}
		});
		anr.start();

		Tracker.configure(new Tracker.Configuration(getApplicationContext())
				.setAppGuid("YOUR_KOCHAVA_APP_GUID")
		);

		GodusJNIWrapper.getInstance().onCreate(savedInstanceState);
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		GodusJNIWrapper.getInstance().onAttachedToWindow();
	}

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result reaches both SafeJNI and the wrapper, whatever its request code.
		SafeJNI.INSTANCE.onActivityResult(requestCode, resultCode, data);
		GodusJNIWrapper.getInstance().onSignInActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause () {
		super.onPause();
		SafeJNI.INSTANCE.onPause();
		IronSource.onPause(this);
		GodusJNIWrapper.getInstance().onPause();
		CallStateChangedWrapper(false);
	}
	@Override
	protected void onResume () {
		super.onResume();
		SafeJNI.INSTANCE.onResume();
		IronSource.onResume(this);
		GodusJNIWrapper.getInstance().onResume();
		CallStateChangedWrapper(true);
	}
	@Override
	public void onDestroy() {
		// Native-side teardown runs before super.onDestroy, the reverse of the order in onCreate.
		SafeJNI.INSTANCE.onDestroy();
		GodusJNIWrapper.getInstance().onDestroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so the default back action does not run and the wrapper decides
		// what back does.
		GodusJNIWrapper.getInstance().onBackPressedWrapper();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		GodusJNIWrapper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	void CallStateChangedWrapper(final boolean focused){
		GodusJNIWrapper.getInstance().onStateChangedWrapper(focused);
	}

	/**
	 * Implemented in the native library. It is called once per onCreate, after SafeJNI has the
	 * activity.
	 */
	private native void onActivityCreated();
}
