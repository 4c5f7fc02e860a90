/*
 * Tests the older variants of the account screens. withText() finds a view by its exact text, and
 * next() taps it and follows to the expected activity. This links LoginUser, LoginPassword, SignUp
 * and MobileVerification by their button labels. The backup fragments are added to a LoginSignup
 * host to check that their layouts inflate. verifyResentCode() is shared by SignUp2_back and
 * SignUp2_today, which differ only in the code field and whether a submit button is tapped.
 */
package com.TalviMex.android.Bank.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.Bank.AppRun;
import com.TalviMex.android.Bank.LoginSignup;
import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.SignUp2_back;
import com.TalviMex.android.Bank.SignUp2_today;
import com.TalviMex.android.Bank.classes.SelectMainCat;
import com.TalviMex.android.Bank.fragments.Login_backup;
import com.TalviMex.android.Bank.fragments.SignUpStep1_backup;
import com.TalviMex.android.Bank.user_profile.LoginPassword;
import com.TalviMex.android.Bank.user_profile.LoginUser;
import com.TalviMex.android.Bank.user_profile.MobileVerification;
import com.TalviMex.android.Bank.user_profile.SignUp;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The older variants: the user_profile screens open one from the other, the backup fragments inflate
 * their layouts, and SignUp2_back / SignUp2_today verify a resent code and open SelectMainCat.
 */
@RunWith(RobolectricTestRunner.class)
public class VariantsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Same start as the other account tests: seeded server, permissions and domain
        // preferences.
        Ui.start();
    }

    /**
     * Depth-first, parent before children: returns the first TextView whose text equals text
     * exactly, or null when there is none.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // The instanceof test in the loop condition skips the loop for views that are not groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends Activity> T next(Activity from, String button, Class<T> cls) {
        // The button is found by its visible label, not by id.
        withText(Ui.root(from), button).performClick();
        return AppRun.follow(cls);
    }

    @Test
    public void userProfileScreensOpenOneFromTheOther() {
        LoginUser user = Robolectric.buildActivity(LoginUser.class).setup().get();
        // The chain reads LoginUser "Next" to LoginPassword, then "Continue" to SignUp, then "Sign
        // up" to MobileVerification.
        SignUp signUp = next(next(user, "Next", LoginPassword.class), "Continue", SignUp.class);
        MobileVerification mobile = next(signUp, "Sign up", MobileVerification.class);
        assertNotNull(mobile.findViewById(R.id.otp_view));
    }

    @Test
    public void backupFragmentsInflateTheirLayouts() {
        LoginSignup host = Robolectric.buildActivity(LoginSignup.class).setup().get();
        Fragment login = new Login_backup();
        Fragment signUp = new SignUpStep1_backup();
        // Both fragments go into the host's content view, and commitNow runs the transaction at
        // once, so getView() is set by the checks below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, login)
                .add(android.R.id.content, signUp).commitNow();
        AppRun.settle();
        assertNotNull(login.getView().findViewById(R.id.btn_createaccount));
        assertNotNull(signUp.getView().findViewById(R.id.terms_conditons));
    }

    /** Resends the code to the stored number, types it as the screen takes it and follows to SelectMainCat. */
    private void verifyResentCode(Class<? extends Activity> cls, String userId, String mobile, int field, int submit) {
        // Set before the screen is built, so they are in place when it starts.
        SharedPrefManager.setPrefVal(app, "user_id", userId);
        SharedPrefManager.setPrefVal(app, "mobile_num", mobile);
        Activity screen = Robolectric.buildActivity(cls).setup().get();
        View r = Ui.root(screen);

        Ui.tap(r, R.id.change_number);
        assertTrue(Ui.texts(Ui.dialog()).startsWith("Verification | ✕ | "));
        // Five digits are refused with a toast and leave the dialog open, so cross_icon closes it;
        // Ui.dialog() gives null once the latest dialog is no longer showing.
        Ui.type(Ui.dialog(), R.id.entertext, "98765");
        Ui.tap(Ui.dialog(), R.id.dialog_pos_btn);
        assertEquals("Please Enter Valid Mobile Number", ShadowToast.getTextOfLatestToast());
        Ui.tap(Ui.dialog(), R.id.cross_icon);
        assertEquals(null, Ui.dialog());

        // the resend keeps the stored number, not the refused one typed in the dialog
        Ui.tap(r, R.id.resend_pin);
        // Expected snackbar text after the resend.
        assertEquals("Code will be sent to registered mobile number.", Ui.snack(r));
        assertEquals(mobile, SharedPrefManager.getPrefVal(app, "mobile_num"));
        assertEquals(mobile, ((TextView) r.findViewById(R.id.entertext)).getText().toString());
        // The code is keyed by the full number, for example "+919876577777".
        Ui.type(r, field, AppRun.lastCode("+91" + mobile));
        // 0 means the screen acts on the typed code alone; otherwise the given submit button is
        // tapped.
        if (submit != 0) {
            Ui.tap(r, submit);
        }
        // The extra defaults to false, so the check fails when SelectMainCat is opened without
        // first_time set to true.
        assertTrue(AppRun.follow(SelectMainCat.class).getIntent().getBooleanExtra("first_time", false));
    }

    @Test
    public void signUp2BackVerifiesACodeAndOpensSelectMainCat() {
        // SignUp2_back takes the code in code_ver and needs submit_vcode tapped.
        verifyResentCode(SignUp2_back.class, "9107", "9876577777", R.id.code_ver, R.id.submit_vcode);
    }

    @Test
    public void signUp2TodayVerifiesACodeAndOpensSelectMainCat() {
        // SignUp2_today takes the code in otp_view with no submit tap.
        verifyResentCode(SignUp2_today.class, "9108", "9876588888", R.id.otp_view, 0);
    }
}
