/*
 * Tests the start from SplashScreen, the two-step login, its refusals and social login. remember()
 * writes the preferences an earlier login would leave, so SplashScreen can be checked with a
 * remembered user. signInWith() taps a social button and returns RESULT_OK to LoginSignup, with
 * extras built from key/value pairs. The checks rest on the user_id preference. They also check
 * that the plain password preference never holds the clear text while getSecretPrefVal gives it
 * back.
 */
package com.TalviMex.android.Bank.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.TalviMex.android.Bank.AppRun;
import com.TalviMex.android.Bank.LoginSignup;
import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.SignUp2;
import com.TalviMex.android.Bank.SplashScreen;
import com.TalviMex.android.Bank.classes.NewDashboard;
import com.TalviMex.android.Bank.fragments.Login;
import com.TalviMex.android.Bank.fragments.SignUpStep1;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Start (fresh, remembered, remembered with an unverified mobile), the two-step log in with the
 * refusals it rests on, and social login through the sign-in stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Ui.start();
    }

    /**
     * Writes the three values straight into the plain preferences, as they would be before
     * SplashScreen reads them.
     */
    private void remember(String userId, String name, String password) {
        SharedPrefManager.setPrefVal(app, "user_id", userId);
        SharedPrefManager.setPrefVal(app, "user_name", name);
        SharedPrefManager.setPrefVal(app, "password", password);
    }

    @Test
    public void rememberedUserWithAnUnverifiedMobileGoesBackToTheLoginScreen() {
        // 9102 is the seeded account whose mobile is not verified; the start lands on LoginSignup
        // and clears user_id to "".
        remember("9102", "meena@example.com", "pass222");
        Robolectric.buildActivity(SplashScreen.class).setup();
        AppRun.follow(LoginSignup.class);
        assertEquals("", SharedPrefManager.getPrefVal(app, "user_id"));
    }

    @Test
    public void logInWithUsernameThenPasswordOpensTheDashboard() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        LoginSignup login = AppRun.follow(LoginSignup.class);
        View r = Ui.username(login, "ravi@example.com");
        // The password field is shown only once Go has accepted a known username.
        assertTrue(r.findViewById(R.id.field_password).isShown());
        Ui.type(r, R.id.field_password, "pass111");
        Ui.tap(r, R.id.login_btn);

        AppRun.follow(NewDashboard.class);
        assertEquals("9101", SharedPrefManager.getPrefVal(app, "user_id"));
        // kept for the next start's silent login, but not in clear text
        assertFalse(SharedPrefManager.getPrefVal(app, "password").contains("pass111"));
        assertEquals("pass111", SharedPrefManager.getSecretPrefVal(app, "password"));
        // A second start from SplashScreen goes straight to the dashboard with the saved login,
        // without typing.
        Robolectric.buildActivity(SplashScreen.class).setup();
        AppRun.follow(NewDashboard.class);
    }

    @Test
    public void logInRefusesEmptyFieldsWrongPasswordAndUnknownNames() {
        LoginSignup login = Robolectric.buildActivity(LoginSignup.class).setup().get();
        // A username of only spaces counts as empty and is refused with a snackbar.
        View r = Ui.username(login, "  ");
        assertEquals("Please Enter Valid Username/Email", Ui.snack(r));

        Ui.username(login, "nobody@example.com");
        assertTrue(Ui.texts(Ui.dialog()).contains("nobody@example.com is not registered with us"));
        // The sign-up button in the "not registered" dialog moves the pager to page 1
        // (SignUpStep1) with the asked name already in the e-mail field.
        Ui.tap(Ui.dialog(), R.id.signup_pop_button);
        assertEquals(1, login.login_signup_pager.getCurrentItem());
        assertEquals("nobody@example.com", ((TextView) Ui.page(login, SignUpStep1.class).findViewById(R.id.field_email)).getText().toString());
        // Going back returns the pager to the Login page; r still holds that page's view and is
        // reused below.
        login.onBackPressed();

        Ui.username(login, "ravi@example.com");
        Ui.tap(r, R.id.login_btn);
        assertEquals("Please enter password", Ui.snack(r));
        Ui.type(r, R.id.field_password, "wrong-one");
        Ui.tap(r, R.id.login_btn);
        assertTrue(Ui.texts(Ui.dialog()).contains("Invalid username/password"));
        // A refused login leaves user_id empty.
        assertEquals("", SharedPrefManager.getPrefVal(app, "user_id"));
    }

    @Test
    public void logInWithAnUnverifiedMobileOpensTheCodeScreen() {
        LoginSignup login = Robolectric.buildActivity(LoginSignup.class).setup().get();
        // Meena's account logs in but has an unverified mobile, so SignUp2 opens with its
        // change-number dialog.
        Ui.logIn(login, "meena@example.com", "pass222");
        AppRun.follow(SignUp2.class);
        assertTrue(Ui.texts(Ui.dialog()).startsWith("Change Mobile Number | ☎ | "));
    }

    /** Taps the sign-in button and answers the sign-in page it starts with the account, as the page would. */
    private static void signInWith(LoginSignup login, int button, String... account) {
        Ui.tap(Ui.page(login, Login.class), button);
        ShadowActivity screen = shadowOf(login);
        // The intent the button started for a result; receiveResult needs it to route the answer
        // back.
        Intent page = screen.getNextStartedActivityForResult().intent;
        Intent answer = new Intent();
        // Pairs are read two at a time: account[i] is the key and account[i + 1] the value, so
        // ("id", "fb-501") becomes the extra id=fb-501; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < account.length; i += 2) {
            answer.putExtra(account[i], account[i + 1]);
        }
        // Delivers RESULT_OK to LoginSignup as if the sign-in page had returned with the answer.
        screen.receiveResult(page, Activity.RESULT_OK, answer);
        AppRun.settle();
    }

    @Test
    public void socialLoginFindsOrMakesTheAccount() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        // Ravi's e-mail matches seeded account 9101, so the Facebook sign-in finds it and keeps
        // its password pass111 only in the secret preference.
        signInWith(AppRun.follow(LoginSignup.class), R.id.button_fb,
                "id", "fb-501", "name", "Ravi Kumar", "email", "ravi@example.com", "gender", "male", "is_verified", "true");
        AppRun.follow(NewDashboard.class);
        assertEquals("9101", SharedPrefManager.getPrefVal(app, "user_id"));
        assertFalse(SharedPrefManager.getPrefVal(app, "password").contains("pass111"));
        assertEquals("pass111", SharedPrefManager.getSecretPrefVal(app, "password"));

        signInWith(Robolectric.buildActivity(LoginSignup.class).setup().get(), R.id.button_twitter,
                "id", "7302", "name", "Tom Reed", "email", "tom@example.com", "verified", "true");
        AppRun.follow(NewDashboard.class);
        assertEquals("9106", SharedPrefManager.getPrefVal(app, "user_id"));

        signInWith(Robolectric.buildActivity(LoginSignup.class).setup().get(), R.id.button_google,
                "id", "g-903", "name", "Isha Gill", "email", "isha@example.com");
        SignUp2 verify = AppRun.follow(SignUp2.class);
        assertEquals("Isha Gill", SharedPrefManager.getPrefVal(app, "name_of_user"));
        Ui.type(Ui.dialog(), R.id.entertext, "9876560010");
        Ui.tap(Ui.dialog(), R.id.dialog_pos_btn);
        Ui.type(Ui.root(verify), R.id.otp_view, AppRun.lastCode("+919876560010"));
        AppRun.follow(NewDashboard.class);
    }
}
