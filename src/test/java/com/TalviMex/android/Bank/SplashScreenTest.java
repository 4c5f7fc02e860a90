package com.TalviMex.android.Bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.TalviMex.android.Bank.classes.NewDashboard;
import com.TalviMex.android.Bank.utils.CommonPermission;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: SplashScreen asks common_url for the domains and the newest version, then opens the
 * login screen, signs a remembered user in, or offers the update.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantPermissions() {
        shadowOf(app).grantPermissions(CommonPermission.requiredPermissions);
    }

    @Test
    public void freshStartLandsOnTheLoginScreen() {
        AppRun.useServer();
        Robolectric.buildActivity(SplashScreen.class).setup();
        LoginSignup login = AppRun.follow(LoginSignup.class);

        assertEquals("http://www.examprep.example", SharedPrefManager.getPrefVal(app, "domain2"));
        EditText username = login.findViewById(R.id.field_username);
        assertNotNull(username);
        assertTrue(username.isShown());
    }

    @Test
    public void rememberedUserIsSignedInAndLandsOnTheDashboard() {
        AppRun.useServer();
        SharedPrefManager.setPrefVal(app, "user_id", "9001");
        SharedPrefManager.setPrefVal(app, "user_name", "asha@example.com");
        SharedPrefManager.setPrefVal(app, "password", "secret1");
        Robolectric.buildActivity(SplashScreen.class).setup();

        NewDashboard dashboard = AppRun.follow(NewDashboard.class);
        assertEquals("Asha Rao", SharedPrefManager.getPrefVal(app, "name_of_user"));
        assertNotNull(dashboard.findViewById(R.id.tabs));
    }

    @Test
    public void splashTakesTheRegistrationAndPushBroadcasts() {
        AppRun.useServer();
        Robolectric.buildActivity(SplashScreen.class).setup();
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("registrationComplete"));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("pushNotification"));
        AppRun.follow(LoginSignup.class);
    }

    @Test
    public void newerVersionOffersTheUpdateAndLaterGoesOn() {
        AppRun.useServer("src/test/resources/stub/newer-version.json");
        Robolectric.buildActivity(SplashScreen.class).setup();
        AppRun.settle();

        View update = ShadowDialog.getLatestDialog().findViewById(R.id.update);
        assertTrue(update.isShown());
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.update)).performClick();
        Intent store = AppRun.nextStarted();
        assertEquals("market://details?id=com.TalviMex.android.Bank", store.getDataString());

        Robolectric.buildActivity(SplashScreen.class).setup();
        AppRun.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.later).performClick();
        AppRun.follow(LoginSignup.class);
    }
}
