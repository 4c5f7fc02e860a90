/*
 * Drives the forgot-password flow on LoginSignup through to a new password in Robolectric. Each
 * test opens the dialog with forgot(), enters an e-mail or a mobile number, types the sent code on
 * New_OTP_Screen and sets the password through newPassword(). Codes for the server's addresses
 * come from AppRun.lastCode. The code for the number under another country code is read from the
 * last log line tagged PhoneAuthProvider. Tests end by reading the user_id preference to tell
 * which seeded account ended up logged in.
 */
package com.TalviMex.android.Bank.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.AppRun;
import com.TalviMex.android.Bank.LoginSignup;
import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.SplashScreen;
import com.TalviMex.android.Bank.classes.NewDashboard;
import com.TalviMex.android.Bank.fragments.Login;
import com.TalviMex.android.Bank.newotp.ChangePasswordOTP;
import com.TalviMex.android.Bank.newotp.LinkingAccountScreen;
import com.TalviMex.android.Bank.newotp.New_OTP_Screen;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * Forgot password from the login screen: e-mail or mobile (+91 with the server's code, another
 * country picked from the list with the phone-auth stand-in's code), the account choice when several
 * share the number, the new password, and logging in with it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

    /**
     * The Application whose preferences Ui.start fills and whose user_id the tests read back after
     * logging in.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before every test, so each one starts with the server seeded from the account file,
        // the permissions granted and the domain preferences set, even when a test builds
        // LoginSignup directly without SplashScreen.
        Ui.start();
    }

    /** The login screen's "forgot password" (under the password field the username opens). */
    private static View forgot(LoginSignup login, String username) {
        // The username goes in first because only a known name opens the password panel, where
        // text_forgotpass sits; the method returns the newest showing dialog, or null if none is
        // showing.
        Ui.username(login, username);
        Ui.tap(Ui.page(login, Login.class), R.id.text_forgotpass);
        return Ui.dialog();
    }

    /** Types the new password twice on ChangePasswordOTP and confirms the service's answer. */
    private static void newPassword(ChangePasswordOTP change, String password) {
        // Both fields get the same text; the confirmation dialog is then closed with button1, its
        // positive button, and the screen must be finishing afterwards.
        View r = Ui.root(change);
        Ui.type(r, R.id.change_password_edit, password);
        Ui.type(r, R.id.re_change_password_edit, password);
        Ui.tap(r, R.id.dialog_pos_btn);
        assertTrue(Ui.texts(Ui.dialog()).contains("Your password has been changed. Log in with the new password."));
        Ui.tap(Ui.dialog(), android.R.id.button1);
        assertTrue(change.isFinishing());
    }

    @Test
    public void emailCodeSetsANewPasswordThatLogsIn() {
        // Starting from SplashScreen also covers the normal start path that leads to LoginSignup.
        Robolectric.buildActivity(SplashScreen.class).setup();
        View d = forgot(AppRun.follow(LoginSignup.class), "kiran@example.com");
        Ui.tap(d, R.id.relative_email);
        Ui.type(d, R.id.eText, "kiran@example.com");
        Ui.tap(d, R.id.dialog_pos_btn);

        New_OTP_Screen otp = AppRun.follow(New_OTP_Screen.class);
        View r = Ui.root(otp);
        assertEquals("email address", ((TextView) r.findViewById(R.id.text_email_mobile)).getText().toString());
        String code = AppRun.lastCode("kiran@example.com");
        // Always types a code different from the real one: "2222" when the sent code is "1111",
        // otherwise "1111" (for example, a sent "5843" gets "1111").
        Ui.type(r, R.id.code_ver, code.equals("1111") ? "2222" : "1111");
        assertEquals("Invalid verification code. Please try again.", Ui.snack(r));
        // No tap follows: typing the right code is enough for the screen to move on to
        // ChangePasswordOTP.
        Ui.type(r, R.id.code_ver, code);
        newPassword(AppRun.follow(ChangePasswordOTP.class), "newpass1");

        LoginSignup login = Robolectric.buildActivity(LoginSignup.class).setup().get();
        // The old password must now fail; the error dialog is closed and the new password is typed
        // on the same Login page.
        Ui.logIn(login, "kiran@example.com", "oldpass1");
        assertTrue(Ui.texts(Ui.dialog()).contains("Invalid username/password"));
        Ui.tap(Ui.dialog(), android.R.id.button1);
        Ui.type(Ui.page(login, Login.class), R.id.field_password, "newpass1");
        Ui.tap(Ui.page(login, Login.class), R.id.login_btn);
        AppRun.follow(NewDashboard.class);
        assertEquals("9103", SharedPrefManager.getPrefVal(app, "user_id"));
    }

    @Test
    public void mobileSharedByTwoAccountsAsksWhichOne() {
        // The number is typed without a prefix, so the default +91 applies, which is why the code
        // is looked up under "+919876544444".
        View d = forgot(Robolectric.buildActivity(LoginSignup.class).setup().get(), "lata.office@example.com");
        Ui.type(d, R.id.entertext, "9876544444");
        Ui.tap(d, R.id.dialog_pos_btn);
        New_OTP_Screen otp = AppRun.follow(New_OTP_Screen.class);
        Ui.type(Ui.root(otp), R.id.code_ver, AppRun.lastCode("+919876544444"));

        LinkingAccountScreen choice = AppRun.follow(LinkingAccountScreen.class);
        RecyclerView rows = choice.findViewById(R.id.linked_recyclerView);
        // Two seeded accounts share the number; row 1 is the office account, and clicking it picks
        // that account, which logs in as 9105 later.
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("Lata Iyer (office) | lata.office@example.com | ", Ui.texts(rows.getChildAt(1)));
        rows.getChildAt(1).performClick();
        newPassword(AppRun.follow(ChangePasswordOTP.class), "office99");

        Ui.logIn(Robolectric.buildActivity(LoginSignup.class).setup().get(), "lata.office@example.com", "office99");
        AppRun.follow(NewDashboard.class);
        assertEquals("9105", SharedPrefManager.getPrefVal(app, "user_id"));
    }

    @Test
    public void otherCountryPickedFromTheListUsesThePhoneSignInCode() {
        View d = forgot(Robolectric.buildActivity(LoginSignup.class).setup().get(), "tom@example.com");
        Ui.tap(d, R.id.relative_countryCode);
        View countries = Ui.dialog();
        ((SearchView) countries.findViewById(R.id.searchView)).setQuery("united st", false);
        AppRun.settle();
        RecyclerView list = countries.findViewById(R.id.country_listview);
        // The query "united st" leaves two countries in the list, and the first row is the +1
        // entry.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("+1 | United States | ", Ui.texts(list.getChildAt(0)));
        list.getChildAt(0).performClick();
        // settle lets the country dialog close and the pick reach the forgot dialog's countryCode
        // field before it is read.
        AppRun.settle();
        assertEquals("+1", ((TextView) d.findViewById(R.id.countryCode)).getText().toString());
        Ui.type(d, R.id.entertext, "2025550123");
        Ui.tap(d, R.id.dialog_pos_btn);

        New_OTP_Screen otp = AppRun.follow(New_OTP_Screen.class);
        View r = Ui.root(otp);
        assertEquals("Code Sent Successfully", Ui.snack(r));
        List<ShadowLog.LogItem> sms = ShadowLog.getLogsForTag("PhoneAuthProvider");
        String text = sms.get(sms.size() - 1).msg;
        // The assertion message is the log line itself, so a failure shows what was sent; the
        // number is +1 joined to the typed digits.
        assertTrue(text, text.startsWith("SMS to +12025550123: "));
        // Takes the last six characters of the log line as the code.
        Ui.type(r, R.id.code_ver, text.substring(text.length() - 6));
        newPassword(AppRun.follow(ChangePasswordOTP.class), "tom2222");
    }
}
