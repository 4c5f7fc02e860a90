/*
 * Robolectric tests drive the screens opened from a signed-in dashboard by clicking views and
 * typing into fields, then check what shows on screen, in dialogs and toasts, in the stored
 * preferences and in the service's recorded output. Each test starts with signIn, reaches a screen
 * through the shared open helper with an index, and waits for asynchronous results with
 * AppRun.waitFor, settle or follow before asserting. The application context is shared so
 * preference reads see what the screens wrote. The last test feeds each screen refused input and
 * checks that nothing changes.
 */
package com.TalviMex.android.Bank.classes;

import static com.TalviMex.android.Bank.classes.NewDashboardTest.open;
import static com.TalviMex.android.Bank.classes.NewDashboardTest.shownText;
import static com.TalviMex.android.Bank.classes.NewDashboardTest.signIn;
import static com.TalviMex.android.Bank.classes.NewDashboardTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;


import com.TalviMex.android.Bank.AppRun;
import com.TalviMex.android.Bank.LoginSignup;
import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.utils.SharedPrefManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The screens the dashboard's drawer opens: Settings and its exam-alert choice,
 * ChangePassword, Contact us and Feedback, with the inputs each refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    /**
     * Context used only for SharedPrefManager reads, which see the same preferences the screens
     * under test write to.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Lets the message shown before run out, clicks the view and waits until the screen shows the
     * text (in its views or a snackbar). A snackbar asked for while another one shows waits behind it
     * held only by a weak reference, so a garbage collection in between would lose it.
     */
    static void clickAndSee(Activity screen, int view, String text) {
        // Advances the paused main looper's clock by 4 seconds, so a toast or snackbar left from
        // an earlier click has expired before the next one must appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        screen.findViewById(view).performClick();
        // Reads all text under the decor view, so a message in a snackbar counts as well as one in
        // the screen's own views.
        AppRun.waitFor(() -> shownText(screen.getWindow().getDecorView()).contains(text), 10000);
    }

    /**
     * Returns the message text of the most recent AlertDialog; if no dialog has been shown,
     * getLatestAlertDialog returns null and this throws.
     */
    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Clicks one alert choice, then waits for the stored "filter_type" code before checking the
     * toast, so the toast check cannot run ahead of the kept choice.
     */
    private void choose(Settings settings, int choice, String told, String kept) {
        settings.findViewById(choice).performClick();
        AppRun.waitFor(() -> kept.equals(SharedPrefManager.getPrefVal(app, "filter_type")), 10000);
        assertEquals(told, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsSendAndKeepTheAlertChoiceAndOpenChangePassword() {
        // Arguments are user id, email and password; the id is what later appears as the "user_id"
        // preference and in the service output.
        NewDashboard dashboard = signIn("9104", "divya@example.com", "divya123");
        Settings settings = open(dashboard, 2, Settings.class);
        // A fresh sign-in shows the account name, the main category and the "as per category"
        // choice already checked.
        assertEquals("Divya Nair", ((TextView) settings.findViewById(R.id.reg_acc_view)).getText().toString());
        assertEquals("General Knowledge", ((TextView) settings.findViewById(R.id.main_cat)).getText().toString());
        assertTrue(((RadioButton) settings.findViewById(R.id.as_per_cat)).isChecked());

        // Codes traced here: subscribe_all keeps "1", stop_all keeps "2", and as_per_cat keeps
        // "0".
        choose(settings, R.id.subscribe_all, "You will get all exam alerts.", "1");
        choose(settings, R.id.stop_all, "You will get no exam alerts.", "2");
        settings.finish();
        // Reopening proves the stop_all choice was kept across screens, not just held by the radio
        // group.
        settings = open(dashboard, 2, Settings.class);
        assertTrue(((RadioButton) settings.findViewById(R.id.stop_all)).isChecked());
        choose(settings, R.id.as_per_cat, "You will get exam alerts of your categories.", "0");

        settings.findViewById(R.id.change_pass).performClick();
        AppRun.follow(ChangePassword.class);

        // the service kept "as per category": the Exam Alerts tab lists the alert categories
        ((TabLayout) dashboard.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        // Clicking tab 1 and waiting for "Government Jobs" in the view pager shows the choice
        // restored last, "0", took effect on the service side.
        AppRun.waitFor(() -> shownText(dashboard.findViewById(R.id.viewpager)).contains("Government Jobs"), 10000);
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() {
        NewDashboard dashboard = signIn("9102", "meena@example.com", "meena123");
        open(dashboard, 2, Settings.class).findViewById(R.id.change_pass).performClick();
        ChangePassword change = AppRun.follow(ChangePassword.class);
        type(change, R.id.current_pwd, "meena123");
        type(change, R.id.new_pwd, "monsoon7");
        type(change, R.id.cnfrm_pwd, "monsoon7");
        change.findViewById(R.id.submit).performClick();
        // Lets the submit's work finish so the result dialog exists before dialogMessage reads it.
        AppRun.settle();
        assertEquals("Your password has been changed.", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the success dialog closes the ChangePassword screen.
        assertTrue(change.isFinishing());
        // the new password is kept for the next start, but neither logged nor in clear text
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // String.valueOf turns a null log message into "null", so contains never throws; the
            // message itself is the failure text.
            assertFalse(item.msg, String.valueOf(item.msg).contains("monsoon7"));
        }
        // The plain "password" preference must not hold the new password; only the secret store
        // returns it, as the next line checks.
        assertFalse(SharedPrefManager.getPrefVal(app, "password").contains("monsoon7"));
        assertEquals("monsoon7", SharedPrefManager.getSecretPrefVal(app, "password"));

        // log out (it asks first) and log in again: the old password is refused, the new one works
        open(dashboard, 3, null);
        // Logout shows a confirmation dialog, and only its positive button leads back to
        // LoginSignup.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pos_btn).performClick();
        LoginSignup login = AppRun.follow(LoginSignup.class);
        // Logging out clears the stored user id to an empty string.
        assertEquals("", SharedPrefManager.getPrefVal(app, "user_id"));
        type(login, R.id.field_username, "meena@example.com");
        // Login takes two steps: the username is sent with go_btn before the password field is
        // used.
        login.findViewById(R.id.go_btn).performClick();
        AppRun.settle();
        type(login, R.id.field_password, "meena123");
        login.findViewById(R.id.login_btn).performClick();
        AppRun.settle();
        assertEquals("Invalid username/password", dialogMessage());
        type(login, R.id.field_password, "monsoon7");
        login.findViewById(R.id.login_btn).performClick();
        AppRun.follow(NewDashboard.class);
        assertEquals("9102", SharedPrefManager.getPrefVal(app, "user_id"));
    }

    @Test
    public void contactRequestAndFeedbackReachTheService() {
        NewDashboard dashboard = signIn("9101", "ravi@example.com", "ravi123");
        ContactUs contact = open(dashboard, 1, ContactUs.class);
        type(contact, R.id.contact_name, "Ravi Kumar");
        type(contact, R.id.contact_number, "9123456780");
        clickAndSee(contact, R.id.submit_btn, "Thank you, Ravi Kumar. We will call you at 9123456780 soon.");
        // After a successful request the number field is no longer shown.
        assertFalse(contact.findViewById(R.id.contact_number).isShown());
        // The expected text stops before the closing brace, so further fields after "email" still
        // match.
        assertTrue(AppRun.serverOutput().contains(
                "Call-back request: {\"user_id\": \"9101\", \"name\": \"Ravi Kumar\", \"number\": \"9123456780\", \"email\": \"ravi@example.com\""));

        Feedback feedback = open(dashboard, 0, Feedback.class);
        type(feedback, R.id.cfe_subject, "Timer");
        type(feedback, R.id.cfe_description, "Please let the timer pause during calls.");
        feedback.findViewById(R.id.submitFeedback).performClick();
        AppRun.settle();
        assertEquals("Thank you for your feedback.", dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(feedback.isFinishing());
        assertTrue(AppRun.serverOutput().contains(
                "Feedback: {\"user_id\": \"9101\", \"subject\": \"Timer\", \"comment\": \"Please let the timer pause during calls.\""));
    }

    @Test
    public void screensRefuseEmptyWrongAndShortInput() {
        NewDashboard dashboard = signIn("9101", "ravi@example.com", "ravi123");
        open(dashboard, 2, Settings.class).findViewById(R.id.change_pass).performClick();
        ChangePassword change = AppRun.follow(ChangePassword.class);
        // Each row holds the current, new and confirm passwords and the message that must appear;
        // for example "short" has 5 characters and fails the more-than-6 rule.
        String[][] refused = {
                {"", "monsoon7", "monsoon7", "Please Enter Current Password"},
                {"ravi123", "", "", "Please Enter New Password."},
                {"ravi123", "short", "short", "Password should be greater than 6 characters."},
                {"ravi123", "monsoon7", "", "Please fill Confirm Password."},
                {"wrong12", "monsoon7", "monsoon7", "Current Password does not match."},
                {"ravi123", "monsoon7", "monsoon8", "New and Confirm Password do not match."},
                {"ravi123", "ravi123", "ravi123", "New Password should be different from Old Password."}};
        for (String[] r : refused) {
            type(change, R.id.current_pwd, r[0]);
            type(change, R.id.new_pwd, r[1]);
            type(change, R.id.cnfrm_pwd, r[2]);
            clickAndSee(change, R.id.submit, r[3]);
        }
        // After all seven refusals the secret store still holds the original password.
        assertEquals("ravi123", SharedPrefManager.getSecretPrefVal(app, "password"));

        ContactUs contact = open(dashboard, 1, ContactUs.class);
        // With both fields empty, only the name is asked for first.
        clickAndSee(contact, R.id.submit_btn, "Please enter your name.");
        type(contact, R.id.contact_name, "Ravi Kumar");
        clickAndSee(contact, R.id.submit_btn, "Please enter your contact number.");
        type(contact, R.id.contact_number, "98765");
        // Five digits are refused, while the ten-digit "9123456780" in the other test is accepted.
        clickAndSee(contact, R.id.submit_btn, "Please enter valid contact number.");

        Feedback feedback = open(dashboard, 0, Feedback.class);
        type(feedback, R.id.cfe_description, "Nice app");
        // A description alone is not enough; the subject is checked.
        clickAndSee(feedback, R.id.submitFeedback, "Please enter subject.");
        type(feedback, R.id.cfe_subject, "Timer");
        type(feedback, R.id.cfe_description, "  ");
        // A description of only spaces is treated as empty.
        clickAndSee(feedback, R.id.submitFeedback, "Please describe your views.");
        // Neither refused attempt sent the "Timer" / "Nice app" pair to the service.
        assertFalse(AppRun.serverOutput().contains("\"subject\": \"Timer\", \"comment\": \"Nice app\""));
    }
}
