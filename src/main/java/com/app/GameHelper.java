package com.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;

/**
 * Signs the player in to Play Games for MainActivity, and holds the client that its achievement
 * and leaderboard calls go through. The client is connected while the player is signed in.
 */
public class GameHelper
{
    public interface GameHelperListener
    {
        void onSignInFailed();
        void onSignInSucceeded();
    }

    /** Why a sign-in failed: the result code that the sign-in screen gave back. */
    public static class SignInFailureReason
    {
        final int mActivityResultCode;

        SignInFailureReason(int activityResultCode)
        {
            mActivityResultCode = activityResultCode;
        }

        @Override
        public String toString()
        {
            return "SignInFailureReason(activityResultCode: " + mActivityResultCode + ")";
        }
    }

    // Request code of the sign-in screen.
    static final int RC_SIGN_IN = 9001;

    private Activity mActivity;
    private final int mRequestedClients;
    private GoogleApiClient mGoogleApiClient;
    private GameHelperListener mListener;

    private boolean mDebugLog = false;
    private int mMaxAutoSignInAttempts = 3;
    private int mAutoSignInAttempts = 0;
    // Cleared by signOut and by a failed sign-in, so onStart does not sign in again by itself.
    private boolean mConnectOnStart = true;
    private boolean mSigningIn = false;
    private SignInFailureReason mSignInFailureReason;

    public GameHelper(Activity activity, int clientsToUse)
    {
        mActivity = activity;
        mRequestedClients = clientsToUse;
    }

    public void enableDebugLog(boolean enabled)
    {
        mDebugLog = enabled;
    }

    private void debugLog(String message)
    {
        if (mDebugLog)
            Log.d("GameHelper", message);
    }

    /** Sign-ins that onStart may begin without the user asking. */
    public void setMaxAutoSignInAttempts(int max)
    {
        mMaxAutoSignInAttempts = max;
    }

    /**
     * Builds the client for the requested clients. A second call throws, and the client built by
     * the first stays.
     */
    public void setup(GameHelperListener listener, Activity activity)
    {
        if (mGoogleApiClient != null)
            throw new IllegalStateException("GameHelper: setup() may be called only once");
        mListener = listener;
        mActivity = activity;
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(activity);
        if ((mRequestedClients & MainActivity.CLIENT_GAMES) != 0)
            builder.addApi(Games.API);
        if ((mRequestedClients & MainActivity.CLIENT_PLUS) != 0)
            builder.addApi(Plus.API);
        mGoogleApiClient = builder.build();
    }

    public GoogleApiClient getApiClient()
    {
        return mGoogleApiClient;
    }

    public boolean isSignedIn()
    {
        return mGoogleApiClient != null && mGoogleApiClient.isConnected();
    }

    /** True while the sign-in screen is waiting for the player. */
    public boolean isGettingUserID()
    {
        return mSigningIn;
    }

    public void beginUserInitiatedSignIn()
    {
        mConnectOnStart = true;
        mSignInFailureReason = null;
        connect(true);
    }

    /**
     * Signs in at once when the account is already known. Otherwise the sign-in screen is started,
     * if the user asked for it or automatic attempts remain; else the sign-in fails.
     */
    private void connect(boolean userInitiated)
    {
        if (GoogleSignIn.getLastSignedInAccount(mActivity) != null) {
            succeedSignIn();
        } else if (userInitiated || mAutoSignInAttempts < mMaxAutoSignInAttempts) {
            if (!userInitiated)
                mAutoSignInAttempts++;
            debugLog("starting the sign-in screen");
            mSigningIn = true;
            Intent intent = GoogleSignIn.getClient(mActivity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent();
            mActivity.startActivityForResult(intent, RC_SIGN_IN);
        } else {
            debugLog("no account and no automatic sign-in left");
            mListener.onSignInFailed();
        }
    }

    private void succeedSignIn()
    {
        mSigningIn = false;
        mGoogleApiClient.connect();
        debugLog("signed in");
        mListener.onSignInSucceeded();
    }

    public void signOut()
    {
        mConnectOnStart = false;
        GoogleSignIn.getClient(mActivity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
        mGoogleApiClient.disconnect();
        debugLog("signed out");
    }

    public AlertDialog makeSimpleDialog(String text)
    {
        return new AlertDialog.Builder(mActivity)
                .setMessage(text)
                .setNeutralButton(android.R.string.ok, null)
                .create();
    }

    public AlertDialog makeSimpleDialog(String title, String text)
    {
        AlertDialog dialog = makeSimpleDialog(text);
        dialog.setTitle(title);
        return dialog;
    }

    /** Play Games here delivers no invitations. */
    public String getInvitationId()
    {
        return null;
    }

    public void reconnectClient()
    {
        mGoogleApiClient.disconnect();
        mGoogleApiClient.connect();
    }

    public boolean hasSignInError()
    {
        return mSignInFailureReason != null;
    }

    public SignInFailureReason getSignInError()
    {
        return mSignInFailureReason;
    }

    public void onStart(Activity activity)
    {
        mActivity = activity;
        if (mConnectOnStart && !mSigningIn && !isSignedIn())
            connect(false);
    }

    public void onStop()
    {
        mGoogleApiClient.disconnect();
    }

    /** Finishes a sign-in that the sign-in screen answered; other request codes are not ours. */
    public void onActivityResult(int requestCode, int responseCode, Intent intent)
    {
        if (requestCode != RC_SIGN_IN)
            return;
        mSigningIn = false;
        if (Auth.GoogleSignInApi.getSignInResultFromIntent(intent).isSuccess()) {
            succeedSignIn();
        } else {
            debugLog("sign-in failed, result " + responseCode);
            mConnectOnStart = false;
            mSignInFailureReason = new SignInFailureReason(responseCode);
            mListener.onSignInFailed();
        }
    }

    /** The signed-in account's id, or "" when signed out. */
    public String gotUserID()
    {
        return isSignedIn() ? GoogleSignIn.getLastSignedInAccount(mActivity).getId() : "";
    }

    /** The account id stands for the Plus id, when the Plus client was requested. */
    public String gotPlusID()
    {
        return mGoogleApiClient.hasConnectedApi(Plus.API) ? gotUserID() : "";
    }
}
