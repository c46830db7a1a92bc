/*
 * Calls GodusJNIWrapper's methods the way the game's native code does, then checks their effects
 * under Robolectric: views added to the activity, dialogs and popup windows, started intents,
 * alarms, permission requests, and the native callbacks counted through Native's helpers. Each
 * test launches a fresh GodusNativeActivity and takes the wrapper from wrapper(). It also signs
 * out, because the stub's signed-in account is static and would otherwise carry over from one test
 * to the next. Many wrapper calls post their work to the main thread, so tests idle or settle
 * before looking at results. The default locale is put back after each test because several tests
 * change it.
 */
package com.solsavo.godus.wrapper;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static com.solsavo.godus.Native.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.*;
import android.content.*;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.Games;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solsavo.godus.GodusNativeActivity;

import java.io.File;
import java.security.Permission;
import java.util.*;
import java.util.concurrent.TimeUnit;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** The wrapper's methods, called as the game's native code calls them. */
@RunWith(RobolectricTestRunner.class)
public class GodusJNIWrapperTest {
	/**
	 * Restart intents must name this class.
	 */
	private static final String GAME = GodusNativeActivity.class.getName();
	/**
	 * Analytics call prefix. The suffixes seen here are request, declined, declined-never-ask and
	 * granted.
	 */
	private static final String EVENT = "sendLoadingAnalyticsEvent external-storage-permissions-";
	/**
	 * Read when the test instance is built, before any test changes it, and restored in
	 * restoreLocale.
	 */
	private final Locale locale = Locale.getDefault();
	private GodusNativeActivity activity;
	private GodusJNIWrapper w;

