package com.solsavo.godus;

import com.solsavo.godus.wrapper.GodusJNIWrapper;

import java.util.*;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Test helper: starts the game as Android does and reads what reached the native stand-in. */
public final class Native {
	public static ActivityController<GodusNativeActivity> start() {
		return Robolectric.buildActivity(GodusNativeActivity.class).setup();
	}

	public static GodusNativeActivity launch() {
		return start().get();
	}

	public static GodusJNIWrapper wrapper() {
		return GodusJNIWrapper.getInstance();
	}

	/** The native calls so far ("name args"). */
	public static List<String> calls() {
		List<String> calls = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GodusNative")) calls.add(item.msg);
		return calls;
	}

	public static int count(String call) {
		return Collections.frequency(calls(), call);
	}

	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** For posts from a new thread: let it run, then idle. */
	public static void settle() throws InterruptedException {
		Thread.sleep(200);
		idle();
	}
}
