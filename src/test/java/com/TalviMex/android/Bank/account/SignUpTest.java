/*
 * Tests sign-up from the "not registered" prompt through to the dashboard. signUp() asks for the
 * unknown name, takes the prompt and fills SignUpStep1. SignUp2 then takes the server's code, with
 * checks on a wrong code, a resend and a changed number. sms() counts how many texts the server
 * output shows for a number. Results are read from toasts, snackbars, the fields and the
 * mobile_num, name_of_user and password preferences.
 */
package com.TalviMex.android.Bank.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import com.TalviMex.android.Bank.AppRun;
import com.TalviMex.android.Bank.LoginSignup;
import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.SignUp2;
import com.TalviMex.android.Bank.SplashScreen;
import com.TalviMex.android.Bank.classes.NewDashboard;
import com.TalviMex.android.Bank.fragments.SignUpStep1;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Pattern;

/**
 * Sign up: the unknown e-mail's prompt opens SignUpStep1, signup makes the account and SignUp2 takes
 * the code the server sent to verify the mobile (wrong code, resend, change number), then the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Ui.start();
    }

    /** Asks for an unknown username, takes the sign-up prompt and fills in the sign-up page. */
    private View signUp(LoginSignup login, String asked, String name, String email, String mobile, String password) {
        // The asked name must reach SignUpStep1's e-mail field before the fields are overwritten
        // with the given values.
        Ui.username(login, asked);
        Ui.tap(Ui.dialog(), R.id.signup_pop_button);
        View p = Ui.page(login, SignUpStep1.class);
        assertEquals(asked, ((TextView) p.findViewById(R.id.field_email)).getText().toString());
        Ui.type(p, R.id.field_username, name);
        Ui.type(p, R.id.field_email, email);
        Ui.type(p, R.id.field_mobile, mobile);
        Ui.type(p, R.id.field_passwrd, password);
        Ui.tap(p, R.id.sign_up);
        return p;
    }

    private static int sms(String to) {
        // Pattern.quote keeps the "+" in "+91..." from acting as a regex quantifier; the limit -1
        // keeps trailing empty parts, so k occurrences always give k + 1 parts (two texts give
        // three parts, so the count is 2).
        return AppRun.serverOutput().split(Pattern.quote("SMS to " + to + ":"), -1).length - 1;
    }

    @Test
    public void signUpThenTheServersCodeOpensTheDashboard() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        signUp(AppRun.follow(LoginSignup.class), "neha@example.com", "Neha Verma", "neha@example.com", "9876560001", "neha123");

        SignUp2 verify = AppRun.follow(SignUp2.class);
        // SignUp2 shows the mobile number as typed, without the +91 the code is keyed under.
        assertEquals("9876560001", ((TextView) verify.findViewById(R.id.entertext)).getText().toString());
        Ui.type(Ui.root(verify), R.id.otp_view, AppRun.lastCode("+919876560001"));
        AppRun.follow(NewDashboard.class);
        assertEquals("Your mobile number is verified.", ShadowToast.getTextOfLatestToast());
        assertEquals("Neha Verma", SharedPrefManager.getPrefVal(app, "name_of_user"));
        // The clear password never appears in the plain preference; only getSecretPrefVal returns
        // it.
        assertFalse(SharedPrefManager.getPrefVal(app, "password").contains("neha123"));
        assertEquals("neha123", SharedPrefManager.getSecretPrefVal(app, "password"));
    }

    @Test
    public void codeScreenRefusesAWrongCodeResendsAndChangesTheNumber() {
        LoginSignup login = Robolectric.buildActivity(LoginSignup.class).setup().get();
        signUp(login, "arjun@example.com", "Arjun Pal", "arjun@example.com", "9876560002", "arjun123");
        SignUp2 verify = AppRun.follow(SignUp2.class);
        View r = Ui.root(verify);
        String code = AppRun.lastCode("+919876560002");

        // Same trick as elsewhere: "1111" unless the sent code is "1111", then "2222".
        Ui.type(r, R.id.otp_view, code.equals("1111") ? "2222" : "1111");
        assertEquals("Invalid verification code. Please try again.", ShadowToast.getTextOfLatestToast());
        // A refused code also clears the code field.
        assertEquals("", ((TextView) r.findViewById(R.id.otp_view)).getText().toString());

        // a number the server refuses is neither shown nor kept, nor kept by a later resend
        Ui.tap(r, R.id.change_number);
        // Nine digits with a space, so the number is refused and the field keeps the old one.
        Ui.type(Ui.dialog(), R.id.entertext, "98765 6000");
        Ui.tap(Ui.dialog(), R.id.dialog_pos_btn);
        assertEquals("Please enter a valid 10 digit mobile number", ShadowToast.getTextOfLatestToast());
        assertEquals("9876560002", ((TextView) r.findViewById(R.id.entertext)).getText().toString());
        // The change-number dialog stays open after a refusal and must be cancelled before tapping
        // the screen again.
        ShadowDialog.getLatestDialog().cancel();
        Ui.tap(r, R.id.resend_pin);
        // Two texts to the old number: the sign-up one and the resend.
        assertEquals(2, sms("+919876560002"));
        assertEquals("OTP is sent to registered mobile number.", Ui.snack(r));
        assertEquals("9876560002", ((TextView) r.findViewById(R.id.entertext)).getText().toString());
        assertEquals("9876560002", SharedPrefManager.getPrefVal(app, "mobile_num"));

        Ui.tap(r, R.id.change_number);
        Ui.type(Ui.dialog(), R.id.entertext, "9876560003");
        Ui.tap(Ui.dialog(), R.id.dialog_pos_btn);
        assertEquals("9876560003", ((TextView) r.findViewById(R.id.entertext)).getText().toString());
        assertEquals("9876560003", SharedPrefManager.getPrefVal(app, "mobile_num"));

        // a code the service never got (unreachable) can be entered again once it is back
        String newCode = AppRun.lastCode("+919876560003");
        // Port 1 for the HTTP proxy makes the next request fail, which brings up the error
        // snackbar; useServer is then called again with the same seed before the same code is
        // retyped.
        System.setProperty("http.proxyPort", "1");
        Ui.type(r, R.id.otp_view, newCode);
        assertEquals("Something went wrong. Please try later", Ui.snack(r));
        AppRun.useServer(Ui.SEED);
        Ui.type(r, R.id.otp_view, newCode);
        AppRun.follow(NewDashboard.class);
    }

    @Test
    public void signUpRefusesEmptyFieldsAndATakenEmail() {
        LoginSignup login = Robolectric.buildActivity(LoginSignup.class).setup().get();
        signUp(login, "vikram@example.com", "Vikram Sen", "vikram@example.com", "9876560004", "vikram1");
        AppRun.follow(SignUp2.class);

        login = Robolectric.buildActivity(LoginSignup.class).setup().get();
        // "vikram.s" is unknown, so the prompt opens; the empty name is refused first, then the
        // already-registered e-mail.
        View p = signUp(login, "vikram.s", "", "vikram@example.com", "9876560005", "vikram2");
        assertEquals("Please enter a username", Ui.snack(p));
        Ui.type(p, R.id.field_username, "Vikram Again");
        Ui.tap(p, R.id.sign_up);
        assertEquals("vikram@example.com is already registered. Please log in.", ShadowToast.getTextOfLatestToast());
        // The refused sign-up starts no screen.
        assertNull(AppRun.nextStarted());
    }
}
