/*
 * Bridges a game runtime hosted by LoaderActivity to Android services: immersive full-screen
 * display, Play licensing with expansion-file lookup, Google Play Games through a GameHelper, and
 * the runtime storage permission. Static s_ and Get methods forward to the one instance in
 * m_Activity, which onCreate sets, so they must not run before it. Outcomes that arrive
 * asynchronously are left in state rather than returned: the license result in static fields
 * written by MyLicenseCheckerCallback, and the permission flow in checkingPermission and
 * checkAgainIn, read on each LVL_gettingPermissions call. Games calls depend on s3eGPGInitialize
 * having created mHelper first.
 */
package com.app;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.APKExpansionPolicy;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.ideaworks3d.marmalade.LoaderAPI;
import com.ideaworks3d.marmalade.LoaderActivity;

import java.security.SecureRandom;
import java.util.Locale;

public class MainActivity extends LoaderActivity
{
    ////////////////////////////////////////////////
    //LICENSE CHECKER VARIABLES
    ////////////////////////////////////////////////
    //See realCheckLicense() function
    private LicenseCheckerCallback mLicenseCheckerCallback;
    /**
     * Kept after realCheckLicense starts a check so onDestroy can release it; it stays null until
     * the first check.
     */
    private LicenseChecker mChecker;
    //See realCheckLicense() for more details
    private APKExpansionPolicy policy;
    // Used to encrypt the Market response data; MakeSalt() replaces it with random bytes.
    private static byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    /** Fill SALT with 20 random bytes */
    public void MakeSalt()
    {
        SecureRandom r = new SecureRandom();
        byte[] rSalt = new byte[20];
        r.nextBytes(rSalt);
        SALT = rSalt;
    }
    //Callback from license checker activity that I invoke here for now
    public static int licenseResultValue;
    /**
     * Raised alongside licenseResultValue because 0 is itself a valid result (allowed), so the
     * value alone cannot tell whether a check has finished; nothing here resets it to false.
     */
    public static boolean haveLicenseResult = false;
    /**
     * Codes come from MyLicenseCheckerCallback: 0 allowed, 1 not allowed, 2 to 8 for application
     * errors; the value is stored before the flag is raised.
     */
    public static void licenseResult(int val)
    {
        licenseResultValue = val;
        haveLicenseResult = true;
    }
    //CallBack to set the license string for the main expansion file
    public static String expansionCallbackString;
    /**
     * Receives a string shaped as URL|file name|size from the license callback, or NULL|NULL|0
     * when the policy has no URL; it stays null until a check is allowed.
     */
    public static void mainExpansionFileCallback(String val)
    {
        expansionCallbackString = val;
    }
    
    ////////////////////////////////////////////////
    //PLAY GOOGLE GAMES VARIABLES
    ////////////////////////////////////////////////
    public static final int CLIENT_GAMES = 1;
    public static final int CLIENT_PLUS = 2;
    /**
     * Equals CLIENT_GAMES | CLIENT_PLUS (1 | 2 = 3), so the values combine as bit flags.
     */
    public static final int CLIENT_ALL = 3;
    
    // The game helper object. This class is mainly a wrapper around this object.
    protected GameHelper mHelper;
    
    /**
     * Read only when ConnectToGooglePlayerGames creates the helper, so changing it afterwards has
     * no effect on an existing helper.
     */
    protected int mRequestedClients = CLIENT_ALL;
    
    // enable debug logging?
    protected boolean mDebugLog = false;
    
    /**
     * The single instance every static method forwards to; assigned in onCreate and never cleared.
     */
    private static MainActivity m_Activity;
    
    /**
     * Request code for the achievements screen; its result comes back through onActivityResult,
     * which hands it to the helper.
     */
    private static int REQUEST_ACHIEVEMENTS = 11111;
    private static int REQUEST_LEADERBOARDS = 22222;
    private static int REQUEST_ALL_LEADERBOARDS = 33333;
    
    /**
     * Static so that onResume, onWindowFocusChanged and the visibility listener all reapply the
     * same set computed once in onCreate.
     */
    private static int m_stickyFlags = 0;
    
