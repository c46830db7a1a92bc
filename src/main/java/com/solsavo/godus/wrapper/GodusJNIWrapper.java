package com.solsavo.godus.wrapper;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowMetrics;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.safejni.SafeJNI;

import java.io.File;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class GodusJNIWrapper {

    /**
     * The single instance handed out by getInstance; it stays null until init runs, and a later
     * init on another object replaces it.
     */
    private static GodusJNIWrapper INSTANCE = null;

    /**
     * Returns null before init has been called, so native callers depend on init having run first.
     */
    public static GodusJNIWrapper getInstance() {
        return INSTANCE;
    }

    /**
     * Registers this object as the shared instance and always reports success.
     */
    public boolean init() {
        INSTANCE = this;
        return true;
    }

    /** KEYBOARD */


    private native void onKeyboardKeyUp(int keycode);
    /**
     * Content frame of the activity that holds the hidden EditText while typing is active; it is
     * null when no typing view exists, and onPause, onResume and onDestroy test it before touching
     * the layout listener.
     */
    private FrameLayout rootView = null;
    /**
     * Hidden text field that receives soft keyboard input; ToggleKeyboard creates it and
     * RemoveTypingView sets it back to null, which the delayed focus step checks.
     */
    private EditText myEditText = null;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = null;

    /**
     * Set by the layout listener once the keyboard has been seen on screen, so that a later drop
     * in keyboard height ends typing instead of firing before the keyboard first appears.
     */
    private boolean isKeyboardUp = false;
    /**
     * Requested keyboard state; ToggleKeyboard ignores a request equal to it, so repeated
     * ShowKeyboard calls create only one field.
     */
    private boolean HaveShownKeyboard = false;

    /**
     * previousText and cursorIndex hold the text and cursor the native side is assumed to have;
     * each text change is diffed against them, and then both are replaced by the new text and
     * cursor.
     */
    private CharSequence previousText = "";
    private int cursorIndex = 0;
    /**
     * Obtained only when the delayed focus step runs, so it is still null if typing is removed
     * within the first 100 ms.
     */
    private InputMethodManager imm = null;

    /**
     * Ends text input: the flags are cleared at once on the calling thread, while the view
     * teardown and the final '\n' run later on the UI thread. Each call sends '\n', even when no
     * typing view was left to remove.
     */
    private void RemoveTypingView() {
        HaveShownKeyboard = false;
        isKeyboardUp = false;

        SafeJNI.INSTANCE.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(myEditText != null) {
                    myEditText.setFocusable(false);
                    myEditText.setVisibility(View.INVISIBLE);
                }

                if (rootView != null) {
                    // The listener is removed before the field goes away so a later layout pass
                    // cannot reach RemoveTypingView again through it.
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
                    rootView.removeView(myEditText);
                }
                if (imm != null && myEditText != null) {
                    imm.hideSoftInputFromWindow(myEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }

                // Clearing all four references lets the next ShowKeyboard build the field,
                // listener and input manager afresh.
                myEditText = null;
                rootView = null;
                globalLayoutListener = null;
                imm = null;

                // signal the end of the text input
                onKeyboardKeyUp('\n');
            }
        });
    }

    /**
     * With show true the hidden field is built on the UI thread; with show false it is torn down
     * through RemoveTypingView. Example: calling ShowKeyboard twice in a row creates one field,
     * because the second call finds HaveShownKeyboard already true and returns.
     */
    private void ToggleKeyboard(final boolean show) {
        if (HaveShownKeyboard == show)
            return;

        HaveShownKeyboard = show;

        if (!show) {
            RemoveTypingView();
        }
        else {
            final Activity activity = SafeJNI.INSTANCE.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myEditText = new EditText(activity);
                    // Full width, with height following content, like an ordinary input field
                    // attached to the content frame.
                    myEditText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                    myEditText.setText("");
                    myEditText.setFocusable(true);
                    myEditText.setVisibility(View.VISIBLE);
                    // With a transparent background, transparent text and no cursor, the field
                    // stays in the layout but none of it can be seen; it only collects keyboard
                    // input.
                    myEditText.getBackground().setAlpha(0);
                    myEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                    // IME_FLAG_NO_FULLSCREEN stops the keyboard from switching to its full-screen
                    // extract editor, which would display the text this field keeps invisible.
                    myEditText.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);

                    // set text to 0 alpha, cursor off
                    myEditText.setTextColor(Color.argb(0, 0, 0, 0));
                    myEditText.setCursorVisible(false);

                    // The diff starts from an empty text with the cursor at 0, matching the empty
                    // field just created.
                    previousText = "";
                    cursorIndex = 0;

                    myEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // The diff runs in two passes around the cursor. First the text before
                            // the cursor is compared with previousText up to the old cursor. Then
                            // the text after the cursor is compared from its end backwards.
                            // Differences go to native code as typed characters, 8 for a backspace
                            // and 127 for a forward delete.
                            final int selectionStart = myEditText.getSelectionStart();
                            int numNewChars = selectionStart, currentIndex = 0;

                            // same string - this is a selection change
                            if (AreCharSequencesEqual(s, previousText)) {
                                // A pure cursor move is undone by putting the selection back at
                                // cursorIndex, so the cursor native code tracks is the one that
                                // stays; SetEditTextSelection sets cursorIndex first, so its moves
                                // are kept.
                                if (numNewChars != cursorIndex)
                                    myEditText.setSelection(cursorIndex);

                                return;
                            }

                            // backspace (\b = char(8))
                            // add to string
                            int numOldChars = cursorIndex, numDiffOld = (numOldChars - currentIndex), numDiffNew = (numNewChars - currentIndex), diffIndex = 0;
                            // Example: previousText "teh" with cursor 3 becomes "the" with cursor
                            // 3. Index 0 matches and index 1 differs ('e' against 'h'), so two
                            // backspaces remove the old "eh". Then 'h' and 'e' are sent, leaving
                            // native code with "the".
                            boolean didDelete = false;

                            for (; diffIndex < numDiffOld; ++diffIndex) {
                                char diffChar = previousText.charAt(diffIndex + currentIndex);

                                if (diffIndex < numDiffNew) {
                                    if (s.charAt(diffIndex + currentIndex) != diffChar) {
                                        // old string is longer (del)
                                        for (int i = numDiffOld - 1; i >= diffIndex;
                                             --i) // cursor stays the same, safe
                                        {
                                            onKeyboardKeyUp(8 /*'\b'*/);
                                        }
                                        // common, when moving the cursor back and adding too it
                                        // new string, continue from this point
                                        for (; diffIndex < numDiffNew; ++diffIndex) {
                                            onKeyboardKeyUp(s.charAt(currentIndex + diffIndex));
                                        }

                                        didDelete = true;
                                        break;
                                    }
                                } else {
                                    // old string is longer (del)
                                    for (int i = numDiffOld - 1; i >= diffIndex;
                                         --i) // cursor stays the same, safe
                                    {
                                        // Example: previousText "abc" with cursor 3 becomes "ab"
                                        // with cursor 2. Indexes 0 and 1 match, and index 2 is
                                        // past the new cursor, so exactly one backspace is sent.
                                        onKeyboardKeyUp(8 /*'\b'*/);
                                    }
                                    didDelete = true;
                                    break;
                                }
                            }

                            // Runs only when the old prefix survived intact and the cursor moved
                            // forward: previousText "ab" at cursor 2 becoming "abc" at cursor 3
                            // sends just 'c'.
                            if (!didDelete && numNewChars > numOldChars) {
                                // new keys typed (when selection equal prev selection)
                                for (int i = numOldChars; i < numNewChars; ++i) {
                                    onKeyboardKeyUp(s.charAt(i));
                                }
                            }

                            // compare the text after the cursor, from its end backwards
                            numOldChars = (previousText.length() - cursorIndex);
                            // Lengths of the text after the old and the new cursor; the offsets
                            // below count back from the end of each, so an unchanged tail still
                            // matches when the cursor has moved.
                            numNewChars = (s.length() - selectionStart);
                            int insertIndex = 0;

                            for (currentIndex = 0; currentIndex < numOldChars; ++currentIndex) {
                                int oldOffset = numOldChars - 1 - currentIndex;
                                int newOffset = numNewChars - 1 - currentIndex;

                                // old string is longer (del)
                                if (newOffset < 0) {
                                    // Example: previousText "abXY" with cursor 2 becomes "abY"
                                    // with cursor 2. The tails "XY" and "Y" match at their last
                                    // character, then the new tail runs out at oldOffset 0, so one
                                    // 127 is sent for the 'X'.
                                    for (; insertIndex <= oldOffset; ++insertIndex) {
                                        onKeyboardKeyUp(127 /*DEL - Keypad DEL key*/);
                                    }
                                    break;
                                }

                                // At the first mismatch counting from the end, the old tail up to
                                // and including that position is deleted with 127s. The new tail
                                // up to newOffset is then sent as characters.
                                if (previousText.charAt(cursorIndex + oldOffset) !=
                                        s.charAt(selectionStart + newOffset)) {
                                    // remove the differing old chars
                                    for (int i = 0; i <= oldOffset; ++i) {
                                        onKeyboardKeyUp(127 /*DEL - Keypad DEL key*/);
                                    }

                                    // continue from here
                                    for (; insertIndex <= newOffset; ++insertIndex) {
                                        onKeyboardKeyUp(s.charAt(selectionStart + insertIndex));
                                    }

                                    break;
                                }
                            }
                            // The new text and cursor become the reference for the next change,
                            // whether or not any key was sent.
                            previousText = s.toString();
                            cursorIndex = selectionStart;
                        }
                    });

                    //need to check when the keyboard is closed, which means hide this
                    myEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int id, KeyEvent event) {
                            // The Done action ends input; returning false lets the editor do its
                            // own handling of the action as well.
                            if (id == EditorInfo.IME_ACTION_DONE)
                                RemoveTypingView();
                            return false;
                        }
                    });

                    // we need to add the textfield to show the keyboard
                    rootView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
                    // The field has to be attached to the window before it can take focus and
                    // bring up the keyboard.
                    rootView.addView(myEditText);

                    // find out when the keyboard is up
                    globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            Rect r = new Rect();
                            rootView.getWindowVisibleDisplayFrame(r);
                            int screenHeight = rootView.getHeight();

                            // r.bottom is the position above soft keypad or device button.
                            // if keypad is shown, the r.bottom is smaller than that before.
                            int keypadHeight = screenHeight - r.bottom;

                            // Example: a root view 2000 px tall whose visible frame ends at 1200
                            // gives 800 px, above 300 (15 percent), so the keyboard counts as up.
                            // Once it falls back under 300 after having been up, typing ends as if
                            // Done were pressed.
                            if (keypadHeight > screenHeight * 0.15f) // 0.15 ratio is perhaps enough to determine keypad height.
                            {
                                isKeyboardUp = true;
                            }
                            else
                            {
                                if (isKeyboardUp)
                                    RemoveTypingView();
                            }
                        }
                    };

                    rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

                    // show the keyboard after a short delay
                    new Handler(Looper.myLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // the typing view may have been removed during the delay
                            if (myEditText == null)
                                return;
                            // The handler was built from the looper of the UI thread this runnable
                            // runs on, so focus and the keyboard request happen there, 100 ms
                            // after the field was added.
                            myEditText.requestFocusFromTouch();
                            imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(myEditText, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 100);
                }
            });
        }
    }

    /**
     * Compares char by char, because CharSequence offers no content equality of its own; different
     * lengths are never equal, and two empty sequences are.
     */
    private boolean AreCharSequencesEqual(CharSequence a, CharSequence b) {
        if (a.length() != b.length())
            return false;

        for (int i = 0; i < a.length(); ++i) {
            if (a.charAt(i) != b.charAt(i))
                return false;
        }
        return true;
    }

    /**
     * index must lie in 0..previousText.length(), otherwise the call does nothing. cursorIndex is
     * set first so that the watcher, when it sees unchanged text, keeps the selection at index
     * instead of undoing the move.
     */
    public void SetEditTextSelection(final int index) {
        SafeJNI.INSTANCE.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (myEditText != null && index >= 0 && index <= previousText.length()) {
                    cursorIndex = index;

                    Spannable textSpan = myEditText.getText();
                    // Both selection spans placed at index make an empty selection, a bare cursor,
                    // at that position.
                    textSpan.setSpan(Selection.SELECTION_START, index, index, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    textSpan.setSpan(Selection.SELECTION_END, index, index, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    myEditText.setText(textSpan);
                }
            }
        });
    }

    public void SetEditTextString(final String text) {
        SafeJNI.INSTANCE.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (myEditText != null) {
                    // previousText is set before setText, so the watcher treats the change as no
                    // edit and forwards nothing to native code. The cursor is kept inside the text.
                    previousText = text;
                    cursorIndex = Math.min(cursorIndex, text.length());
                    myEditText.setText(text);
                }
            }
        });
    }

    /**
     * Requests the hidden field and keyboard; a repeat call before CloseKeyboard changes nothing.
     */
    public void ShowKeyboard() {
        ToggleKeyboard(true);
    }

    public void CloseKeyboard() {
        ToggleKeyboard(false);
    }

    /** URL OPENER */
    public void OpenUrl(final String url) {
        // If no installed app can handle the URI, startActivity throws ActivityNotFoundException
        // to the caller; the call is made on whatever thread invokes OpenUrl.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        SafeJNI.INSTANCE.getActivity().startActivity(browserIntent);
    }

    /** Directories */
    public String GetFilesDir() {
        // Absolute path of the app's private internal files directory; GetCacheDir below gives the
        // private cache directory, whose contents the system may clear.
        return SafeJNI.INSTANCE.getActivity().getApplicationContext().getFilesDir().getAbsolutePath();
    }
    public String GetCacheDir() {
        return SafeJNI.INSTANCE.getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
    }

    //region onCreate
    LinearLayout mainLayout = null;

    /**
     * Replaces the content view with an empty full-size LinearLayout. mainLayout is later the
     * anchor for the splash and loading popups, so this has to run before either is shown.
     * savedInstanceState is not read.
     */
    public void onCreate(Bundle savedInstanceState) {
        Activity activity = SafeJNI.INSTANCE.getActivity();
        mainLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mainLayoutParams.setMargins(0, 0, 0, 0);
        activity.setContentView(mainLayout, mainLayoutParams);
    }
    //endregion

    //region Globals

    private int safeInsetTop = 0;
    /**
     * The four inset fields stay 0 unless onAttachedToWindow finds a display cutout; GetWidthInset
     * and GetBottomInset read them.
     */
    private int safeInsetBottom = 0;
    private int safeInsetLeft = 0;
    private int safeInsetRight = 0;

    //endregion

    //region Network

    private Timer backgroundNetworkingTimer = null;
    /**
     * The timer and task are set together by startBackgroundNetworking and cleared together by
     * stopBackgroundNetworking; both null means no timer is running.
     */
    private TimerTask backgroundNetworkingTask = null;

    /**
     * Called once a second from the timer's thread while the app is paused, not from the UI
     * thread.
     */
    private native void onRunNetworkServices();

    /** SAFE INSET ACCESS */
    public void onAttachedToWindow() {
        // notch displays >= 28
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P)
        {
            // Root window insets exist only once the decor view is attached, hence the hook. Below
            // API 28, or with no cutout, the insets keep their previous values.
            DisplayCutout displayCutout = SafeJNI.INSTANCE.getActivity().getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            if (displayCutout != null) {
                safeInsetTop = displayCutout.getSafeInsetTop();
                safeInsetBottom = displayCutout.getSafeInsetBottom();
                safeInsetLeft = displayCutout.getSafeInsetLeft();
                safeInsetRight = displayCutout.getSafeInsetRight();
            }
        }
    }

    /**
     * Schedules onRunNetworkServices on the Timer's own background thread, first after 1 s and
     * then every 1 s. The null check keeps a second call from starting a second timer.
     */
    private void startBackgroundNetworking() {
        if(backgroundNetworkingTimer == null && backgroundNetworkingTask == null) {
            // A new Timer is made each time because a cancelled Timer cannot schedule again.
            backgroundNetworkingTimer = new Timer();
            backgroundNetworkingTask = new TimerTask(){
                @Override
                public void run(){
                    onRunNetworkServices();
                }
            };
            backgroundNetworkingTimer.schedule(backgroundNetworkingTask, 1000, 1000);
        }
    }

    /**
     * Cancelling the Timer drops all of its pending runs; a run already in progress finishes. Both
     * fields go back to null so the next pause can start a fresh timer.
     */
    private void stopBackgroundNetworking() {
        if(backgroundNetworkingTimer != null) {
            backgroundNetworkingTimer.cancel();
            backgroundNetworkingTimer = null;
        }
        if(backgroundNetworkingTask != null) {
            backgroundNetworkingTask.cancel();
            backgroundNetworkingTask = null;
        }
    }

    /**
     * While paused, the keyboard listener is detached, so layout changes from leaving the app do
     * not end typing, and native network services are driven by the timer.
     */
    public void onPause() {
        if(rootView!=null){
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }

        startBackgroundNetworking();
    }

    /**
     * Undoes onPause: the listener is attached again if a typing view still exists, and the timer
     * stops.
     */
    public void onResume() {
        if(rootView!=null){
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        }
        stopBackgroundNetworking ();
    }

    /**
     * Same teardown as onPause, without starting the timer.
     */
    public void onDestroy()
    {
        if(rootView!=null){
            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        stopBackgroundNetworking ();
    }

    //endregion

    //region JNI BINDING WRAPPERS
    private native void onBackPressed();

    private native void onStateChanged(boolean isActive);

    private native void sendLoadingAnalyticsEvent(String name);

    /**
     * These public wrappers let Java code reach the private native methods; each forwards its
     * argument unchanged.
     */
    public void sendLoadingAnalyticsEventWrapper(String name) {
        sendLoadingAnalyticsEvent(name);
    }

    public void onStateChangedWrapper(boolean isActive) {
        onStateChanged(isActive);
    }

    public void onBackPressedWrapper() {
        onBackPressed();
    }

    //endregion

    //region DIALOG
    private int m_dialogResult = 0;

    private native void onDialogButtonClicked(int button);

    /**
     * Maps the button code stored by the click listener to a 0-based index. BUTTON_POSITIVE (-1)
     * gives 0, BUTTON_NEGATIVE (-2) gives 1, BUTTON_NEUTRAL (-3) gives 2, and the reset value 0
     * gives -1.
     */
    public int GetDialogResult() {
        return -m_dialogResult - 1;
    }

    /**
     * The dialog is built on the main looper, posted from a short-lived thread, so any thread may
     * call this. The method returns before the dialog appears, so its result is normally the reset
     * value -1; the chosen button reaches native code through onDialogButtonClicked. The first
     * button is always added, and a null second or third button is left out.
     */
    public int ShowDialog(final String _title, final String _message, final String _button1, final String _button2, final String _button3 ){
        // Any loading popup is dismissed before the dialog is built.
        HideSystemLoadingDialog();

        m_dialogResult = 0;
        final Activity activity = SafeJNI.INSTANCE.getActivity();

        new Thread(new Runnable() {
            public void run() {

                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                m_dialogResult = which;
                                onDialogButtonClicked(GetDialogResult());
                            }
                        };

                        // Not cancelable, so back or an outside tap cannot close it; only a button
                        // press does, and each press reports through the listener.
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                                .setTitle(_title)
                                .setMessage(_message)
                                .setPositiveButton(_button1, dialogClickListener)
                                .setCancelable(false);
                        if (_button2 != null)
                            builder.setNegativeButton(_button2, dialogClickListener);

                        if (_button3 != null) {
                            builder.setNeutralButton(_button3, dialogClickListener);
                        }

                        builder.show();

                    }
                });

            }
        }).start();

        return GetDialogResult();
    }
    //endregion

    //region SYSTEM LANG
    public int GetSystemLanguageId() {
        // fetch the system language
        String language;

        // From API 24 the first entry of the locale list is used, the user's top preference; older
        // versions read the single configuration locale. Resources.getSystem() reflects the system
        // settings, not any locale the app sets for itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            language = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
        }
        else
            language = Resources.getSystem().getConfiguration().locale.getLanguage();

        // Codes not in this table fall through to the final return of 1, the ID listed for en.
        if (language == "en")
            return 1;
        else if (language == "fr")
            return 2;
        else if (language == "it")
            return 5;
        else if (language == "de")
            return 3;
        else if (language == "es")
            return 4;
        else if (language == "ru")
            return 16;
        else if (language == "tr")
            return 8;
        else if (language == "ko")
            return 26;
        else if (language == "ja")
            return 23;

        // use en ID
        return 1;
    }
    //endregion

    //region SYSTEM INFO

    public int GetSystemTotalRAM() {
        // totalMem is a long in bytes. Values above Integer.MAX_VALUE (about 2 GiB) are clamped so
        // the cast cannot wrap to a negative number.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager)SafeJNI.INSTANCE.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        // may overflow int
        if (mi.totalMem > Integer.MAX_VALUE)
            return Integer.MAX_VALUE;

        return (int)mi.totalMem;
    }
    //endregion

    // call to fully restart the application
    public void DoRestart() {
        // Any exception in the steps below is caught and only logged, so a failed restart leaves
        // the app running.
        try {
            final Activity activity = SafeJNI.INSTANCE.getActivity();
            //fetch the packagemanager so we can get the default launch activity
            PackageManager pm = activity.getPackageManager();
            if (pm != null) {
                //create the intent with the default start activity for your application
                Intent mStartActivity = pm.getLaunchIntentForPackage(activity.getPackageName());
                if (mStartActivity != null) {
                    mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    //create a pending intent so the application is restarted after System.exit(0) was called.
                    // We use an AlarmManager to call this intent in 100ms
                    int mPendingIntentId = 223344;
                    // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request
                    // code 223344 before this one is created, so a repeated restart does not reuse
                    // a stale one.
                    PendingIntent mPendingIntent = PendingIntent
                        .getActivity(activity, mPendingIntentId, mStartActivity,
                            PendingIntent.FLAG_CANCEL_CURRENT);
                    AlarmManager mgr = (AlarmManager) activity
                        .getSystemService(Context.ALARM_SERVICE);
                    // RTC uses wall-clock time and does not wake the device. The launch fires
                    // about 100 ms from now, after System.exit below has ended the process.
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                        mPendingIntent);
                    //kill the application
                    System.exit(0);
                } else {
                    Log.e("RESTART", "Was not able to restart application, mStartActivity null");
                }
            } else {
                Log.e("RESTART", "Was not able to restart application, PM null");
            }
        } catch (Exception ex) {
            Log.e("RESTART", "Was not able to restart application");
        }
    }

    // restart by relaunching the launch activity as a new task
    public void RestartApp() {
        // Works from the application context, so the restart intent is started from outside an
        // activity.
        Context context = SafeJNI.INSTANCE.getActivity().getApplicationContext();


        Intent intent = context.getPackageManager()
            .getLaunchIntentForPackage(context.getPackageName());
        ComponentName componentName = intent.getComponent();
        // makeRestartActivityTask gives an intent that relaunches the component as the root of a
        // new task and clears any existing task for it; the process then exits straight away.
        Intent restartIntent = Intent.makeRestartActivityTask(componentName);
        context.startActivity(restartIntent);

        Runtime.getRuntime().exit(0);
    }

    /**
     * Example: manufacturer "Acme" with model "acme X1" returns "acme X1", while model "X1"
     * returns "Acme X1"; the prefix test ignores case.
     */
    String GetDeviceId() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        } else {
            return manufacturer + " " + model;
        }
    }

    //region GOOGLE SIGN IN
    private GoogleSignInAccount gpgAccount = null;
    /**
     * True while a sign-in is under way; native code polls it through LVL_isGettingUserID.
     */
    private boolean isSigningToGPG = false;

    /**
     * Request code for the interactive sign-in; onSignInActivityResult only acts on results that
     * carry it.
     */
    private int RC_SIGN_IN = 9001;

    /**
     * Chosen by the default locale's language; any language without a case here gets the English
     * text.
     */
    private String GetLocalizedSignInError() {
        switch (Locale.getDefault().getLanguage()) {
            case "it":
                return "Si è verificato un errore durante l'accesso, riprova più tardi.";
            case "fr":
                return "Une erreur est survenue lors de l'inscription. Veuillez réessayer plus tard.";
            case "de":
                return "Bei der Anmeldung gab es ein Problem, bitte versuche es später erneut.";
            case "es":
                return "Ha ocurrido un problema al iniciar sesión. Inténtalo de nuevo más tarde.";
            case "ru":
                return "Вход не выполнен, повторите попытку позже.";
            case "tr":
                return "Giriş yaparken bir hata oldu, lütfen daha sonra tekrar dene.";
            case "ko":
                return "로그인에 문제가 있었습니다. 나중에 다시 시도하세요.";
            case "ja":
                return "サインインで問題が発生しました。しばらくしてから、もう一度お試しください。";
            default:
                return "There was an issue with sign-in, please try again later.";
        }
    }

    public void onSignInActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the account is stored. On failure the status message, or the localized text
        // when the message is null or empty, is shown in a dialog with a single OK button. The
        // in-progress flag is cleared either way.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                gpgAccount = result.getSignInAccount();
            } else {
                // no status message, so show a generic error
                String statusMessage = result.getStatus().getStatusMessage();

                if (statusMessage == null || statusMessage.isEmpty()) {
                    statusMessage = GetLocalizedSignInError();
                }

                final Activity activity = SafeJNI.INSTANCE.getActivity();
                final String message = statusMessage;

                // The thread only posts to the main looper, so the dialog is built on the UI
                // thread.
                new Thread(new Runnable() {
                    public void run() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(activity)
                                    .setMessage(message)
                                    .setNeutralButton(android.R.string.ok, null)
                                    .setCancelable(false)
                                    .show();
                            }
                        });
                    }
                }).start();
            }
            isSigningToGPG = false;
        }
    }

    /**
     * Tries, in order: the last signed-in account if it already holds the games scopes, then a
     * silent sign-in, then the interactive flow. The flag is set at once on the calling thread,
     * before any of this runs on the UI thread.
     */
    public void signInSilently() {
        isSigningToGPG = true;

        final Activity activity = SafeJNI.INSTANCE.getActivity();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).requestId().build();

                GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
                if (GoogleSignIn.hasPermissions(account, gso.getScopeArray())) {
                    gpgAccount = account;
                    isSigningToGPG = false;
                } else {
                    GoogleSignInClient signInClient = GoogleSignIn.getClient(activity,
                        gso);

                    signInClient.silentSignIn().addOnCompleteListener(activity,
                        new OnCompleteListener<GoogleSignInAccount>() {
                            @Override
                            public void onComplete(Task<GoogleSignInAccount> task) {
                                // The flag is cleared here, but a failure goes on to
                                // startSignInIntent, which sets it again within the same UI-thread
                                // step.
                                isSigningToGPG = false;
                                if (task.isSuccessful()) {
                                    gpgAccount = task.getResult();
                                } else {
                                    startSignInIntent();
                                }
                            }
                        });
                }
            }
        });
    }

    /**
     * Opens the sign-in screen for a result; the answer arrives with request code RC_SIGN_IN, and
     * onSignInActivityResult handles it and clears the flag.
     */
    public void startSignInIntent() {
        isSigningToGPG = true;

        final Activity activity = SafeJNI.INSTANCE.getActivity();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GoogleSignInClient signInClient = GoogleSignIn.getClient(activity,
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestId().build());
                Intent intent = signInClient.getSignInIntent();
                activity.startActivityForResult(intent, RC_SIGN_IN);
            }
        });
    }

    /**
     * Does nothing when there is no account. The account is cleared once the sign-out task
     * completes, whether it succeeded or failed.
     */
    public void signOut() {
        if (!isSignedIn()) {
            return;
        }

        final Activity activity = SafeJNI.INSTANCE.getActivity();
        GoogleSignInClient signInClient = GoogleSignIn.getClient(activity,
            new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestId().build());
        signInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                gpgAccount = null;
                isSigningToGPG = false;
            }
        });

    }

    /**
     * Reflects only a stored account, so it stays false while a sign-in is still running.
     */
    public boolean isSignedIn() {
        return gpgAccount != null;
    }

    //endregion

    //region LICENSE VERIFICATION
    private LicenseCheckerCallback mLicenseCheckerCallback = null;
    private LicenseChecker mChecker = null;
    /**
     * Replaced with 20 random bytes by MakeSalt before each license check.
     */
    private byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * LVL_haveResponse returns -1 until the flag is set and this value afterwards. Codes: 0
     * allowed, 1 not allowed, 2 to 8 application errors.
     */
    public void licenseResult(int value) {
        licenseResultValue = value;
        haveLicenseResult = true;
    }

    /**
     * Result callback handed to LicenseChecker; each branch ends in licenseResult, and only allow
     * also fills in the expansion file data.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback {

        @Override
        public void allow(int policyReason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }

            // Should allow user access.

            String expansionURL = policy.getExpansionURL(APKExpansionPolicy.MAIN_FILE_URL_INDEX);
            String fileName = policy.getExpansionFileName(APKExpansionPolicy.MAIN_FILE_URL_INDEX);
            long fileSize = policy.getExpansionFileSize(APKExpansionPolicy.MAIN_FILE_URL_INDEX);

            // Example: URL u, name n and size 12345 give "u|n|12345"; with no URL the fixed
            // "NULL|NULL|0" is stored instead.
            String conString = expansionURL + "|" + fileName + "|" + fileSize;

            if (expansionURL != null) {
                mainExpansionFileCallback(conString);
            }
            else
                mainExpansionFileCallback("NULL|NULL|0");

            // The expansion string is stored before the result code, so it is already in place
            // when the result is reported.
            licenseResult(0);
        }

        @Override
        public void dontAllow(int policyReason) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }

            licenseResult(1);
        }

        @Override
        public void applicationError(int errorCode) {
            if (isFinishing()) {
                // Don't update UI if Activity is finishing.
                return;
            }

            // Error codes 1 to 6 map to results 2 to 7 (code plus one); for example, code 3 gives
            // 4. Any other code gives 8.
            switch (errorCode) {
                case 1:
                    licenseResult(2);
                    break;
                case 2:
                    licenseResult(3);
                    break;
                case 3:
                    licenseResult(4);
                    break;
                case 4:
                    licenseResult(5);
                    break;
                case 5:
                    licenseResult(6);
                    break;
                case 6:
                    licenseResult(7);
                    break;
                default:
                    licenseResult(8);
                    break;
            }
        }

        private boolean isFinishing() {
            return false;
        }
    }

    /**
     * Created anew for each check; allow reads the main expansion file's URL, name and size from
     * it.
     */
    private APKExpansionPolicy policy = null;

    /**
     * These three fields are the results native code polls through LVL_haveResponse and
     * LVL_fillOutManifestData.
     */
    public boolean haveLicenseResult = false;
    public int licenseResultValue = 0;
    public String expansionCallbackString = "";

    public void mainExpansionFileCallback(String url) {
        expansionCallbackString = url;
    }

    public void MakeSalt() {
        SecureRandom random = new SecureRandom();
        byte[] bytes = new byte[20];
        random.nextBytes(bytes);
        SALT = bytes;
    }

    public void LVL_checkLicense(final String base64key, final String playBillingIntentString) {
        final Activity mainActivity = SafeJNI.INSTANCE.getActivity();
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MakeSalt();
                String deviceId = Settings.Secure.getString (mainActivity.getContentResolver () , Settings.Secure.ANDROID_ID);

                mLicenseCheckerCallback = new MyLicenseCheckerCallback();

                // Construct the LicenseChecker with a policy.
                AESObfuscator obfuscator = new AESObfuscator(SALT, mainActivity.getPackageName(), deviceId);
                policy = new APKExpansionPolicy(mainActivity, obfuscator);
                mChecker = new LicenseChecker(mainActivity, policy, base64key);
                mChecker.checkAccess(mLicenseCheckerCallback, playBillingIntentString);
            }
        });
    }

    /**
     * Returns -1 until a callback has reported, then the licenseResult code.
     */
    public int LVL_haveResponse() {
        if (haveLicenseResult) {
            return licenseResultValue;
        }

        return -1;
    }

    /**
     * Returns "NODATA" until a result exists. After dontAllow or an error, it returns whatever
     * allow last stored, which is empty if allow never ran.
     */
    public String LVL_fillOutManifestData() {
        if (haveLicenseResult) {
            return expansionCallbackString;
        }
        return "NODATA";
    }

    public String LVL_fillOutPackageName() {
        final Activity mainActivity = SafeJNI.INSTANCE.getActivity();
        return mainActivity.getPackageName();
    }

    /**
     * Root of primary shared storage; the expansion file folder lies below it.
     */
    public String LVL_fillOutExternalStorageDirectory() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Falls back to "0" when the package lookup throws.
     */
    public String LVL_fillOutVersionName() {
        String versionName = "0";
        try {
            final Activity mainActivity = SafeJNI.INSTANCE.getActivity();
            PackageInfo pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {}

        return versionName;
    }

    /**
     * Reads the int versionCode field, or 0 when the lookup fails.
     */
    public int LVL_getVersionCode() {
        int versionCode = 0;
        try {
            final Activity mainActivity = SafeJNI.INSTANCE.getActivity();
            PackageInfo pInfo = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = 0;
        }

        return versionCode;
    }

    /**
     * 1 while a sign-in runs and 0 otherwise, as a plain int for native code.
     */
    public int LVL_isGettingUserID() {
        return isSigningToGPG ? 1 : 0;
    }

    /**
     * Empty string without an account; otherwise the id requested through requestId at sign-in.
     */
    public String LVL_fillOutUserID() {
        if (gpgAccount == null)
            return "";

        return gpgAccount.getId();
    }

    /**
     * Returns the same value as LVL_fillOutUserID.
     */
    public String LVL_fillOutPlusID() {
        if (gpgAccount == null)
            return "";

        // the account id is used in place of a plus id
        return gpgAccount.getId();
    }
    //endregion

    //region ANDROID 6.0 WRITE SETTINGS

    private String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Per permission index, 0 for read and 1 for write: 1 while a request or a settings visit is
     * pending, so LVL_gettingPermissions does not ask twice.
     */
    private int checkingPermission[] = new int[]{0, 0};
    /**
     * Countdown in LVL_gettingPermissions calls, set to 60 after the user is sent to app settings;
     * when it reaches 0 the pending mark is cleared and the app may ask again.
     */
    private int checkAgainIn[] = new int[]{0, 0};

    @TargetApi(23)
    boolean checkPermission(int pIndex) {
        final Activity activity = SafeJNI.INSTANCE.getActivity();
        return activity.checkSelfPermission(permissions[pIndex])
            == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Marks the index as pending, then on the UI thread either shows the rationale dialog first or
     * asks directly. The request code is 1001 plus the index, so index 1 uses 1002.
     */
    private void requestPermission(final int pIndex) {
        checkingPermission[pIndex] = 1;

        final Activity activity = SafeJNI.INSTANCE.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // True after an earlier denial without never-ask; the rationale text is shown and
                // the request is only made once OK is pressed.
                if (activity.shouldShowRequestPermissionRationale(permissions[pIndex])) {
                    sendLoadingAnalyticsEvent("external-storage-permissions-declined");
                    new Thread(new Runnable() {
                        public void run() {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    new AlertDialog.Builder(activity)
                                        .setMessage(GetLocalizedMessage(0))
                                        .setPositiveButton(android.R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    activity.requestPermissions(
                                                        new String[]{permissions[pIndex]},
                                                        1001 + pIndex);
                                                }
                                            }).setCancelable(false)
                                        .show();
                                }
                            });
                        }
                    }).start();
                } else {
                    sendLoadingAnalyticsEvent("external-storage-permissions-request");
                    activity.requestPermissions(new String[]{permissions[pIndex]},
                        1001 + pIndex);
                }
            }
        });
    }

    /**
     * requestCode must be 1001 or 1002, since subtracting 1001 turns it back into an index, and
     * only the first grant result is read. Example: code 1002 with PERMISSION_DENIED and no
     * rationale allowed is treated as never-ask for index 1.
     */
    public void onRequestPermissionsResult(final int requestCode, String[] requestedPermissions,
                                           int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            final Activity activity = SafeJNI.INSTANCE.getActivity();
            // No rationale after a denial means the user chose not to be asked again, so only the
            // settings screen can grant the permission.
            if (!activity.shouldShowRequestPermissionRationale(
                permissions[requestCode - 1001])) {
                sendLoadingAnalyticsEvent("external-storage-permissions-declined-never-ask");
                new Thread(new Runnable() {
                    public void run() {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(activity)
                                    .setMessage(GetLocalizedMessage(1))
                                    .setPositiveButton(android.R.string.ok,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                DialogInterface dialog, int which) {
                                                // open the app's settings page
                                                Intent intent = new Intent();
                                                intent.setAction(
                                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                Uri uri = Uri.fromParts("package",
                                                    activity.getPackageName(), null);
                                                intent.setData(uri);
                                                activity.startActivity(intent);
                                                // The index stays pending, because the early return
                                                // below skips the reset; after 60 polls it is
                                                // released, so the check runs again after the user
                                                // returns.
                                                checkAgainIn[requestCode - 1001] = 60;
                                            }
                                        }).setCancelable(false)
                                    .show();
                            }
                        });
                    }
                }).start();
                return;
            }
        }
        // Granted, or denied but still askable: the mark is cleared so the next poll may ask
        // again.
        checkingPermission[requestCode - 1001] = 0;
    }

    /**
     * whichMessage 0 gives the rationale text shown before a request. Any other value gives the
     * go-to-settings text.
     */
    private String GetLocalizedMessage(int whichMessage) {
        // Keyed on the default locale's language; languages without a case here get the English
        // default. Some branches insert the system's own label for the storage group.
        switch (Locale.getDefault().getLanguage()) {
            case "it":
                if (whichMessage == 0) {
                    return "Godus ha bisogno di accedere ai suoi file di espansione per essere in grado di eseguire, non accede a nessuno dei tuoi file privati.\n";
                } else {
                    return "Per eseguire Godus è necessario abilitare l'autorizzazione MEMORIA nelle impostazioni dell'app. \nGodus utilizza questo per leggere i propri file di espansione, non accede a nessuno dei file privati.";
                }
            case "fr":
                if (whichMessage == 0) {
                    return "Godus a besoin d'accéder à ses fichiers d'expansion afin de pouvoir fonctionner, il n'accède à aucun de vos fichiers privés.\n";
                } else {
                    return "Pour que Godus fonctionne, vous devez activer l'autorisation STOCKAGE dans les paramètres de l'application. \nGodus l'utilise pour lire ses propres fichiers d'extension, il n'accède à aucun de vos fichiers privés.";
                }
            case "de":
                if (whichMessage == 0) {
                    return "Godus benötigt Zugriff auf seine Erweiterungsdateien, damit es ausgeführt werden kann, und greift nicht auf Ihre privaten Dateien zu.\n";
                } else {
                    return "Damit Godus ausgeführt werden kann, müssen Sie die Berechtigung SPEICHER in den App-Einstellungen aktivieren. \nDieser Text wird von Godus zum Lesen seiner eigenen Erweiterungsdateien verwendet. Er greift nicht auf Ihre privaten Dateien zu.";
                }
            case "es":
                if (whichMessage == 0) {
                    return "Godus necesita acceder a sus archivos de expansión para poder ejecutar, no tiene acceso a ninguno de sus archivos privados.\n";
                } else {
                    return "Para que Godus funcione, debes habilitar el permiso de ALMACEN en la configuración de la aplicación. \nGodus lo usa para leer sus propios archivos de expansión, no tiene acceso a ninguno de tus archivos privados.";
                }
            case "ru":
                if (whichMessage == 0) {
                    return "Godus нуждается в доступе к его файлам расширения, чтобы иметь возможность запускать, он не имеет доступа к вашим личным файлам.";
                } else {
                    return "Чтобы запустить Godus, вы должны разрешить разрешение "
                        + GetStoragePermissionLabel()
                        + " в настройках приложения. \nGodus использует это для чтения собственных файлов расширения, он не имеет доступа к вашим личным файлам.";
                }
            case "tr":
                if (whichMessage == 0) {
                    return "Godus'un çalıştırılabilmesi için genişleme dosyalarına erişmesi gerekiyor, özel dosyalarınıza erişmiyor.";
                } else {
                    return "Godus'un çalışabilmesi için, uygulamanın ayarlarında "
                        + GetStoragePermissionLabel()
                        + " iznini etkinleştirmeniz gerekir. \nGodus bunu kendi genişleme dosyalarını okumak için kullanır, özel dosyalarınıza erişmez.";
                }
            case "ko":
                if (whichMessage == 0) {
                    return "Godus는 확장 파일에 액세스 할 수 있어야 실행 가능하며 개인 파일에는 액세스하지 않습니다.";
                } else {
                    return "Godus가 실행하려면 응용 프로그램 설정에서 "
                        + GetStoragePermissionLabel()
                        + " 권한을 활성화해야합니다. \nGodus는이 파일을 사용하여 자체 확장 파일을 읽으며 개인 파일에 액세스하지 않습니다.";
                }
            case "ja":
                if (whichMessage == 0) {
                    return "Godusは実行可能にするために拡張ファイルにアクセスする必要があり、プライベートファイルにはアクセスしません。";
                } else {
                    return "Godusを実行するには、アプリの設定で"
                        + GetStoragePermissionLabel()
                        + "の権限を有効にする必要があります。\nGodusはこれを使用して自身の拡張ファイルを読み込み、プライベートファイルにはアクセスしません。";
                }
            default:
                if (whichMessage == 0) {
                    return "Godus needs access to its expansion files in order to be able to run, it does not access any of your private files.\n";
                } else {
                    return "In order for Godus to run you must enable the STORAGE permission in the app\'s settings.\nGodus uses this to read its own expansion files, it does not access any of your private files.";
                }
        }
    }

    /**
     * Reads the system's localized name of the storage permission group, or keeps "STORAGE" when
     * the group is not found.
     */
    private String GetStoragePermissionLabel() {
        String storageLabel = "STORAGE";
        try {
            final Activity activity = SafeJNI.INSTANCE.getActivity();
            PackageManager packMan = activity.getPackageManager();
            PermissionGroupInfo p = packMan.getPermissionGroupInfo(
                "android.permission-group.STORAGE", 0);
            storageLabel = p.loadLabel(packMan).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return storageLabel;
    }

    /**
     * Returns true while the permission is still missing and the caller should keep waiting.
     * Returns false once it is granted, or below API 23, where permissions are granted at install.
     * Example: after a settings visit sets the countdown to 60, the 60th call brings it to 0 and
     * clears the pending mark; if the permission is still not granted, that same call asks again.
     */
    public boolean LVL_gettingPermissions(int pIndex) {
        if (checkAgainIn[pIndex] > 0) {
            checkAgainIn[pIndex]--;
            if (checkAgainIn[pIndex] == 0) {
                checkingPermission[pIndex] = 0;
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission(pIndex)) {
                // This event is sent on every call that finds the permission granted, not just the
                // first.
                sendLoadingAnalyticsEvent("external-storage-permissions-granted");
                return false;
            }
            // ask once, until the result comes back
            if (checkingPermission[pIndex] == 0) {
                requestPermission(pIndex);
            }
            return true;
        }

        sendLoadingAnalyticsEvent("external-storage-permissions-granted");
        return false;
    }

    //endregion

    /** CRASHLYTICS */
    public void CrashlyticsSetUserID(final String value) {
        // Each Crashlytics wrapper forwards straight to the shared FirebaseCrashlytics instance.
        FirebaseCrashlytics.getInstance().setUserId(value);
    }
    public void CrashlyticsSetKey(final String key, final String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }
    public void CrashlyticsSendNonFatalException(final Throwable exception) {
        FirebaseCrashlytics.getInstance().recordException(exception);
    }
    public void CrashlyticsSendNonFatalException(final String type, final String value) {
        // The message joins both strings as "type: value"; the recorded stack trace is that of
        // this call.
        Throwable t = new Throwable(type + ": " + value);
        CrashlyticsSendNonFatalException(t);
    }
    public void CrashlyticsLogErrorMessage(final String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    /** DEVICE INFO <UIKIT> */
    public boolean IsDeviceIdiomPhone() {
        // The diagonal in inches is the pixel width and height divided by densityDpi, combined by
        // Pythagoras. Example: 1080 by 2340 px at 440 dpi gives 2.45 by 5.32 in, a diagonal of
        // about 5.86, which is under 7 and so counts as a phone.
        final Activity activity = SafeJNI.INSTANCE.getActivity();

        double screenInches;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // From API 30 the bounds are those of the current window, which can be smaller than
            // the screen in split-screen mode.
            WindowMetrics windowMetrics = activity.getWindowManager().getCurrentWindowMetrics();
            Configuration conf = activity.getResources().getConfiguration();

            double widthInches = (double) windowMetrics.getBounds().width() / conf.densityDpi;
            double heightInches = (double) windowMetrics.getBounds().height() / conf.densityDpi;

            screenInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
        }
        else {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

            double widthInches = (double) dm.widthPixels/dm.densityDpi;
            double heightInches = (double) dm.heightPixels/dm.densityDpi;

            screenInches = Math.sqrt(Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
        }

        // densityDpi is a density bucket rather than the exact physical dpi, so the diagonal is an
        // estimate near the 7-inch cut-off.
        return screenInches < 7.0;
    }
    public String DeviceModel() {
        return android.os.Build.MODEL;
    }
    public String DeviceOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /** RAM info */
    public long GetFreeRAM() {
        // Memory still available to apps across the whole system, in bytes.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) SafeJNI.INSTANCE.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        return mi.availMem;
    }

    public long GetTotalRAM() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) SafeJNI.INSTANCE.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);

        // Unclamped long, unlike GetSystemTotalRAM.
        return mi.totalMem;
    }

    public long GetUsedRAM() {
        // Java heap in use by this process only: heap allocated so far minus its free part. Native
        // allocations are not counted.
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }

    /** SPLASHSCREEN */
    private static PopupWindow pwSplash;
    /**
     * The flag flips on the calling thread, while the popup is built or dismissed on the UI
     * thread. Both posts run in call order, so a remove right after a show still dismisses the
     * popup.
     */
    private boolean isShowingSplashScreen = false;
    public void ShowSplashscreen() {
        if (isShowingSplashScreen) return;
        isShowingSplashScreen = true;

        final Activity activity = SafeJNI.INSTANCE.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // pwSplash is static, so this check also covers a popup left by another instance;
                // the popup covers the screen from the top-left of mainLayout.
                if (pwSplash == null) {
                    LayoutInflater inflater = (LayoutInflater) activity.getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View layout = inflater.inflate(R.layout.splashscreen, null);
                    pwSplash = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    pwSplash.showAtLocation(mainLayout, Gravity.TOP | Gravity.START, 0, 0);
                    pwSplash.update();
                }
            }
        });
    }
    public void RemoveSplashscreen() {
        if (!isShowingSplashScreen) return;
        isShowingSplashScreen = false;

        final Activity activity = SafeJNI.INSTANCE.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pwSplash != null) {
                    pwSplash.dismiss();
                    pwSplash = null;
                }
            }
        });
    }
    /** END SPLASHSCREEN **/


    /** SYSTEM LOADING INDICATOR */
    private boolean isShowingLoadingSpinner = false;
    private static PopupWindow pwLoading;
    /**
     * Shown once until HideSystemLoadingDialog runs; a second call while showing keeps the first
     * text.
     */
    public void ShowSystemLoadingDialog(final String loadText) {
        if (isShowingLoadingSpinner) return;
        isShowingLoadingSpinner = true;

        final Activity activity = SafeJNI.INSTANCE.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pwLoading == null) {
                    final LinearLayout ll = new LinearLayout(activity);
                    final LinearLayout.LayoutParams llParams =
                        new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        );
                    // One params object serves the row and both children, so each wraps its
                    // content and gets a 50 px right margin.
                    llParams.setMargins(0,0,50,0);
                    ll.setLayoutParams(llParams);
                    ll.setOrientation(LinearLayout.HORIZONTAL);
                    ll.setGravity(Gravity.CENTER);

                    final ProgressBar pb = new ProgressBar(activity, null, android.R.attr.progressBarStyleLarge);
                    pb.setLayoutParams(llParams);
                    final TextView tv = new TextView(activity);
                    tv.setLayoutParams(llParams);
                    tv.setTextColor(Color.GRAY);
                    tv.setText(loadText);
                    tv.setGravity(Gravity.CENTER_VERTICAL);

                    ll.setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
                    ll.addView(pb);
                    ll.addView(tv);

                    pwLoading = new PopupWindow(ll, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Centered over mainLayout, so onCreate must have run first.
                    pwLoading.showAtLocation(mainLayout, Gravity.CENTER, 0,0);
                    pwLoading.update();
                }
            }
        });
    }
    /**
     * Also called by ShowDialog before it builds a dialog.
     */
    public void HideSystemLoadingDialog() {
        if (!isShowingLoadingSpinner) return;
        isShowingLoadingSpinner = false;

        final Activity activity = SafeJNI.INSTANCE.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pwLoading != null) {
                    pwLoading.dismiss();
                    pwLoading = null;
                }
            }
        });
    }
    /** END LOADING INDICATOR **/

    /** ABI */
    public String GetMostPreferredABI() {
        // SUPPORTED_ABIS is ordered by preference, so index 0 is the most preferred ABI.
        return android.os.Build.SUPPORTED_ABIS[0];
    }

    /** ANDROID ACHIEVEMENTS */
    private static int REQUEST_ACHIEVEMENTS = 11111;
    /**
     * Does nothing without an account; the achievements screen opens only when the intent task
     * succeeds, using request code 11111.
     */
    public void ShowAchievementsUI(){
        if (gpgAccount != null) {
            final Activity activity = SafeJNI.INSTANCE.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Games.getAchievementsClient(activity, gpgAccount)
                            .getAchievementsIntent()
                            .addOnSuccessListener(new OnSuccessListener<Intent>() {
                                @Override
                                public void onSuccess(Intent intent) {
                                    activity.startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
                                }
                            });
                }
            });
        }
    }

    /**
     * Unlock and increment each build an achievements client for the stored account on the UI
     * thread; with no account the call is dropped.
     */
    public void UnlockAchievement(final String id) {
        if (gpgAccount != null) {
            final Activity activity = SafeJNI.INSTANCE.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Games.getAchievementsClient(activity, gpgAccount).unlock(id);
                }
            });
        }
    }

    public void UnlockIncrementalAchievement(final String id, final int count) {
        if (gpgAccount != null) {
            final Activity activity = SafeJNI.INSTANCE.getActivity();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Games.getAchievementsClient(activity, gpgAccount).increment(id, count);
                }
            });
        }
    }

    /** SAFE AREAS **/
    public int GetWidthInset() {
        // Returns twice the larger of the left and right cutout insets, as if both sides lost that
        // much. Example: left 0 and right 80 give 160.
        if (safeInsetRight > safeInsetLeft)
            return safeInsetRight*2;
        else
            return safeInsetLeft*2;
    }
    public int GetBottomInset() {
        return safeInsetBottom;
    }

    /** WORK OUT WHETHER TO PROMPT FOR PERMISSION **/
    public boolean IsReadExternalStoragePermissionNeeded() {
        // listFiles returns null when the path is not a readable directory, which covers a missing
        // folder as well as a missing permission, so both cases count as needing the permission.
        final Activity mainActivity = SafeJNI.INSTANCE.getActivity();

        // the obb folder can't be listed without the permission
        String path = Environment.getExternalStorageDirectory().toString()+"/Android/obb/"+ mainActivity.getPackageName();
        File dir = new File(path);
        return (dir.listFiles() == null);
    }
}
