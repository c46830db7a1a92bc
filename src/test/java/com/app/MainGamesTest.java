/*
 * Drives Play Games sign-in, achievements and leaderboards through Main's static s_s3e entry
 * points, which are backed by GameHelper. The Games class keeps unlocks, incremental steps and
 * scores per account in static maps, and the last signed-in account is also static. signedOut()
 * therefore resets all of that before each launch. signIn() answers the sign-in screen that
 * GameHelper starts, with either an account or a cancel, and checks that the getting-user-ID flag
 * rises and falls around it.
 */
package com.app;

import static com.app.MainActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.games.Games;
import com.ralnevan.ww.a1912.Godus_Android.Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Set;

/** Play Games through GameHelper, called as the Marmalade native code calls them. */
@RunWith(RobolectricTestRunner.class)
public class MainGamesTest {
    private ActivityController<Main> c;
    private Main a;

    @Before
    public void signedOut() {
        // Clears any account remembered from an earlier test, because GameHelper signs in at once,
        // without a screen, whenever an account is known.
        GoogleSignIn.getClient(null, null).signOut();
        // These maps are static and would otherwise carry results from one test into the next.
        Games.unlocked.clear();
        Games.steps.clear();
        Games.scores.clear();
        launch();
    }

    private void launch() {
        c = Robolectric.buildActivity(Main.class).setup();
        a = c.get();
    }

    private IntentForResult started() {
        // Starting a screen may be posted, so the looper is drained before reading the next
        // started-for-result intent. A null result means nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(a).getNextStartedActivityForResult();
    }

