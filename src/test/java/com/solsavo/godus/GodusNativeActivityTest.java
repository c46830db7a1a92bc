/*
 * Launches GodusNativeActivity through Native's helpers and checks the window flags, the JNI
 * activity, the tracker configuration, freeze reporting and the network polling while paused.
 * Calls that reach the native side are read back as messages logged under the "GodusNative" tag.
 * Those messages pile up over a test, so the polling checks compare counts before and after a
 * wait.
 */
package com.solsavo.godus;

import static android.view.WindowManager.LayoutParams.*;
import static com.solsavo.godus.Native.*;
import static org.junit.Assert.*;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.github.anrwatchdog.ANRError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ironsource.mediationsdk.IronSource;
import com.kochava.base.Tracker;
import com.safejni.SafeJNI;
import com.solsavo.godus.wrapper.GodusJNIWrapper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Launch and lifecycle. */
@RunWith(RobolectricTestRunner.class)
public class GodusNativeActivityTest {
	/**
	 * The native call logged for each network poll made while the activity is paused.
	 */
	private static final String POLL = "onRunNetworkServices";

	@Test
	public void launchSetsUpWindowNativeSideTrackerAndLayout() {
		// Kept to prove that the launch builds a new wrapper instead of reusing this one.
		GodusJNIWrapper before = wrapper();
		// Cleared so that the assertions below can only see a configuration made by this launch.
		Tracker.configuration = null;
		GodusNativeActivity activity = launch();
		android.view.WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		assertEquals(LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, lp.layoutInDisplayCutoutMode);
		int flags = FLAG_LAYOUT_IN_SCREEN | FLAG_LAYOUT_NO_LIMITS;
		assertEquals(flags, lp.flags & flags);
		assertSame(activity, SafeJNI.INSTANCE.getActivity());
		// A launch makes exactly these two native calls: created, then marked as running.
		assertEquals(List.of("onActivityCreated", "onStateChanged true"), calls());
		assertNotNull(wrapper());
		assertNotSame(before, wrapper());
		assertEquals("YOUR_KOCHAVA_APP_GUID", Tracker.configuration.appGuid);
		assertSame(activity.getApplicationContext(), Tracker.configuration.context);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildCount() == 1 && content.getChildAt(0) instanceof LinearLayout);
	}

	@Test
	public void freezeGoesToCrashlyticsAsNonFatal() throws Exception {
		launch();
		List<Throwable> recorded = FirebaseCrashlytics.getInstance().exceptions;
		// Only exceptions recorded after this point count, so earlier entries cannot satisfy the
		// check.
		int before = recorded.size();
		// the main looper is not run: the watchdog's tick goes unanswered
		for (long end = System.currentTimeMillis() + 12_000; System.currentTimeMillis() < end; Thread.sleep(100))
			if (recorded.subList(before, recorded.size()).stream().anyMatch(t -> t instanceof ANRError)) return;
		fail("no ANRError reached Crashlytics");
	}

	@Test
	public void pausePollsNativeNetworkEverySecondUntilResume() throws Exception {
		ActivityController<GodusNativeActivity> controller = start();
		controller.pause();
		wrapper().onPause(); // a second pause must not start a second timer
		// Pausing also pauses IronSource and reports the stopped state (false) to the native side.
		assertTrue(IronSource.paused);
		assertEquals("onStateChanged false", calls().get(calls().size() - 1));
		// 1.5 s at one poll per second allows exactly one poll.
		Thread.sleep(1500);
		assertEquals(1, count(POLL));
		controller.resume();
		assertFalse(IronSource.paused);
		assertEquals("onStateChanged true", calls().get(calls().size() - 1));
		int polls = count(POLL);
		// 1.3 s is longer than one period, so an unchanged count shows that resume stopped the
		// timer.
		Thread.sleep(1300);
		assertEquals(polls, count(POLL));
	}

	@Test
	public void destroyWhilePausedStopsPolling() throws Exception {
		start().pause().stop().destroy();
		// Destroying while paused must cancel the timer before its first one-second tick, so no
		// poll ever runs.
		Thread.sleep(1300);
		assertEquals(0, count(POLL));
	}

	@Test
	public void backGoesToNativeAndDoesNotFinish() {
		GodusNativeActivity activity = launch();
		// Back is passed to the native side once, and the activity does not finish.
		activity.onBackPressed();
		assertEquals(1, count("onBackPressed"));
		assertFalse(activity.isFinishing());
	}
}