	@Before
	public void setUp() {
		activity = launch();
		w = wrapper();
		GoogleSignIn.getClient(activity, null).signOut(); // no account left from another test
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/**
	 * Child 0 is the game's layout and child 1, when present, is the keyboard's text field.
	 */
	private ViewGroup content() {
		return activity.findViewById(android.R.id.content);
	}

	/**
	 * Gives null when no dialog has been shown, which the ignored-result check in
	 * cancelledSignInShowsLocalizedError relies on.
	 */
	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void typedTextReachesNativeAsKeyEvents() {
		w.ShowKeyboard();
		// The second call adds no second field; the child count of 2 below proves it.
		w.ShowKeyboard();
		idle();
		assertEquals(2, content().getChildCount()); // one text field over the game's layout
		EditText field = (EditText) content().getChildAt(1);
		// Clears the log so that only the key events from the typing below are counted.
		ShadowLog.clear();
		field.getText().append("cat");
		field.getText().delete(2, 3); // backspace
		field.getText().append("t");
		field.getText().replace(2, 3, "r"); // "cat" -> "car" before the cursor
		w.SetEditTextSelection(1);
		w.SetEditTextSelection(9); // past the text: ignored
		idle();
		field.getText().insert(1, "h"); // in the middle: "char"
		field.getText().delete(2, 3); // delete after the cursor: "chr"
		field.getText().replace(2, 3, "x"); // changed after the cursor
		w.SetEditTextString("hello");
		idle();
		assertEquals("hello", field.getText().toString());
		w.SetEditTextSelection(5);
		w.SetEditTextString("hi"); // shorter than where the cursor stood
		idle();
		// The stored cursor of 5 is clamped to the new text's length of 2.
		assertEquals(2, field.getSelectionStart());
		w.CloseKeyboard();
		w.CloseKeyboard();
		idle();
		// Trace in ASCII codes: "cat" gives 99 97 116. The backspace gives 8, "t" gives 116, and
		// the replace before the cursor gives 8 then 114 ('r'). The inserted "h" gives 104.
		// Deleting after the cursor gives 127, and the replace after it gives 127 then 120.
		// SetEditTextString adds nothing, and the two closes give a single 10.
		assertEquals("[99, 97, 116, 8, 116, 8, 114, 104, 127, 127, 120, 10]", calls().toString().replace("onKeyboardKeyUp ", ""));
		assertEquals(1, content().getChildCount());
		w.ShowKeyboard(); // shows again; the IME's "done" ends the input too
		idle();
		((EditText) content().getChildAt(1)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		// One 10 came from the earlier CloseKeyboard and one from "done".
		assertEquals(2, count("onKeyboardKeyUp 10"));
		assertEquals(1, content().getChildCount());
		w.ShowKeyboard(); // closed before the keyboard is asked for
		w.CloseKeyboard();
		// Runs 200 ms of looper time so that delayed work from ShowKeyboard has run, and the
		// closed field must still be absent.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(1, content().getChildCount());
	}

	@Test
	public void openUrlAndDirectories() {
		w.OpenUrl("https://example.com/news");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("https://example.com/news"), view.getData());
		assertEquals(activity.getFilesDir().getAbsolutePath(), w.GetFilesDir());
		assertEquals(activity.getCacheDir().getAbsolutePath(), w.GetCacheDir());
	}

	@Test
	public void dialogReportsThePressedButton() throws Exception {
		w.ShowSystemLoadingDialog("Loading");
		idle();
		// Returns -1 at once, before any button has been pressed, because the dialog is built on
		// the main thread later.
		assertEquals(-1, w.ShowDialog("Title", "One", "OK", null, null));
		settle();
		assertFalse(showing("Loading")); // the loading popup goes first
		AlertDialog one = dialog();
		// Only a positive label was given, so the negative button is hidden.
		assertEquals(View.GONE, one.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		one.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The positive button reports 0. Below, the neutral button, the third label, reports 2.
		assertEquals(0, w.GetDialogResult());

		w.ShowDialog("Title", "Three", "Yes", "No", "Later");
		settle();
		dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals(2, w.GetDialogResult());
		// The product is 1 only when each callback was sent exactly once.
		assertEquals(1, count("onDialogButtonClicked 0") * count("onDialogButtonClicked 2"));
	}

	@Test
	public void languageIdFromSystemLocale() {
		RuntimeEnvironment.setQualifiers("fr");
		// French maps to id 2. A language outside the list falls back to English, id 1.
		assertEquals(2, w.GetSystemLanguageId());
		RuntimeEnvironment.setQualifiers("pt"); // not listed: English
		assertEquals(1, w.GetSystemLanguageId());
	}

	@Test
	public void deviceAndMemoryInfo() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.totalMem = 3L << 30;
		shadowOf(activity.getSystemService(ActivityManager.class)).setMemoryInfo(info);
		// 3L << 30 is 3,221,225,472 bytes, above Integer.MAX_VALUE (2,147,483,647), so it is
		// clamped. The 1,048,576 bytes below fit and pass unchanged.
		assertEquals(Integer.MAX_VALUE, w.GetSystemTotalRAM()); // more than an int holds
		info.totalMem = 1 << 20;
		assertEquals(1 << 20, w.GetSystemTotalRAM());
		ShadowBuild.setManufacturer("Acme");
		ShadowBuild.setModel("ACME Phone 2");
		// The model already begins with the manufacturer, ignoring case ("ACME" vs "Acme"), so it
		// is returned as is. Otherwise the manufacturer is put in front.
		assertEquals("ACME Phone 2", w.GetDeviceId());
		ShadowBuild.setModel("Phone 2");
		assertEquals("Acme Phone 2", w.GetDeviceId());
		ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a", "x86_64"});
		// The first entry of the supported ABI list is the one returned.
		assertEquals("arm64-v8a", w.GetMostPreferredABI());
		assertTrue(w.IsDeviceIdiomPhone());
	}

	/** Exit throws, so the test goes on; all else is allowed. */
	static class ExitTrap extends SecurityManager {
		/**
		 * Stays null until an exit is attempted.
		 */
		Integer status;
		/**
		 * Allows every other check, so putting the previous manager back in the finally block
		 * still works.
		 */
		@Override public void checkPermission(Permission perm) {}
		@Override public void checkExit(int status) {
			this.status = status;
			// Throwing stops System.exit, so the JVM keeps running the tests.
			throw new SecurityException("exit");
		}
	}

	@Test
	public void restartsEndTheProcess() {
		SecurityManager previous = System.getSecurityManager();
		ExitTrap trap = new ExitTrap();
		System.setSecurityManager(trap);
		try {
			// DoRestart returns normally even though exit threw, while RestartApp below lets the
			// SecurityException out.
			w.DoRestart();
			assertEquals(Integer.valueOf(0), trap.status);
			// The restart is scheduled as an alarm whose PendingIntent targets the game activity.
			ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
			assertEquals(GAME, shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

			trap.status = null;
			assertThrows(SecurityException.class, w::RestartApp);
			assertEquals(Integer.valueOf(0), trap.status);
			// RestartApp starts the activity directly through the application instead of through
			// an alarm.
			assertEquals(GAME, shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());

			trap.status = null; // no launch activity: no exit
			// Without this activity there is no launch intent, so DoRestart neither schedules nor
			// exits.
			shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(activity, GodusNativeActivity.class));
			w.DoRestart();
			assertNull(trap.status);
		} finally {
			System.setSecurityManager(previous);
		}
	}

	/**
	 * Checks that the wrapper opened the sign-in action with request code 9001, and returns that
	 * intent so it can be answered.
	 */
	private Intent signInScreen() {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(GoogleSignInClient.ACTION_SIGN_IN, started.intent.getAction());
		assertEquals(9001, started.requestCode);
		return started.intent;
	}

	private void choose(String account) {
		// The stub GoogleSignInApi reads the chosen account from KEY_ACCOUNT_NAME and signs it in.
		shadowOf(activity).receiveResult(signInScreen(), Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
	}

	@Test
	public void signInWithChosenAccount() throws Exception {
		// Running the call on another thread shows that it returns while the sign-in is still
		// pending (1 below). The screen only opens once the main looper runs.
		Thread game = new Thread(w::signInSilently); // native calls from the game's thread
		game.start();
		game.join();
		assertEquals(1, w.LVL_isGettingUserID());
		idle(); // no last account: the sign-in screen opens
		assertEquals(1, w.LVL_isGettingUserID());
		choose("player-1");
		assertTrue(w.isSignedIn());
		assertEquals(0, w.LVL_isGettingUserID());
		// The stub account's id is the chosen name, so the user id equals "player-1".
		assertEquals("player-1", w.LVL_fillOutUserID());

		// The stub's static account survives the relaunch, so silent sign-in succeeds and no
		// screen is started.
		activity = launch(); // a later start reuses the account
		w = wrapper();
		w.signInSilently();
		idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertEquals("player-1", w.LVL_fillOutPlusID());
		w.signOut();
		assertFalse(w.isSignedIn());
		// After sign-out the id is the empty string, not null.
		assertEquals("", w.LVL_fillOutUserID());
	}

	@Test
	public void cancelledSignInShowsLocalizedError() throws Exception {
		Locale.setDefault(Locale.GERMANY);
		// Both the action and request code 7 differ from the wrapper's, so this result must
		// produce no dialog.
		activity.startActivityForResult(new Intent("other.SCREEN"), 7); // not the wrapper's: ignored
		shadowOf(activity).receiveResult(new Intent("other.SCREEN"), Activity.RESULT_CANCELED, null);
		settle();
		assertNull(dialog());

		w.startSignInIntent();
		idle();
		shadowOf(activity).receiveResult(signInScreen(), Activity.RESULT_CANCELED, null);
		settle();
		assertFalse(w.isSignedIn());
		assertEquals(0, w.LVL_isGettingUserID());
		// The message follows the default locale, set to German above.
		assertEquals("Bei der Anmeldung gab es ein Problem, bitte versuche es später erneut.", shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void achievementsReachTheRecordsOnlyWhenSignedIn() {
		// Games keeps its records in static maps shared across tests, so only the change in their
		// sizes is compared.
		int accounts = Games.unlocked.size() + Games.steps.size();
		w.UnlockAchievement("a1");
		w.UnlockIncrementalAchievement("a2", 2);
		w.ShowAchievementsUI();
		idle();
		assertEquals(accounts, Games.unlocked.size() + Games.steps.size());
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		w.startSignInIntent();
		idle();
		choose("player-ach");
		// The baseline covers steps that an earlier test may already have added for this account.
		int steps = Games.steps.getOrDefault("player-ach", Map.of()).getOrDefault("a2", 0);
		w.UnlockAchievement("a1");
		w.UnlockIncrementalAchievement("a2", 2);
		w.UnlockIncrementalAchievement("a2", 3);
		w.ShowAchievementsUI();
		idle();
		assertTrue(Games.unlocked.get("player-ach").contains("a1"));
		// The two increments add 2 + 3 = 5 steps.
		assertEquals(steps + 5, (int) Games.steps.get("player-ach").get("a2"));
		assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void licenceCheckEndsRefused() {
		// -1 before any check. Once the posted check has run, the value becomes 1.
		assertEquals(-1, w.LVL_haveResponse());
		assertEquals("NODATA", w.LVL_fillOutManifestData());
		w.LVL_checkLicense("BASE64KEY", "status");
		idle();
		assertEquals(1, w.LVL_haveResponse());
	}

	@Test
	public void packageInfo() {
		assertEquals("com.ralnevan.ww.a1912.Godus_Android", w.LVL_fillOutPackageName());
		assertEquals("0.0.28239", w.LVL_fillOutVersionName());
		assertEquals(28239, w.LVL_getVersionCode());
	}

	@Test
	public void rationaleThenRequestThenGrant() throws Exception {
		shadowOf(activity.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
		// With a rationale due, the wrapper explains before it requests.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
		assertTrue(w.IsReadExternalStoragePermissionNeeded());
		// Argument 1 is write storage, requested with code 1002; argument 0 is read storage,
		// requested with code 1001.
		assertTrue(w.LVL_gettingPermissions(1));
		settle();
		assertEquals(1, count(EVENT + "declined"));
		assertNull(shadowOf(activity).getLastRequestedPermission()); // not before the explanation
		AlertDialog rationale = dialog();
		assertTrue(shadowOf(rationale).getMessage().toString().startsWith("Godus needs access"));
		rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		assertEquals(1002, request.requestCode);

		shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
		// The grant is delivered by hand with the wrapper's request code and the permission it
		// asked for.
		activity.onRequestPermissionsResult(1002, request.requestedPermissions, new int[] {PERMISSION_GRANTED});
		assertFalse(w.LVL_gettingPermissions(1));
		assertEquals(1, count(EVENT + "granted"));
		// With the permission granted and the obb folder created, the check reports false.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "Android/obb/" + activity.getPackageName()).mkdirs());
		assertFalse(w.IsReadExternalStoragePermissionNeeded());
	}

	@Test
	public void denialForGoodSendsToSettingsAndAsksAgainAfter60Polls() throws Exception {
		Locale.setDefault(Locale.FRANCE);
		shadowOf(activity.getApplication()).denyPermissions(READ_EXTERNAL_STORAGE);
		assertTrue(w.LVL_gettingPermissions(0));
		// Polling again while a request is pending does not start a second one, which the count of
		// 1 confirms.
		assertTrue(w.LVL_gettingPermissions(0)); // still waiting: not asked again
		idle();
		assertEquals(1, count(EVENT + "request"));
		assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);
		activity.onRequestPermissionsResult(1001, new String[] {READ_EXTERNAL_STORAGE}, new int[] {PERMISSION_DENIED});
		settle();
		// A denial with no rationale counts as never-ask and opens the settings dialog, in French
		// here.
		assertEquals(1, count(EVENT + "declined-never-ask"));
		AlertDialog settings = dialog();
		assertTrue(shadowOf(settings).getMessage().toString().startsWith("Pour que Godus"));
		// Clears earlier activity starts so that the next one checked is the settings screen.
		shadowOf(activity).clearNextStartedActivities();
		settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		// Polls 1 to 59 after the settings screen keep returning true without a new request. The
		// 60th poll, below, requests again and raises the count to 2.
		for (int poll = 1; poll < 60; poll++) assertTrue(w.LVL_gettingPermissions(0));
		idle();
		assertEquals(1, count(EVENT + "request"));
		w.LVL_gettingPermissions(0);
		idle();
		assertEquals(2, count(EVENT + "request"));

		Locale.setDefault(Locale.JAPAN);
		// The dialog text follows the locale at the time it is shown, here Japanese.
		activity.onRequestPermissionsResult(1001, new String[] {READ_EXTERNAL_STORAGE}, new int[] {PERMISSION_DENIED});
		settle();
		assertTrue(shadowOf(dialog()).getMessage().toString().startsWith("Godusを実行するには"));
	}

	@Test
	public void crashlyticsRecordsWhatItIsGiven() {
		// The stub instance is shared, so the checks look for entries and the last log line
		// instead of whole lists.
		FirebaseCrashlytics c = FirebaseCrashlytics.getInstance();
		Throwable boom = new IllegalStateException();
		w.CrashlyticsSetUserID("user-7");
		w.CrashlyticsSetKey("level", "12");
		w.CrashlyticsSendNonFatalException(boom);
		w.CrashlyticsSendNonFatalException("BadSave", "slot 2");
		w.CrashlyticsLogErrorMessage("save failed");
		assertEquals("user-7", c.userId);
		assertEquals("12", c.keys.get("level"));
		assertTrue(c.exceptions.contains(boom));
		// The two-argument form builds a throwable whose message is "name: text".
		assertTrue(c.exceptions.stream().anyMatch(t -> "BadSave: slot 2".equals(t.getMessage())));
		assertEquals("save failed", c.logs.get(c.logs.size() - 1));
	}

	private static List<View> windows() {
		// Each attached window's root view, so the splash shows up as one more entry.
		return WindowManagerGlobal.getInstance().getWindowViews();
	}

	private static boolean showing(String text) {
		return windows().stream().anyMatch(v -> ShadowView.innerText(v).contains(text));
	}

	@Test
	public void splashShowsOnceAndGoes() {
		// Baseline, since other windows may already be attached.
		int windows = windows().size();
		w.ShowSplashscreen();
		w.ShowSplashscreen();
		idle();
		assertEquals(windows + 1, windows().size());
		w.RemoveSplashscreen();
		w.RemoveSplashscreen();
		idle();
		assertEquals(windows, windows().size());
	}

	@Test
	public void loadingPopupShowsItsFirstTextAndGoes() {
		w.ShowSystemLoadingDialog("Loading");
		w.ShowSystemLoadingDialog("Other"); // while showing: ignored
		idle();
		assertTrue(showing("Loading"));
		assertFalse(showing("Other"));
		w.HideSystemLoadingDialog();
		idle();
		assertFalse(showing("Loading"));
	}

	private void attachWithCutout(int left, int right, int bottom) {
		ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
		// Copies the current insets state, adds the cutout, and feeds it back. onAttachedToWindow
		// then lets the activity read the new insets.
		InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
		state.setDisplayCutout(new DisplayCutout(Insets.of(left, 0, right, bottom), null, null, null, null));
		root.getInsetsController().onStateChanged(state);
		idle();
		activity.onAttachedToWindow();
	}

	@Test
	public void safeAreasComeFromTheCutout() {
		assertEquals(0, w.GetWidthInset()); // no cutout
		assertEquals(0, w.GetBottomInset());
		attachWithCutout(10, 30, 40);
		// Left 10 and right 30: the wider side, 30, counts twice, giving 60. The bottom is 40.
		assertEquals(60, w.GetWidthInset()); // the wider side, on both sides
		assertEquals(40, w.GetBottomInset());
		attachWithCutout(50, 30, 0);
		// Left 50 and right 30 give 50 × 2 = 100.
		assertEquals(100, w.GetWidthInset());
	}
}