    /** Interactive sign-in answered with the account, or cancelled when null. */
    private void signIn(String account) {
        // The argument 1 asks for the interactive sign-in, which shows the screen when no account
        // is known. The test without a screen shows that 0 does not.
        s_s3eGPGInitialize(1);
        assertTrue(s_s3eIsGettingUserID());
        IntentForResult screen = started();
        assertEquals(GoogleSignInClient.ACTION_SIGN_IN, screen.intent.getAction());
        // 9001 is GameHelper's RC_SIGN_IN, so the answer is routed into its onActivityResult.
        assertEquals(9001, screen.requestCode);
        // RESULT_OK with the account name in the extras signs that account in. RESULT_CANCELED
        // with no data makes the sign-in fail.
        shadowOf(a).receiveResult(screen.intent, account == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                account == null ? null : new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(s_s3eIsGettingUserID());
    }

    @Test
    public void m2_chosenAccountSignsInAndDeInitializeForgetsIt() {
        signIn("player-1");
        assertTrue(s_s3eGPGIsSignedIn());
        assertEquals("player-1", s_s3eGotUserID());
        assertEquals("player-1", s_s3eGotPlusID());
        // Stopping disconnects the client, so the player reads as signed out. On restart,
        // GameHelper.onStart finds the remembered account and connects again.
        c.pause().stop();
        assertFalse(s_s3eGPGIsSignedIn());
        c.restart().start().resume();
        assertTrue(s_s3eGPGIsSignedIn());
        // De-initializing forgets the account, so the next interactive initialize has to show the
        // sign-in screen again.
        s_s3eGPGDeInitialize();
        assertFalse(s_s3eGPGIsSignedIn());
        assertEquals("", s_s3eGotUserID());
        s_s3eGPGInitialize(1);
        assertEquals(9001, started().requestCode);
    }

    @Test
    public void m2_cancelledSignInIsASignInError() {
        signIn(null);
        assertFalse(s_s3eGPGIsSignedIn());
        assertEquals("", s_s3eGotUserID());
        assertTrue(a.hasSignInError());
        // GameHelper stores the screen's result code as the failure reason, here RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, a.getSignInError().mActivityResultCode);
    }

    @Test
    public void m2_noScreenUnaskedAndKnownAccountSignsInAtOnce() {
        // Neither a non-interactive initialize nor the restart that follows puts up the sign-in
        // screen.
        s_s3eGPGInitialize(0);
        c.pause().stop().restart().start().resume();
        assertNull(started());
        assertFalse(s_s3eGPGIsSignedIn());
        signIn("player-2");
        // A fresh activity that still has the account remembered signs in at once on an
        // interactive initialize, with no screen.
        launch();
        s_s3eGPGInitialize(1);
        assertNull(started());
        assertEquals("player-2", s_s3eGotUserID());
    }

    @Test
    public void m2_callsBeforeInitializeAreSkipped() {
        // Before any initialize, every call is skipped: nothing starts, the user ID reads as "",
        // the Plus ID as null, and no dialog is made.
        s_s3eGPGUnlockAchievement("a1");
        s_s3eGPGUnlockIncrementalAchievement("a2", 1);
        s_s3eGPGSubmitLeaderboardScore("l1", 5);
        s_s3eGPGShowAchievementsUI();
        s_s3eGPGShowLeaderboardUI("l1");
        s_s3eGPGShowAllLeaderBoardsUI();
        assertNull(started());
        assertFalse(s_s3eGPGIsSignedIn());
        assertEquals("", s_s3eGotUserID());
        assertNull(s_s3eGotPlusID());
        a.signOut();
        a.reconnectClient();
        a.showAlert("T", "m");
        assertFalse(a.isSignedIn() || a.hasSignInError());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Once a non-interactive initialize has created the helper, showAlert shows a titled
        // dialog with a single neutral OK button.
        s_s3eGPGInitialize(0);
        a.showAlert("T", "m");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("m", shadowOf(alert).getMessage().toString());
        assertEquals("T", shadowOf(alert).getTitle().toString());
        assertEquals("OK", alert.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void m2_requestedClientsChooseTheApis() {
        // With only the games client requested, unlocks work but the Plus ID is "", because
        // gotPlusID needs the Plus API to be connected.
        a.setRequestedClients(CLIENT_GAMES);
        signIn("player-3");
        s_s3eGPGUnlockAchievement("a1");
        assertEquals("", s_s3eGotPlusID());
        launch();
        // A new activity that asks only for Plus signs in at once with the remembered account, and
        // its Plus ID is the account ID. The unlock of a2 does not reach Games, so only a1 stays
        // recorded.
        a.setRequestedClients(CLIENT_PLUS);
        s_s3eGPGInitialize(1);
        s_s3eGPGUnlockAchievement("a2");
        assertEquals("player-3", s_s3eGotPlusID());
        assertEquals(Set.of("a1"), Games.unlocked.get("player-3"));
    }

    @Test
    public void m3_achievementsReachTheAccountAndShowTheirScreen() {
        signIn("player-1");
        s_s3eGPGUnlockAchievement("a1");
        s_s3eGPGUnlockIncrementalAchievement("a2", 3);
        assertEquals(Set.of("a1"), Games.unlocked.get("player-1"));
        assertEquals(Integer.valueOf(3), Games.steps.get("player-1").get("a2"));
        s_s3eGPGShowAchievementsUI();
        IntentForResult screen = started();
        assertEquals(Games.ACTION_SHOW_ACHIEVEMENTS, screen.intent.getAction());
        // 11111 is the request code of the achievements screen, not RC_SIGN_IN.
        assertEquals(11111, screen.requestCode);
        // the screen's answer goes to the helper, which is no sign-in result
        shadowOf(a).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertTrue(s_s3eGPGIsSignedIn());
        assertFalse(a.hasSignInError());
    }

    @Test
    public void m4_scoresReachTheAccountAndLeaderboardsShow() {
        signIn("player-1");
        s_s3eGPGSubmitLeaderboardScore("l1", 42);
        assertEquals(Long.valueOf(42), Games.scores.get("player-1").get("l1"));
        s_s3eGPGShowLeaderboardUI("l1");
        IntentForResult one = started();
        assertEquals("l1", one.intent.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
        s_s3eGPGShowAllLeaderBoardsUI();
        IntentForResult all = started();
        // The all-leaderboards screen carries no leaderboard id. Both leaderboard screens share
        // one action and the request code 22222.
        assertNull(all.intent.getStringExtra(Games.EXTRA_LEADERBOARD_ID));
        for (IntentForResult screen : new IntentForResult[] {one, all}) {
            assertEquals(Games.ACTION_SHOW_LEADERBOARDS, screen.intent.getAction());
            assertEquals(22222, screen.requestCode);
        }
    }
}
