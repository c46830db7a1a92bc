/*
 * Stand-in for the game's native library (libgodus). It implements every native method of
 * GodusNativeActivity, GodusJNIWrapper and GodusAds; each logs its name and arguments through
 * android.util.Log under the tag "GodusNative". onActivityCreated does on the Java side what the
 * game's native start does: it creates GodusJNIWrapper and GodusAds and calls init() on each.
 */
#include <jni.h>
#include <stdio.h>

static jobject wrapper, ads;

static void log_call(JNIEnv *env, const char *message)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) return; /* exception pending */
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    if (i == NULL) return;
    jstring tag = (*env)->NewStringUTF(env, "GodusNative");
    jstring msg = (*env)->NewStringUTF(env, message);
    (*env)->CallStaticIntMethod(env, log, i, tag, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, log);
}

static void log_int(JNIEnv *env, const char *name, int value)
{
    char buf[64];
    snprintf(buf, sizeof buf, "%s %d", name, value);
    log_call(env, buf);
}

/* Creates the named class, calls its init() and keeps it as the game does. */
static void create(JNIEnv *env, const char *name, jobject *kept)
{
    jclass cls = (*env)->FindClass(env, name);
    if (cls == NULL) return;
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
    jmethodID init = (*env)->GetMethodID(env, cls, "init", "()Z");
    if (ctor == NULL || init == NULL) return;
    jobject obj = (*env)->NewObject(env, cls, ctor);
    if (obj == NULL) return;
    (*env)->CallBooleanMethod(env, obj, init);
    if (*kept != NULL) (*env)->DeleteGlobalRef(env, *kept);
    *kept = (*env)->NewGlobalRef(env, obj);
    (*env)->DeleteLocalRef(env, obj);
    (*env)->DeleteLocalRef(env, cls);
}

JNIEXPORT void JNICALL
Java_com_solsavo_godus_GodusNativeActivity_onActivityCreated(JNIEnv *env, jobject self)
{
    log_call(env, "onActivityCreated");
    create(env, "com/solsavo/godus/wrapper/GodusJNIWrapper", &wrapper);
    create(env, "com/solsavo/godus/ads/GodusAds", &ads);
}

JNIEXPORT void JNICALL
Java_com_solsavo_godus_wrapper_GodusJNIWrapper_onKeyboardKeyUp(JNIEnv *env, jobject self, jint keycode)
{
    log_int(env, "onKeyboardKeyUp", keycode);
}

JNIEXPORT void JNICALL
Java_com_solsavo_godus_wrapper_GodusJNIWrapper_onRunNetworkServices(JNIEnv *env, jobject self)
{
    log_call(env, "onRunNetworkServices");
}

JNIEXPORT void JNICALL
Java_com_solsavo_godus_wrapper_GodusJNIWrapper_onBackPressed(JNIEnv *env, jobject self)
{
    log_call(env, "onBackPressed");
}

JNIEXPORT void JNICALL
Java_com_solsavo_godus_wrapper_GodusJNIWrapper_onStateChanged(JNIEnv *env, jobject self, jboolean isActive)
{
    log_call(env, isActive ? "onStateChanged true" : "onStateChanged false");
}

JNIEXPORT void JNICALL
Java_com_solsavo_godus_wrapper_GodusJNIWrapper_sendLoadingAnalyticsEvent(JNIEnv *env, jobject self, jstring name)
{
    char buf[256];
    const char *chars = name == NULL ? NULL : (*env)->GetStringUTFChars(env, name, NULL);
    snprintf(buf, sizeof buf, "sendLoadingAnalyticsEvent %s", chars == NULL ? "null" : chars);
    if (chars != NULL) (*env)->ReleaseStringUTFChars(env, name, chars);
    log_call(env, buf);
}

JNIEXPORT void JNICALL
Java_com_solsavo_godus_wrapper_GodusJNIWrapper_onDialogButtonClicked(JNIEnv *env, jobject self, jint button)
{
    log_int(env, "onDialogButtonClicked", button);
}

#define AD_CALLBACK(name) \
    JNIEXPORT void JNICALL Java_com_solsavo_godus_ads_GodusAds_##name(JNIEnv *env, jobject self) \
    { \
        log_call(env, #name); \
    }

AD_CALLBACK(VideoAdOpenedCallback)
AD_CALLBACK(VideoAdClosedCallback)
AD_CALLBACK(VideoAdStartedCallback)
AD_CALLBACK(VideoAdEndedCallback)
AD_CALLBACK(VideoAdRewardedCallback)
AD_CALLBACK(VideoAdShowFailedCallback)
AD_CALLBACK(VideoAdClickedCallback)
