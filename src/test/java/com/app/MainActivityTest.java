/*
 * Launches the Main activity under Robolectric and calls the activity's static entry points
 * directly, the way native code does. Posted work, such as license answers and dialog clicks, runs
 * only when idle() drains the paused main looper, so several tests assert once before idling and
 * once after. The license flag is static and outlives each activity, so launch() clears it before
 * building a fresh one. The permission tests switch the default locale to pick the dialog
 * language, and restoreLocale puts the default back afterwards.
 */
package com.app;

import static android.view.View.*;
import static com.app.MainActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;

import com.ralnevan.ww.a1912.Godus_Android.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

import java.util.Locale;

/** The Marmalade-era activity, called as its native code calls it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String[] PERMS = {READ};
    /**
     * Captured when the test instance is created, so the locale tests cannot leak a changed
     * default into later tests.
     */
    private final Locale locale = Locale.getDefault();
    private ActivityController<Main> c;
    private Main a;

    @Before
    public void launch() {
        // Static state survives from one test to the next, so without this reset an earlier test's
        // license result would already show as true.
        haveLicenseResult = false;
        // setup() runs create, start, postCreate and resume, and makes the activity visible.
        c = Robolectric.buildActivity(Main.class).setup();
        a = c.get();
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void rationale(boolean show) {
        // Sets what shouldShowRequestPermissionRationale reports for the storage permission. True
        // makes the activity explain first in a dialog; false makes it request at once.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(READ, show);
    }

    private AlertDialog pressOk(String text) {
        // Checks that the newest dialog's message begins with the expected text, then presses its
        // positive button. The dialog is returned so that callers can tell a new dialog from a
        // reused one.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith(text));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return dialog;
    }

    /** Back leaves the dialog up: only OK goes on. */
    private void backThenOk(String text) {
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        pressOk(text);
    }

    private PermissionsRequest asked() {
        // Robolectric keeps only the last request, so getting the same object back means no new
        // request was made.
        return shadowOf(a).getLastRequestedPermission();
    }

    @Test
    public void m1_immersiveFlagsReappliedOnResumeFocusAndBarsBack() {
        // These are the six flags the activity applies for sticky immersive mode. Each step below
        // clears them and checks that a trigger puts the full set back.
        int sticky = SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        View decor = a.getWindow().getDecorView();
        assertEquals(sticky, decor.getSystemUiVisibility());
        decor.setSystemUiVisibility(0);
        // Resuming must reapply the flags.
        c.pause().resume();
        assertEquals(sticky, decor.getSystemUiVisibility());
        decor.setSystemUiVisibility(0);
        // Losing window focus reapplies them as well.
        c.windowFocusChanged(false);
        assertEquals(sticky, decor.getSystemUiVisibility());
        OnSystemUiVisibilityChangeListener bars = shadowOf(decor).getOnSystemUiVisibilityChangeListener();
        decor.setSystemUiVisibility(SYSTEM_UI_FLAG_FULLSCREEN);
        // A visibility change that still has the fullscreen flag is left as it is.
        bars.onSystemUiVisibilityChange(SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility());
        decor.setSystemUiVisibility(0);
        // A change that reports 0, as when the bars come back, restores the full sticky set.
        bars.onSystemUiVisibilityChange(0);
        assertEquals(sticky, decor.getSystemUiVisibility());
    }

    @Test
    public void m5_packageDataComeFromTheManifest() {
        assertEquals("com.ralnevan.ww.a1912.Godus_Android", GetPackageName());
        assertEquals("0.0.28239", GetVersionName());
        assertEquals(28239, GetVersionCode());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), GetExternalStoragDirectory());
    }

    @Test
    public void m6_refusingServerEndsInLicenseResult1() {
        // No license server answers here, so the check ends in refusal. The answer is posted, so
        // the flag only turns true after idle(), and it carries the value 1.
        checkLicense("key", "status");
        assertFalse(haveLicenseResult);
        idle();
        assertTrue(haveLicenseResult);
        assertEquals(1, licenseResultValue);
    }

    @Test
    public void m6_answerIsDroppedWhileFinishing() {
        checkLicense("key", "status");
        // Finishing before the posted answer runs means the answer is dropped, so the static flag
        // stays false.
        a.finish();
        idle();
        assertFalse(haveLicenseResult);
    }

    @Test
    public void m7_askedOnceThenGranted() {
        // With no rationale to show, the first poll requests the permission straight away.
        rationale(false);
        // The poll returns true for as long as the permission is still missing.
        assertTrue(s_LVL_gettingPermissions());
        PermissionsRequest first = asked();
        assertArrayEquals(PERMS, first.requestedPermissions);
        assertEquals(REQUEST_READ_EXTERNAL_STORAGE, first.requestCode);
        // Polling again while a request is still open must not make a second request.
        assertTrue(s_LVL_gettingPermissions());
        assertSame(first, asked());
        // an interrupted request (empty result) is asked again
        a.onRequestPermissionsResult(1001, new String[0], new int[0]);
        assertTrue(s_LVL_gettingPermissions());
        assertNotSame(first, asked());
        // Granting the permission on the application as well means the activity really holds it
        // when the granted result arrives.
        shadowOf(a.getApplication()).grantPermissions(READ);
        a.onRequestPermissionsResult(1001, PERMS, new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(s_LVL_gettingPermissions());
    }

    @Test
    public void m7_rationaleInUsersLanguageBeforeAsking() {
        // The rationale text follows the default locale, so French selects the French message.
        Locale.setDefault(Locale.FRENCH);
        rationale(true);
        String why = "Godus a besoin d'accéder à ses fichiers d'expansion";
        assertTrue(s_LVL_gettingPermissions());
        // With a rationale to show, nothing is requested until OK is pressed on the explanation.
        assertNull(asked());
        AlertDialog dialog = pressOk(why);
        assertArrayEquals(PERMS, asked().requestedPermissions);
        // denied, but the system may still ask: the next poll explains again
        a.onRequestPermissionsResult(1001, PERMS, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(s_LVL_gettingPermissions());
        // assertNotSame proves that a new dialog was built, not the first one shown again.
        assertNotSame(dialog, pressOk(why));
    }

    @Test
    public void m7_deniedForGoodGoesToSettingsAndAsksAfter60Polls() {
        // No rationale after a denial means the denial is permanent, so the next poll shows the
        // settings message instead of asking.
        rationale(false);
        s_LVL_gettingPermissions();
        a.onRequestPermissionsResult(1001, PERMS, new int[] {PackageManager.PERMISSION_DENIED});
        PermissionsRequest first = asked();
        assertTrue(s_LVL_gettingPermissions());
        pressOk("In order for Godus to run you must enable the STORAGE permission");
        Intent settings = shadowOf(a).getNextStartedActivity();
        // OK on that dialog opens this app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.ralnevan.ww.a1912.Godus_Android", settings.getDataString());
        // Together with the poll that showed the dialog, these make 60 polls after the denial, and
        // none of them asks again. The 61st poll, just below, makes a new request.
        for (int poll = 1; poll < 60; poll++) {
            assertTrue(s_LVL_gettingPermissions());
        }
        assertSame(first, asked());
        assertTrue(s_LVL_gettingPermissions());
        assertNotSame(first, asked());
    }

    @Test
    public void m7_dialogsCloseOnlyThroughOkInJapanese() {
        // The Japanese locale selects the Japanese texts for both dialogs.
        Locale.setDefault(Locale.JAPAN);
        rationale(true);
        s_LVL_gettingPermissions();
        backThenOk("Godusは実行可能にするために");
        assertArrayEquals(PERMS, asked().requestedPermissions);
        // Turning the rationale off before the denial makes the denial permanent, so the settings
        // dialog follows.
        rationale(false);
        a.onRequestPermissionsResult(1001, PERMS, new int[] {PackageManager.PERMISSION_DENIED});
        backThenOk("Godusを実行するには、アプリの設定で");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
    }

    @Test
    public void m8_printToLogWritesTheMarmaladeLog() {
        // The text must appear unchanged under the "Marmalade" log tag, read back through
        // ShadowLog.
        a.printToLog("hello native");
        assertTrue(ShadowLog.getLogsForTag("Marmalade").stream().anyMatch(l -> l.msg.equals("hello native")));
    }

    @Test
    public void m9_destroyDropsThePendingCheckAndEndsTheProcess() {
        checkLicense("key", "status");
        // A full teardown happens before the posted license answer can run, so the answer is
        // dropped, and destroying the activity kills its own process.
        c.pause().stop().destroy();
        idle();
        assertFalse(haveLicenseResult);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