    /**
     * Marmalade Main Activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        
        // Set right after super so later static calls, the s_ and Get methods, reach this
        // instance.
        m_Activity = this;
        int newUiOptions = 0;
        
        // Hide the navigation bar
        newUiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        
        // Hide the status bar
        newUiOptions |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        
        // Make the UI elements do not interfere with the content
        newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        
        // Fullsceen content must not resize the layout
        newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        
        // Keeps the insets reported to the content the same whether the bars are shown or hidden.
        newUiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // Make sticky navbars persist until user grabs it or hide requested
        newUiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Six flags OR-ed together; storing the combined value lets every later callback reapply
        // exactly this set.
        m_stickyFlags = newUiOptions;
        
        // Apply the sticky flags and re-apply them whenever the status bar comes back
        final View decorView = LoaderAPI.getActivity().getWindow().getDecorView();
        decorView.setSystemUiVisibility(m_stickyFlags);
        decorView.setOnSystemUiVisibilityChangeListener(
                                                        new View.OnSystemUiVisibilityChangeListener(){
            public void onSystemUiVisibilityChange(int visibility){
                // The FULLSCREEN bit is clear when the status bar has come back, so the flags are
                // reapplied only in that case and not on every visibility change.
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0){
                    decorView.setSystemUiVisibility(m_stickyFlags);
                }
            }
        });
        
        Log.i("Marmalade", "onCreate");
        
    }
    
    /**
     * Connect to google play games
     */
    public void ConnectToGooglePlayerGames()
    {
        Log.i("Marmalade", "mHelper setup");
        // create the helper if needed
        if (mHelper == null) {
            // Created only once and reused by later calls, so mRequestedClients is fixed at first
            // creation; the debug setting can still change through enableDebugLog.
            mHelper = new GameHelper(this, mRequestedClients);
            mHelper.enableDebugLog(mDebugLog);
            // Passes 0 as the automatic sign-in attempt limit; interactive sign-in is started
            // separately by s3eGPGInitialize when asked.
            mHelper.setMaxAutoSignInAttempts(0);
            
            if (mHelper == null){
                Log.e("Marmalade", "make GameHelper failed");
            }
        }
        
        // Check if Google Play Services is available
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
        // The availability status is only logged; setup below runs whatever the result.
        if(statusCode == ConnectionResult.SUCCESS)
        {
            Log.i("Marmalade", "play services available");
        }
        else
        {
            Log.i("Marmalade", "play services not available " + statusCode);
        }
        
        // pass the activity object we're running in to the setup/lifecycle
        // methods of the helper
        GameHelper.GameHelperListener listener = new GameHelper.GameHelperListener() {
            @Override
            public void onSignInFailed() {
                Log.v("Marmalade", "onSignInFailed called");
            }
            
            @Override
            public void onSignInSucceeded() {
                Log.v("Marmalade", "onSignInSucceeded called");
            }
        };
        
        // Communicate with Google Play
        try
        {
            // Runs on every call, even when the helper already existed; any exception is printed
            // and swallowed, so the caller sees no error and mHelper stays set.
            mHelper.setup(listener, m_Activity);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }//end connectToGooglePlayerGames
    
    @Override
    protected void onResume()
    {
        super.onResume();
        final View decorView = LoaderAPI.getActivity().getWindow().getDecorView();
        // Reapplies the flags from onCreate each time the activity returns to the foreground.
        decorView.setSystemUiVisibility(m_stickyFlags);
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        // Runs on both gaining and losing focus and reapplies the flags either way.
        LoaderAPI.trace("re-hiding Android nav bar (sticky mode is on)");
        
        final View decorView = LoaderAPI.getActivity().getWindow().getDecorView();
        decorView.setSystemUiVisibility(m_stickyFlags);
    }
    
    protected MainActivity(){
        Log.i("Marmalade", "MainActivity constructor");
        // Field initializers run before this body, so mRequestedClients is already CLIENT_ALL here
        // and the call stores the same value while logging.
        setRequestedClients(mRequestedClients);
    }
    
    /**
     * Lets a subclass choose other clients; the value only takes effect if set before
     * ConnectToGooglePlayerGames creates the helper.
     */
    protected MainActivity(int requestedClients) {
        setRequestedClients(requestedClients);
    }
    
    protected void setRequestedClients(int requestedClients) {
        Log.i("Marmalade", "setRequestedClients");
        mRequestedClients = requestedClients;
    }
    
    protected boolean isSignedIn() {
        // Returns false before ConnectToGooglePlayerGames has created a helper instead of
        // dereferencing null.
        return (mHelper == null) ? false : mHelper.isSignedIn();
    }
    
    protected void beginUserInitiatedSignIn() {
        // Needs mHelper to exist, so ConnectToGooglePlayerGames must have run first.
        mHelper.beginUserInitiatedSignIn();
    }
    
    protected void signOut() {
        if (mHelper != null)
            mHelper.signOut();
    }
    
    protected void showAlert(String message) {
        if (mHelper != null){
            mHelper.makeSimpleDialog(message).show();
        }
    }
    
    protected void showAlert(String title, String message) {
        if (mHelper != null){
            mHelper.makeSimpleDialog(title, message).show();
        }
    }
    
    protected void enableDebugLog(boolean enabled) {
        mDebugLog = enabled;
        if (mHelper != null){
            mHelper.enableDebugLog(enabled);
        }
    }
    
    @Deprecated
    protected void enableDebugLog(boolean enabled, String tag) {
        Log.w("Marmalade", "BaseGameActivity.enabledDebugLog(bool,String) is deprecated. Use enableDebugLog(boolean)");
        enableDebugLog(enabled);
    }
    
    protected String getInvitationId() {
        // Null when no helper exists.
        return mHelper == null ? null : mHelper.getInvitationId();
    }
    
    protected void reconnectClient() {
        if (mHelper != null)
            mHelper.reconnectClient();
    }
    
    protected boolean hasSignInError() {
        return mHelper == null ? false : mHelper.hasSignInError();
    }
    
    protected GameHelper.SignInFailureReason getSignInError() {
        // Requires mHelper; hasSignInError can be checked first, as it returns false without a
        // helper.
        return mHelper.getSignInError();
    }
    
    /**
     *  Getters n' stuff!
     */
    public static String GetPackageName()
    {
        // Needs onCreate to have set m_Activity.
        return m_Activity.getPackageName();
    }
    
    public static String GetExternalStoragDirectory()
    {
        // The only getter here that does not go through m_Activity.
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
    
    public static String GetVersionName()
    {
        // Stays "0" if the package manager throws NameNotFoundException for this package.
        String versionName = "0";
        try {
            versionName = m_Activity.getPackageManager().getPackageInfo(m_Activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keep the default version name
        }
        return versionName;
    }
    
    public static int GetVersionCode()
    {
        // Falls back to 0 when the package lookup throws NameNotFoundException.
        int versionCode = 0;
        try {
            versionCode = m_Activity.getPackageManager().getPackageInfo(m_Activity.getPackageName(), 0).versionCode;
            
        } catch (PackageManager.NameNotFoundException e) {
            // keep the default version code
        }
        return versionCode;
    }
    
    public static void checkLicense(String apkKey, String statusfile)
    {
        // Static entry point that forwards the public key and status-file argument to the
        // instance.
        m_Activity.realCheckLicense(apkKey, statusfile);
    }
    
    /**
     * Google LVL code for .apk expansion files
     */
    public void realCheckLicense(String apkKey, String statusfile)
    {
        //Give SALT fresh random values
        MakeSalt();
        Log.i("Marmalade", "MadeSALT [" + SALT + "]");
        
        //We use Settings.Secure to get the device ID
        String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        
        //Construct the LicenseCheckerCallback. The library calls this when done.
        mLicenseCheckerCallback = new MyLicenseCheckerCallback();
        
        //Construct the APKExpansionPolicy.
        AESObfuscator obsfuscator = new AESObfuscator(SALT, getPackageName(), deviceId);
        policy = new APKExpansionPolicy(this, obsfuscator);
        
        //Construct the LicenseChecker with the Policy and the RSA key.
        mChecker = new LicenseChecker(this, policy,
                                      apkKey);
        
        //Invoke the LicenseChecker to get APK file expansion data.
        Log.i("Marmalade", "request license check... (to get APK Expansion file data)");
        // Asynchronous: the outcome arrives later in MyLicenseCheckerCallback and is stored
        // through licenseResult, so callers read haveLicenseResult afterwards rather than a return
        // value.
        mChecker.checkAccess(mLicenseCheckerCallback, statusfile);
    }
    
    //Print to Android log
    public void printToLog(String msg)
    {
        Log.i("Marmalade", msg);
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // mChecker is null if no license check was started.
        if (mChecker != null)
            mChecker.onDestroy();
        // Ends the whole process after the checker is released; anything that must run on destroy
        // has to come before this line.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    public static int s_s3eGPGInitialize(int doInteractiveLogin)
    {
        return m_Activity.s3eGPGInitialize(doInteractiveLogin);
    }
    
    public int s3eGPGInitialize(int doInteractiveLogin)
    {
        // Runs on every initialize, so repeated calls reuse the helper but run its setup again.
        ConnectToGooglePlayerGames();
        
        Log.v("Marmalade", "s3eGPGInitialize called " + doInteractiveLogin);
        // Any nonzero value, such as 1 or -1, starts interactive sign-in on the helper just
        // created or reused.
        if(doInteractiveLogin != 0)
            mHelper.beginUserInitiatedSignIn();
        // Returns 0 whatever the sign-in outcome, which arrives later through the listener.
        return 0;
    }
    
    public static void s_s3eGPGDeInitialize()
    {
        m_Activity.s3eGPGDeInitialize();
    }
    
    public void s3eGPGDeInitialize()
    {
        // disconnect from Google Play Services
        if (mHelper != null){
            Log.v("Marmalade", "s3eGPGDeInitialize called");
            // Only signs out; the helper object is kept, so a later initialize reuses it.
            mHelper.signOut();
        }
    }
    
    public static void s_s3eGPGUnlockAchievement(String achievementID)
    {
        m_Activity.s3eGPGUnlockAchievement(achievementID);
    }
    
    public void s3eGPGUnlockAchievement(String achievementID)
    {
        // Each Games call is skipped silently when there is no helper or API client, and nothing
        // reports the skip back.
        if (mHelper != null && mHelper.getApiClient() != null){
            Log.v("Marmalade", "s3eGPGUnlockAchievement called on " + achievementID);
            Games.Achievements.unlock(mHelper.getApiClient(), achievementID);
        }
    }
    
    public static void s_s3eGPGUnlockIncrementalAchievement(String achievementID, int numSteps)
    {
        m_Activity.s3eGPGUnlockIncrementalAchievement(achievementID, numSteps);
    }
    
    public void s3eGPGUnlockIncrementalAchievement(String achievementID, int numSteps)
    {
        if (mHelper != null && mHelper.getApiClient() != null){
            Log.v("Marmalade", "s3eGPGUnlockIncrementalAchievement called on " + achievementID + " with " + numSteps);
            // numSteps is passed through unchanged; the call does not wait for a result.
            Games.Achievements.increment(mHelper.getApiClient(), achievementID, numSteps);
        }
    }
    
    public static void s_s3eGPGShowAchievementsUI()
    {
        m_Activity.s3eGPGShowAchievementsUI();
    }
    
    public void s3eGPGShowAchievementsUI()
    {
        if (mHelper != null && mHelper.getApiClient() != null) {
            Log.v("Marmalade", "s3eGPGShowAchievementsUI called");
            // onActivityResult forwards every request code to the helper, so this screen shares
            // its result path with the leaderboard screens.
            startActivityForResult(Games.Achievements.getAchievementsIntent(mHelper.getApiClient()), REQUEST_ACHIEVEMENTS);
        }
    }
    
    public static void s_s3eGPGSubmitLeaderboardScore(String leaderboardID, int score)
    {
        m_Activity.s3eGPGSubmitLeaderboardScore(leaderboardID, score);
    }
    
    public void s3eGPGSubmitLeaderboardScore(String leaderboardID, int score)
    {
        if (mHelper != null && mHelper.getApiClient() != null) {
            Log.v("Marmalade", "s3eGPGSubmitLeaderboardScore called");
            // The int score widens to the long that submitScore takes, with no loss.
            Games.Leaderboards.submitScore(mHelper.getApiClient(), leaderboardID, score);
        }
    }
    
    public static void s_s3eGPGShowLeaderboardUI(String leaderboardID)
    {
        m_Activity.s3eGPGShowLeaderboardUI(leaderboardID);
    }
    
    public void s3eGPGShowLeaderboardUI(String leaderboardID)
    {
        if (mHelper != null && mHelper.getApiClient() != null) {
            Log.v("Marmalade", "s3eGPGShowLeaderboardUI called");
            // Uses REQUEST_LEADERBOARDS, the same code as the all-leaderboards screen below, so
            // results from the two share one request code.
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mHelper.getApiClient(), leaderboardID), REQUEST_LEADERBOARDS);
        }
    }
    
    public static boolean s_s3eGPGIsSignedIn()
    {
        return m_Activity.s3eGPGIsSignedIn();
    }
    
    public boolean s3eGPGIsSignedIn()
    {
        // Same rule as isSignedIn: false without a helper.
        return (mHelper == null) ? false : mHelper.isSignedIn();
    }
    
    //Dynamic Permissions - M
    public static boolean s_LVL_gettingPermissions()
    {
        return m_Activity.LVL_gettingPermissions();
    }
    /**
     * Request code sent with every storage permission request this class makes.
     */
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 1001;
    /**
     * 1 while a request or its explanation dialog is pending, so repeated calls do not open
     * another; cleared by onRequestPermissionsResult or when checkAgainIn counts down to zero.
     */
    protected int checkingPermission = 0;
    /**
     * Counts calls to LVL_gettingPermissions, not time; it is set to 60 when the user is sent to
     * the app settings.
     */
    protected int checkAgainIn = 0;
    /**
     * Returns true while the storage permission is still missing, telling the caller to hold back
     * other work, and asks for it at most once per pending request.
     */
    public boolean LVL_gettingPermissions()
    {
        // Example: after the settings dialog sets checkAgainIn to 60, the 60th call after that
        // takes it from 1 to 0 and clears checkingPermission; if the permission is still missing,
        // that same call requests it again.
        if(checkAgainIn > 0)
        {
            --checkAgainIn ;
            if(checkAgainIn==0)
                checkingPermission = 0;
        }
        Log.v("Marmalade", "PERM LVL_gettingPermissions called"+ checkingPermission+"\n");
        
        boolean gettingPermissions = false;
        
        // Below API 23 (M) there are no runtime grants, so the check is skipped and false is
        // returned.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            && !checkPermission()) {
            // While a request is pending, true is still returned but no new dialog is shown.
            if(checkingPermission == 0)
                requestPermission();
            else
                Log.v("Marmalade", "PERM checking\n");
            
            // returned : tells the code not to allow any other actions to occur until
            // we've got the permission
            gettingPermissions = true;
        }
        
        // returned: allow actions to occur as normal
        return gettingPermissions;
    }
    
    boolean checkPermission()
    {
        Log.v("Marmalade", "PERM checkPermission called\n");
        // Only READ_EXTERNAL_STORAGE is checked; any result other than PERMISSION_GRANTED counts
        // as missing.
        int result = ContextCompat.checkSelfPermission(this,
                                                       Manifest.permission.READ_EXTERNAL_STORAGE);
        
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }
    
    private void requestPermission()
    {
        Log.v("Marmalade", "PERM requestPermission called\n");
        // Marked pending before any dialog appears, so calls arriving while the dialog is up only
        // log.
        checkingPermission = 1;
        
        // True when the user has denied before without blocking further prompts; the explanation
        // from GetString(0) is then shown first, and the system request follows only after OK.
        if (ActivityCompat.shouldShowRequestPermissionRationale(m_Activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new AlertDialog.Builder(m_Activity)
            .setMessage(GetString(0))
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // setCancelable(false) below makes this OK the only way out of the dialog, so
                    // the request always follows it.
                    ActivityCompat.requestPermissions(m_Activity, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
                }
            })
            .setCancelable(false)
            .show();
            
        } else {
            Log.v("Marmalade", "PERM ActivityCompat.requestPermission called\n");
            ActivityCompat.requestPermissions(m_Activity, new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
        }
    }
    /**
     * Reads the system's localized name for the STORAGE permission group, falling back to
     * "STORAGE" if the group is not found.
     */
    private String GetStoragePermissionLabel()
    {
        String strStorage = "STORAGE";
        PackageManager pm = this.getPackageManager();
        try {
            PermissionGroupInfo pgi = pm.getPermissionGroupInfo(Manifest.permission_group.STORAGE, 0);
            strStorage = pgi.loadLabel(pm).toString();
        }
        catch (PackageManager.NameNotFoundException e) {
            Log.w("infoerror ", e.getStackTrace().toString());
        }
        return strStorage;
    }
    /**
     * 0 selects the explanation shown before a request; any other value selects the text asking
     * the user to enable the permission in settings.
     */
    private String GetString(int whichString)
    {
        // Configure the product text
        String permissionExpansion =    "Godus needs access to it's expansion files in order to be able to run, it does not access any of your private files.\n";
        String permissionExpAlways =    "In order for Godus to run you must enable the STORAGE permission in the app's settings.\nGodus uses this to read it's own expansion files, it does not access any of your private files.";
        
        // Matches only the language code of the default locale, so the region is ignored (fr_CA
        // gets French); unlisted languages get the English default.
        String strLang = Locale.getDefault().getLanguage();
        switch (strLang)
            // See if we've Localised the permission texts
        {
            case "fr":// French
                permissionExpansion =    "Godus a besoin d\'accéder à ses fichiers d\'expansion afin de pouvoir fonctionner, il n\'accède à aucun de vos fichiers privés.\n";
                permissionExpAlways =    "Pour que Godus fonctionne, vous devez activer l\'autorisation STOCKAGE dans les paramètres de l\'application. \nGodus l\'utilise pour lire ses propres fichiers d\'extension, il n\'accède à aucun de vos fichiers privés.";
                break;
            case "es":// Spanish
                permissionExpansion =    "Godus necesita acceder a sus archivos de expansión para poder ejecutar, no tiene acceso a ninguno de sus archivos privados.\n";
                permissionExpAlways =    "Para que Godus funcione, debes habilitar el permiso de ALMACEN en la configuración de la aplicación. \nGodus lo usa para leer sus propios archivos de expansión, no tiene acceso a ninguno de tus archivos privados.";
                break;
            case "it":// Italian
                permissionExpansion =    "Godus ha bisogno di accedere ai suoi file di espansione per essere in grado di eseguire, non accede a nessuno dei tuoi file privati.\n";
                permissionExpAlways =    "Per eseguire Godus è necessario abilitare l\'autorizzazione MEMORIA nelle impostazioni dell'app. \nGodus utilizza questo per leggere i propri file di espansione, non accede a nessuno dei file privati.";
                break;
            case "de":// German
                permissionExpansion =    "Godus benötigt Zugriff auf seine Erweiterungsdateien, damit es ausgeführt werden kann, und greift nicht auf Ihre privaten Dateien zu.\n";
                permissionExpAlways =    "Damit Godus ausgeführt werden kann, müssen Sie die Berechtigung SPEICHER in den App-Einstellungen aktivieren. \nDieser Text wird von Godus zum Lesen seiner eigenen Erweiterungsdateien verwendet. Er greift nicht auf Ihre privaten Dateien zu.";
                break;
            case "ru":// Russian
                permissionExpansion =    "Godus нуждается в доступе к его файлам расширения, чтобы иметь возможность запускать, он не имеет доступа к вашим личным файлам.";
                // The ru, tr, ko and ja texts insert GetStoragePermissionLabel() so the name
                // matches the settings screen; the other languages use a fixed word.
                permissionExpAlways =    "Чтобы запустить Godus, вы должны разрешить разрешение " + GetStoragePermissionLabel() + " в настройках приложения. \nGodus использует это для чтения собственных файлов расширения, он не имеет доступа к вашим личным файлам.";
                break;
            case "tr":// turkish
                permissionExpansion =    "Godus\'un çalıştırılabilmesi için genişleme dosyalarına erişmesi gerekiyor, özel dosyalarınıza erişmiyor.";
                permissionExpAlways =    "Godus\'un çalışabilmesi için, uygulamanın ayarlarında " + GetStoragePermissionLabel() + " iznini etkinleştirmeniz gerekir. \nGodus bunu kendi genişleme dosyalarını okumak için kullanır, özel dosyalarınıza erişmez.";
                break;
            case "ko":// korean
                permissionExpansion =    "Godus는 확장 파일에 액세스 할 수 있어야 실행 가능하며 개인 파일에는 액세스하지 않습니다.";
                permissionExpAlways =    "Godus가 실행하려면 응용 프로그램 설정에서 " + GetStoragePermissionLabel() + " 권한을 활성화해야합니다. \nGodus는이 파일을 사용하여 자체 확장 파일을 읽으며 개인 파일에 액세스하지 않습니다.";
                break;
            case "ja":// japanese
                permissionExpansion =    "Godusは実行可能にするために拡張ファイルにアクセスする必要があり、プライベートファイルにはアクセスしません。";
                permissionExpAlways =    "Godusを実行するには、アプリの設定で" + GetStoragePermissionLabel() + "の権限を有効にする必要があります。\nGodusはこれを使用して自身の拡張ファイルを読み込み、プライベートファイルにはアクセスしません。";
                break;
            default:
                permissionExpansion = "Godus needs access to it's expansion files in order to be able to run, it does not access any of your private files.\n";
                permissionExpAlways = "In order for Godus to run you must enable the STORAGE permission in the app's settings.\nGodus uses this to read it's own expansion files, it does not access any of your private files.";
        }
        
        if (whichString == 0) {
            return permissionExpansion;
        } else
            return permissionExpAlways;
    }
    
    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Runs after each completed request; grantResults may be empty when the request was
        // interrupted, in which case the flow falls through to the reset below.
        Log.v("Marmalade", "PERM onRequestPermissionsResult " + grantResults.length +"\n");
        
        if (grantResults.length > 0) {
            Log.v("Marmalade", "PERM grantResults[0] = "+ grantResults[0] + "\n");
            
            // Denied with no explanation to show means the system dialog will not appear again, so
            // the user is sent to the app settings instead.
            if(grantResults[0] == PackageManager.PERMISSION_DENIED &&
               !ActivityCompat.shouldShowRequestPermissionRationale(m_Activity, Manifest.permission.READ_EXTERNAL_STORAGE))
            {
                new AlertDialog.Builder(m_Activity)
                .setMessage(GetString(1))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        // Keeps checkingPermission at 1 for 60 more LVL_gettingPermissions calls,
                        // leaving the user time in settings before a new request.
                        checkAgainIn = 60;
                    }
                })
                .setCancelable(false)
                .show();
                
