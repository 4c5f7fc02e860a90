package com.TalviMex.android.Bank.utils;

import android.content.Context;
import android.content.SharedPreferences;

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
