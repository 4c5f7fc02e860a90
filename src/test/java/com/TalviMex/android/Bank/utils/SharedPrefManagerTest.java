/*
 * Checks, under Robolectric, how SharedPrefManager reads missing keys and what logOut clears. The
 * first test expects an empty string, 0 and false for unset keys, and expects containkey to turn
 * true once a value is stored. The second stores user and service values, calls logOut, then
 * expects the user fields back at those defaults while the domain and push token stay.
 */
package com.TalviMex.android.Bank.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefManagerTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void unsetValuesReadAsEmpty() {
        assertEquals("", SharedPrefManager.getPrefVal(ctx, "user_id"));
        assertEquals(0, SharedPrefManager.getIntPrefVal(ctx, "TRACK_OTP_VALUE"));
        assertFalse(SharedPrefManager.getBooleanPrefVal(ctx, "WELCOME_SCREEN"));
        assertFalse(SharedPrefManager.containkey(ctx, "filter_type"));
        // Storing "0" still makes the key present, so containkey tests presence rather than a
        // non-default value.
        SharedPrefManager.setPrefVal(ctx, "filter_type", "0");
        assertTrue(SharedPrefManager.containkey(ctx, "filter_type"));
    }

    @Test
    public void logOutForgetsTheUserAndKeepsTheService() {
        SharedPrefManager.setPrefVal(ctx, "user_id", "7");
        SharedPrefManager.setPrefVal(ctx, "user_name", "asha@example.com");
        SharedPrefManager.setPrefVal(ctx, "password", "secret1");
        SharedPrefManager.setPrefVal(ctx, "name_of_user", "Asha");
        SharedPrefManager.setIntPrefVal(ctx, "show_refer", 1);
        SharedPrefManager.setPrefVal(ctx, "domain2", "http://www.examprep.example");
        SharedPrefManager.setPrefVal(ctx, "gcmToken", "push-1");

        SharedPrefManager.logOut(ctx);

        assertEquals("", SharedPrefManager.getPrefVal(ctx, "user_id"));
        assertEquals("", SharedPrefManager.getPrefVal(ctx, "user_name"));
        assertEquals("", SharedPrefManager.getPrefVal(ctx, "password"));
        assertEquals("", SharedPrefManager.getPrefVal(ctx, "name_of_user"));
        assertEquals(0, SharedPrefManager.getIntPrefVal(ctx, "show_refer"));
        // This read goes through CommonUtilities, so the test also expects getDomainTwoUrl to
        // return the value stored under domain2.
        assertEquals("http://www.examprep.example", CommonUtilities.getDomainTwoUrl(ctx));
        assertEquals("push-1", SharedPrefManager.getPrefVal(ctx, "gcmToken"));
    }
}
