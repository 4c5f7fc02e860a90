/*
 * Robolectric tests for push messages, run against the stub data also used by NewDashboardTest.
 * Creating FCMMessageHandler stores a token under gcmToken, and the tests check through
 * AppRun.serverOutput that a login or a sign-up sends that token with the user id. deliver plays
 * an incoming message through the service's start command. openNotification fires the single
 * posted notification as a tap does and checks that the screen it opens has cleared the
 * notifications, and messageDialog then finds the dialog that shows the message. The second test
 * also checks that Stop_service cancels a single notification by id, and that Feedback and
 * ExamAlerts opened from a notification clear the rest.
 */
package com.TalviMex.android.Bank.classes;

import static com.TalviMex.android.Bank.classes.NewDashboardTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.widget.TextView;

import com.TalviMex.android.Bank.AppRun;
import com.TalviMex.android.Bank.LoginSignup;
import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.SplashScreen;
import com.TalviMex.android.Bank.backgroundservices.Stop_service;
import com.TalviMex.android.Bank.fcm.FCMMessageHandler;
import com.TalviMex.android.Bank.utils.CommonPermission;
import com.TalviMex.android.Bank.utils.SharedPrefManager;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Push messages: the token the messaging service hands over goes to the service with a
 * login or sign-up; a message shows a notification that opens the app on its message, and the
 * screens a notification opens clear the notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Queried both through its shadow (every notification posted) and directly (those still
     * active).
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** Hands a message to the app as the messaging service does: an Intent with the data as extras. */
    private static void deliver(String... data) {
        // This is the action the messaging service's start command handles; the extras become the
        // message data.
        Intent message = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // Arguments come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
        // on the last key.
        for (int i = 0; i < data.length; i += 2) {
            message.putExtra(data[i], data[i + 1]);
        }
        // Each delivery uses a new service instance, created and then started with flags 0 and
        // start id 1.
        Robolectric.buildService(FCMMessageHandler.class, message).create().startCommand(0, 1);
    }

    /** Opens the only notification, as a tap on it does: the screen it opens clears the notifications. */
    private <T extends Activity> T openNotification(Class<T> screen) throws Exception {
        // Precondition: exactly one notification was posted since the application was made.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Sending the content PendingIntent stands in for the user's tap.
        shadowOf(notifications).getAllNotifications().get(0).contentIntent.send();
        T opened = AppRun.follow(screen);
        // The opened screen must have cleared every active notification by the time it is up.
        assertEquals(0, notifications.getActiveNotifications().length);
        return opened;
    }

    /** The message dialog the screen shows (loading dialogs aside). */
    private static Dialog messageDialog() {
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The last showing dialog that has a dialog_message view wins; loading dialogs lack
            // it, and the result is null if none match.
            found = d.isShowing() && d.findViewById(R.id.dialog_message) != null ? d : found;
        }
        return found;
    }

    private static String text(Dialog dialog, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void messageOpensTheLoginScreenOrTheDashboardOnIt() throws Exception {
        AppRun.useServer(NewDashboardTest.DATA);
        // Grants every permission the app lists as required before the splash screen runs.
        shadowOf(app).grantPermissions(CommonPermission.requiredPermissions);
        // Creating the service is enough to store a token, which must not be empty.
        Robolectric.buildService(FCMMessageHandler.class).create();
        String token = SharedPrefManager.getPrefVal(app, "gcmToken");
        assertFalse(token.isEmpty());

        // signed out: the login screen shows the message
        Robolectric.buildActivity(SplashScreen.class).setup();
        AppRun.follow(LoginSignup.class);
        // Type 0 carries only a title and a message.
        deliver("type", "0", "title", "Mock test tonight", "message", "A free mock test opens at 8 pm.");
        // The first posted notification carries title and text as the standard notification
        // extras.
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Mock test tonight", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A free mock test opens at 8 pm.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        LoginSignup login = openNotification(LoginSignup.class);
        Dialog dialog = messageDialog();
        assertEquals("Mock test tonight", text(dialog, R.id.dialog_title_text));
        assertEquals("A free mock test opens at 8 pm.", text(dialog, R.id.dialog_message));

        // the login sends the token as regId
        type(login, R.id.field_username, "ravi@example.com");
        login.findViewById(R.id.go_btn).performClick();
        AppRun.settle();
        type(login, R.id.field_password, "ravi123");
        login.findViewById(R.id.login_btn).performClick();
        AppRun.follow(NewDashboard.class);
        // The stub server logs the token it received together with the user id 9101.
        assertTrue(AppRun.serverOutput().contains("Push token of 9101: " + token));

        // signed in: the dashboard shows it; type 2 opens its link
        deliver("type", "2", "title", "New version", "message", "Update for the new test series.",
                "link", "http://www.examprep.example/app");
        openNotification(NewDashboard.class);
        dialog = messageDialog();
        assertEquals("New version", text(dialog, R.id.dialog_title_text));
        assertEquals("Update for the new test series.", text(dialog, R.id.dialog_message));
        dialog.findViewById(R.id.dialog_pos_btn).performClick();
        // The positive button starts an ACTION_VIEW intent for the message's link.
        Intent link = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://www.examprep.example/app", link.getDataString());

        // type 11: an HTML message without buttons, closed by a tap on it
        deliver("type", "11", "title", "Results", "message", "Results are <b>out</b>.");
        openNotification(NewDashboard.class);
        dialog = messageDialog();
        assertEquals("Results are out.", text(dialog, R.id.dialog_message));
        // No buttons are shown, so the only way out is the tap on the message below.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_pos_btn).getVisibility());
        dialog.findViewById(R.id.dialog_message).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void signUpSendsTheTokenAndNotificationsAreClearedOrCancelled() throws Exception {
        AppRun.useServer(NewDashboardTest.DATA);
        shadowOf(app).grantPermissions(CommonPermission.requiredPermissions);
        Robolectric.buildService(FCMMessageHandler.class).create();
        Robolectric.buildActivity(SplashScreen.class).setup();
        LoginSignup login = AppRun.follow(LoginSignup.class);
        // An address the stub data does not know, so Go offers sign-up instead of the password
        // field.
        type(login, R.id.field_username, "tara@example.com");
        login.findViewById(R.id.go_btn).performClick();
        AppRun.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.signup_pop_button).performClick();
        AppRun.settle();
        // The sign-up form is the second fragment the login screen holds.
        View form = login.getSupportFragmentManager().getFragments().get(1).getView();
        ((TextView) form.findViewById(R.id.field_username)).setText("Tara Sen");
        ((TextView) form.findViewById(R.id.field_email)).setText("tara@example.com");
        ((TextView) form.findViewById(R.id.field_mobile)).setText("9876500188");
        ((TextView) form.findViewById(R.id.field_passwrd)).setText("tara1234");
        form.findViewById(R.id.sign_up).performClick();
        // (?s) lets . match across lines of the server output; the user id is any number because
        // sign-up creates it.
        AppRun.waitFor(() -> AppRun.serverOutput().matches("(?s).*Push token of \\d+: "
                + SharedPrefManager.getPrefVal(app, "gcmToken") + ".*"), 10000);

        // Stop_service cancels the notification it is given, and only that one, and closes
        deliver("type", "1", "title", "First", "message", "one");
        // The pause puts the two deliveries at different clock times; both must be active
        // afterwards, as the next assertion checks.
        Thread.sleep(5);
        deliver("type", "1", "title", "Second", "message", "two");
        StatusBarNotification[] active = notifications.getActiveNotifications();
        assertEquals(2, active.length);
        // The order of active notifications is not assumed, so the first is found by its title.
        int first = active[0].getNotification().extras.getString(Notification.EXTRA_TITLE).equals("First")
                ? active[0].getId() : active[1].getId();
        // Stop_service cancels the notification with the notificId extra and finishes at once.
        assertTrue(Robolectric.buildActivity(Stop_service.class, new Intent(app, Stop_service.class).putExtra("notificId", first)).setup().get().isFinishing());
        active = notifications.getActiveNotifications();
        assertEquals(1, active.length);
        assertEquals("Second", active[0].getNotification().extras.getString(Notification.EXTRA_TITLE));

        // Feedback and an exam alert opened from a notification clear them
        Robolectric.buildActivity(Feedback.class, new Intent(app, Feedback.class).putExtra("app_in_bg", false)).setup();
        assertEquals(0, notifications.getActiveNotifications().length);
        deliver("type", "1", "title", "Clerk recruitment", "message", "5000 posts");
        // came_from_notifications marks the exam alert as opened from a notification, which clears
        // the remaining one.
        Robolectric.buildActivity(ExamAlerts.class, new Intent(app, ExamAlerts.class).putExtra("rid", "701")
                .putExtra("title", "Clerk recruitment").putExtra("extra_data", "701").putExtra("came_from_notifications", 1)).setup();
        assertEquals(0, notifications.getActiveNotifications().length);
    }
}