                // Returns before the reset below, so checkingPermission stays 1 until the
                // countdown clears it.
                return;
            }
        }
        if (permissions.length > 0)
            Log.v("Marmalade", "PERM permissions[0] = "+ permissions[0] + "\n");
        
        // Reached on a grant, on a denial that can still be asked again, and on empty results; the
        // next LVL_gettingPermissions call rechecks and requests again if the permission is still
        // missing.
        checkingPermission = 0;
    }
    
    public static String s_s3eGotUserID() {
        return m_Activity.s3eGotUserID();
    }
    
    public String s3eGotUserID() {
        // Returns "" without a helper, while s3eGotPlusID returns null in the same case.
        return (mHelper == null) ? "" : mHelper.gotUserID();
        
    }
    
    public static String s_s3eGotPlusID() {
        return m_Activity.s3eGotPlusID();
    }
    
    public String s3eGotPlusID() {
        return (mHelper == null) ? null : mHelper.gotPlusID();
    }
    
    public static void s_s3eGPGShowAllLeaderBoardsUI()
    {
        m_Activity.s3eGPGShowAllLeaderBoardsUI();
    }
    
    public void s3eGPGShowAllLeaderBoardsUI()
    {
        if (mHelper != null && mHelper.getApiClient() != null) {
            Log.v("Marmalade", "ShowAllLeaderBoardsUI called");
            startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(mHelper.getApiClient()), REQUEST_LEADERBOARDS);
        }
    }
    
    public static void s_s3eGetUserID()
    {
        m_Activity.s3eGetUserID();
    }
    
    public void s3eGetUserID()
    {
        // Not implemented
    }
    
    public static boolean s_s3eIsGettingUserID()
    {
        return m_Activity.s3eIsGettingUserID();
    }
    
    public boolean s3eIsGettingUserID()
    {
        // Needs mHelper to exist, unlike the user ID getters above.
        return mHelper.isGettingUserID();
    }
    
    /**
     * Carries LVL results into the static result fields; every path that does not return early
     * ends in exactly one licenseResult call.
     */
    private class MyLicenseCheckerCallback implements LicenseCheckerCallback
    {
        public void allow(int reason)
        {
            Log.i("Marmalade", "allow(" + reason + ") called");
            
            // Returning here leaves haveLicenseResult unchanged, so a check that finishes while
            // the activity closes reports nothing.
            if (isFinishing())
            {
                return; // Don't update UI if Activity is finishing.
            }
            
            //Get the main expansion file URL, name and size and save them to a string in this class
            
            String mainURL = policy.getExpansionURL(0);
            // Built before the null check but passed on only when the URL is non-null; index 0 is
            // the main expansion file.
            String mainFullURL = mainURL + "|" + policy.getExpansionFileName(0) + "|" + policy.getExpansionFileSize(0);
            
            if (mainURL != null)
            {
                Log.i("Marmalade", "URL is not null");
                mainExpansionFileCallback(mainFullURL);
            }
            else
            {
                Log.i("Marmalade", "URL is null");
                // Keeps the same three-field shape with placeholder values, so splitting on "|"
                // still yields three parts.
                mainExpansionFileCallback("NULL|NULL|0");
            }
            
            // Allowed maps to 0 whether or not an expansion URL was found.
            licenseResult(0);
        }
        
        public void dontAllow(int reason) {
            Log.i("Marmalade", "dontAllow(" + reason + ") called");
            
            if (isFinishing())
            {
                return; // Don't update UI if Activity is finishing.
            }
            
            licenseResult(1);
        }
        
        public void applicationError(int errorCode) {
            Log.i("Marmalade", "applicationError(" + errorCode + ")");
            
            if (isFinishing()) {
                Log.i("Marmalade", "Is finishing though!");
                // Don't update UI if Activity is finishing.
                return;
            } else {
                Log.i("Marmalade", "Not finishing... checking error code");
                // Each errorCode from 1 to 6 maps to errorCode + 1, so 3 gives 4; any other value,
                // including 0 or 7, gives 8.
                if (errorCode == 1) {
                    Log.i("Marmalade", "ERROR_INVALID_PACKAGE_NAME");
                    licenseResult(2);
                } else if (errorCode == 2) {
                    Log.i("Marmalade", "ERROR_NON_MATCHING_UID");
                    licenseResult(3);
                } else if (errorCode == 3) {
                    Log.i("Marmalade", "ERROR_NOT_MARKET_MANAGED");
                    licenseResult(4);
                } else if (errorCode == 4) {
                    Log.i("Marmalade", "ERROR_CHECK_IN_PROGRESS");
                    licenseResult(5);
                } else if (errorCode == 5) {
                    Log.i("Marmalade", "ERROR_INVALID_PUBLIC_KEY");
                    licenseResult(6);
                } else if (errorCode == 6) {
                    Log.i("Marmalade", "ERROR_MISSING_PERMISSION");
                    licenseResult(7);
                } else {
                    Log.i("Marmalade", "ERROR - UNKNOWN");
                    licenseResult(8);
                }
            }
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        Log.v("Marmalade", "onStart called");
        // Before ConnectToGooglePlayerGames has run there is no helper, so the lifecycle calls are
        // only logged.
        if (mHelper != null && mHelper.getApiClient() != null) {
            mHelper.onStart(this);
        }else {
            Log.v("Marmalade", "mHelper onStart could not be called");
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        
        Log.v("Marmalade", "onStop called");
        if (mHelper != null && mHelper.getApiClient() != null) {
            mHelper.onStop();
        }else {
            Log.v("Marmalade", "mHelper onStop could not be called");
        }
    }
    
    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        super.onActivityResult(request, response, data);
        
        Log.v("Marmalade", "onActivityResult called");
        // Every result, including those for the achievements and leaderboard screens, goes to the
        // helper when it exists.
        if (mHelper != null && mHelper.getApiClient() != null) {
            mHelper.onActivityResult(request, response, data);
        }else {
            Log.v("Marmalade", "onActivityResult could not be called");
        }
        
    }
}
