/*
 * Drives the app in Robolectric through two account flows: a signed-in user sees the welcome
 * screen only on the first dashboard visit, and logging out from the navigation drawer asks for
 * confirmation, clears the stored user id and sends the next start to the login screen. setUp
 * writes the prefs a login leaves, so SplashScreen goes on to the dashboard. startShowsWelcome
 * replays one app start and scans the intents started since then for WelcomeScreen.
 */
package com.TalviMex.android.Bank.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.TalviMex.android.Bank.AppRun;
import com.TalviMex.android.Bank.LoginSignup;
import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.SplashScreen;
import com.TalviMex.android.Bank.WelcomeScreen;
import com.TalviMex.android.Bank.classes.NewDashboard;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The welcome screen on the first dashboard visit only, and log out from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeLogoutTest {

    /**
     * Application context that the prefs below are written to and read back from.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Ui.start();
        // These three prefs are what a login leaves. With them SplashScreen goes on to
        // NewDashboard instead of the login screen.
        SharedPrefManager.setPrefVal(app, "user_id", "9101");
        SharedPrefManager.setPrefVal(app, "user_name", "ravi@example.com");
        SharedPrefManager.setPrefVal(app, "password", "pass111");
    }

    /** Starts the app, lands on the dashboard and says whether it opened the welcome screen. */
    private static boolean startShowsWelcome() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        AppRun.follow(NewDashboard.class);
        // Drains each intent started since the dashboard opened. Other screens may be queued too,
        // so each intent is matched by the class name of its component, and intents without a
        // component are passed over.
        for (Intent i = AppRun.nextStarted(); i != null; i = AppRun.nextStarted()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(WelcomeScreen.class.getName())) {
                WelcomeScreen welcome = AppRun.launch(i);
                assertEquals("Welcome Ravi", ((TextView) welcome.findViewById(R.id.welcome_txt)).getText().toString());
                // Get started must finish the welcome screen. Returning here stops the drain at
                // the first WelcomeScreen intent.
                Ui.tap(Ui.root(welcome), R.id.get_started);
                assertTrue(welcome.isFinishing());
                return true;
            }
        }
        // The queue ran dry without a WelcomeScreen intent, so the dashboard skipped the welcome.
        return false;
    }

    @Test
    public void welcomeComesOnTheFirstDashboardVisitOnly() {
        // Both starts run in one test, so whatever the first visit leaves behind makes the second
        // start skip the welcome.
        assertTrue(startShowsWelcome());
        assertFalse(startShowsWelcome());
    }

    @Test
    public void logOutFromTheDrawerAsksThenShowsTheLoginScreenAtEachStart() {
        Robolectric.buildActivity(SplashScreen.class).setup();
        NewDashboard dashboard = AppRun.follow(NewDashboard.class);
        ((DrawerLayout) dashboard.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        ListView menu = dashboard.findViewById(R.id.lst_menu_items);
        // Row 3 of the drawer's adapter is the Logout entry. performItemClick gets that same
        // position and id, so the list's listener handles it as a tap on that row.
        View row = menu.getAdapter().getView(3, null, menu);
        assertTrue(Ui.texts(row).contains("Logout"));
        menu.performItemClick(row, 3, 3);
        AppRun.settle();
        // The confirmation dialog is only read after settling, since the click's work runs on the
        // main looper.
        assertTrue(Ui.texts(Ui.dialog()).contains("Do you want to Logout?"));
        Ui.tap(Ui.dialog(), R.id.dialog_pos_btn);

        AppRun.follow(LoginSignup.class);
        assertTrue(dashboard.isFinishing());
        // Logout empties the stored user id, which is why the next start below does not reach the
        // dashboard.
        assertEquals("", SharedPrefManager.getPrefVal(app, "user_id"));
        // A fresh start after logout lands on LoginSignup with its username field visible.
        Robolectric.buildActivity(SplashScreen.class).setup();
        assertTrue(AppRun.follow(LoginSignup.class).findViewById(R.id.field_username).isShown());
    }
}
