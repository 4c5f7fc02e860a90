/*
 * An enum singleton whose static native methods decKey and encKey come from native-lib, loaded
 * when the class initializes.
 */
package com.TalviMex.android.Bank.utils;

public enum EDProcess {

    INSTANCE;

    static {
        System.loadLibrary("native-lib");
    }

    public static native boolean decKey(String str, String iv, String encKey);

    public static native String encKey(String str);
}
