/*
 * Exposes four native string getters from the "keys" library, loaded when the class initializes,
 * plus instance methods that just forward to them.
 */
package com.branozo.gujaratirasoi;

public class Keys {

    static {
        System.loadLibrary("keys");
    }

    public static native String getSearchURL();

    public static native String getTopSearchURL();

    public static native String getServerkey();

    public static native String getYTKey();

    String fetchSearchUrl() {
        return getSearchURL();
    }

    String fetchTopSearchUrl() {
        return getTopSearchURL();
    }

    String fetchServerKey() {
        return getServerkey();
    }

    String fetchYtKey() {
        return getYTKey();
    }
}
