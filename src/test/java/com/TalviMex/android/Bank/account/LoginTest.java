package com.TalviMex.android.Bank.account;

import static org.junit.Assert.assertEquals;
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

/**
 * Start (fresh, remembered, remembered with an unverified mobile) and the two-step log in, with the
 * refusals they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Ui.start();
    }

    private void remember(String userId, String name, String password) {
        SharedPrefManager.setPrefVal(app, "user_id", userId);
        SharedPrefManager.setPrefVal(app, "user_name", name);
        SharedPrefManager.setPrefVal(app, "password", password);
    }

    @Test
    public void startGoesToLoginOrSignsTheRememberedUserIn() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertTrue(AppRun.follow(LoginSignup.class).findViewById(R.id.field_username).isShown());

        remember("9101", "ravi@example.com", "pass111");
        Robolectric.buildActivity(SplashScreen.class).setup();
        AppRun.follow(NewDashboard.class);
        assertEquals("Ravi Kumar", SharedPrefManager.getPrefVal(app, "name_of_user"));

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
        assertTrue(r.findViewById(R.id.field_password).isShown());
        Ui.type(r, R.id.field_password, "pass111");
        Ui.tap(r, R.id.login_btn);

        AppRun.follow(NewDashboard.class);
        assertEquals("9101", SharedPrefManager.getPrefVal(app, "user_id"));
        assertEquals("pass111", SharedPrefManager.getPrefVal(app, "password"));
    }

    @Test
    public void logInRefusesEmptyFieldsWrongPasswordAndUnknownNames() {
        LoginSignup login = Robolectric.buildActivity(LoginSignup.class).setup().get();
        View r = Ui.username(login, "  ");
        assertEquals("Please Enter Valid Username/Email", Ui.snack(r));

        Ui.username(login, "nobody@example.com");
        assertTrue(Ui.texts(Ui.dialog()).contains("nobody@example.com is not registered with us"));
        Ui.tap(Ui.dialog(), R.id.signup_pop_button);
        assertEquals(1, login.login_signup_pager.getCurrentItem());
        assertEquals("nobody@example.com", ((TextView) Ui.page(login, SignUpStep1.class).findViewById(R.id.field_email)).getText().toString());
        login.onBackPressed();

        Ui.username(login, "ravi@example.com");
        Ui.tap(r, R.id.login_btn);
        assertEquals("Please enter password", Ui.snack(r));
        Ui.type(r, R.id.field_password, "wrong-one");
        Ui.tap(r, R.id.login_btn);
        assertTrue(Ui.texts(Ui.dialog()).contains("Invalid username/password"));
        assertEquals("", SharedPrefManager.getPrefVal(app, "user_id"));
    }

    @Test
    public void logInWithAnUnverifiedMobileOpensTheCodeScreen() {
        LoginSignup login = Robolectric.buildActivity(LoginSignup.class).setup().get();
        Ui.logIn(login, "meena@example.com", "pass222");
        AppRun.follow(SignUp2.class);
        assertTrue(Ui.texts(Ui.dialog()).contains("Change Mobile Number"));
    }
}
