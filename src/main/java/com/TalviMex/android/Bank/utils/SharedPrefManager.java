package com.TalviMex.android.Bank.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The app's key-value settings, kept in one SharedPreferences file. An unset string reads as "",
 * an unset int as 0 and an unset boolean as false.
 */
public class SharedPrefManager {

    private static final String PREF_NAME = "exam_prep_prefs";

    /**
     * What logOut forgets: the signed-in user's account and profile values, as login, sign-up,
     * SplashScreen and SelectMainCat write them. The domains, gcmToken, the device id and the
     * app-level flags (WELCOME_SCREEN, selected_font, main_cat_*) stay.
     */
    private static final String[] USER_KEYS = {
            "user_id", "user_name", "password", "temp_username", "name_of_user", "email",
            "mobile_num", "user_profile_img", "image", "description", "show_refer",
            "cat1_id", "cat1_name", "cat2_id", "cat2_name", "cat1_show_gk", "cat2_show_gk",
            "jsoncount_for_db", "update_cats_in_db", "slider_text", "filter_type", "TRACK_OTP_VALUE"};

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getPrefVal(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void setPrefVal(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * Keeps a secret (the password SplashScreen signs in with) encrypted with an AES key of the
     * Android key store, as "iv:ciphertext" in Base64, so the prefs file never holds it in clear
     * text. Below Android 6, which has no such key, nothing is kept.
     */
    public static void setSecretPrefVal(Context context, String key, String value) {
        String stored = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !value.isEmpty()) {
            try {
                Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
                cipher.init(Cipher.ENCRYPT_MODE, secretKey());
                stored = Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                        + Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setPrefVal(context, key, stored);
    }

    /**
     * The secret setSecretPrefVal kept, or "" when there is none. A value an earlier version kept
     * in clear text is read as it is and kept encrypted from then on.
     */
    public static String getSecretPrefVal(Context context, String key) {
        String stored = getPrefVal(context, key);
        if (stored.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return "";
        }
        try {
            String[] parts = stored.split(":", 2);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new GCMParameterSpec(128, Base64.decode(parts[0], Base64.NO_WRAP)));
            return new String(cipher.doFinal(Base64.decode(parts[1], Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            setSecretPrefVal(context, key, stored);
            return stored;
        }
    }

    /** The key store's AES key for setSecretPrefVal, made on first use. */
    private static SecretKey secretKey() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        if (!keyStore.containsAlias(PREF_NAME)) {
            KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            generator.init(new KeyGenParameterSpec.Builder(PREF_NAME, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .build());
            return generator.generateKey();
        }
        return (SecretKey) keyStore.getKey(PREF_NAME, null);
    }

    public static int getIntPrefVal(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void setIntPrefVal(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static boolean getBooleanPrefVal(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void setBooleanPrefVal(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * True when a value of any type is stored under key.
     */
    public static boolean containkey(Context context, String key) {
        return prefs(context).contains(key);
    }

    /**
     * Forgets the signed-in user, so SplashScreen opens the login screen on the next start.
     */
    public static void logOut(Context context) {
        SharedPreferences.Editor editor = prefs(context).edit();
        for (String key : USER_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }
}
