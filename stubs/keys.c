/*
 * Stand-in for the app's native key library (libkeys): hands out this machine's settings, the
 * URLs and keys of the stand-in servers, which the build passes in as macros. It never holds the
 * real values.
 */
#include <jni.h>

static jstring str(JNIEnv *env, const char *value) {
    return (*env)->NewStringUTF(env, value);
}

JNIEXPORT jstring JNICALL Java_com_branozo_gujaratirasoi_Keys_getSearchURL(JNIEnv *env, jclass cls) {
    return str(env, SEARCH_URL);
}

JNIEXPORT jstring JNICALL Java_com_branozo_gujaratirasoi_Keys_getTopSearchURL(JNIEnv *env, jclass cls) {
    return str(env, TOP_SEARCH_URL);
}

JNIEXPORT jstring JNICALL Java_com_branozo_gujaratirasoi_Keys_getServerkey(JNIEnv *env, jclass cls) {
    return str(env, SERVER_KEY);
}

JNIEXPORT jstring JNICALL Java_com_branozo_gujaratirasoi_Keys_getYTKey(JNIEnv *env, jclass cls) {
    return str(env, YT_KEY);
}

JNIEXPORT jstring JNICALL Java_com_branozo_gujaratirasoi_DataLoader_getYTkey(JNIEnv *env, jclass cls) {
    return str(env, YT_KEY);
}

JNIEXPORT jstring JNICALL Java_com_branozo_gujaratirasoi_GiveFeedback_getServerURL(JNIEnv *env, jclass cls) {
    return str(env, FEEDBACK_URL);
}

JNIEXPORT jstring JNICALL Java_com_branozo_gujaratirasoi_GiveFeedback_getServerkey(JNIEnv *env, jclass cls) {
    return str(env, SERVER_KEY);
}
