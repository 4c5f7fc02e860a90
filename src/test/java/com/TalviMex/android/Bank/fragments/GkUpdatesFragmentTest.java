/*
 * Drives the GK updates tab of NewDashboard, the GkUpdatesDatewise list and the GkDailyPost
 * screen, checking their RecyclerView rows and the date label against the day the test asked for.
 * Tests sign in with dashboard and find the tab's fragment with tab. They then tap the arrows,
 * pick dates in the fragment's own picker, or open posts and follow the activity each one starts
 * through AppRun.follow. Every date is relative to the device's today through day and shown, so
 * the expected labels move with the clock. dashboard and tab are package-private statics that
 * ExamNotificationsFragmentTest also uses.
 */
package com.TalviMex.android.Bank.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.AppRun;
import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.classes.GkDailyPost;
import com.TalviMex.android.Bank.classes.GkUpdatesDatewise;
import com.TalviMex.android.Bank.classes.NewDashboard;
import com.TalviMex.android.Bank.utils.CommonPermission;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The GK updates tab (a day's posts by heading, the day arrows and picker, View All) and a post
 * (GkDailyPost: its page, Share, View more), against the server's posts on today and days -1, -3,
 * -4, -6 and -9.
 */
@RunWith(RobolectricTestRunner.class)
public class GkUpdatesFragmentTest {

    /**
     * A day's rows as rows() reports them: a heading, then the titles of its posts, then the next
     * heading.
     */
    private static final String TODAY = "National|New rail corridor approved for the north-east|Sports|India wins the junior hockey cup";
    private static final String YESTERDAY = "International|Summit on clean oceans opens|Science & Technology|Weather satellite placed in orbit";

    /** NewDashboard as a signed-in user reaches it, with the prefs a login leaves. */
    static NewDashboard dashboard(String userId, String userName, String password) {
        // The permission grant and the prefs are written before the activity is built, because
        // setup runs its create, start and resume right away.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(CommonPermission.requiredPermissions);
        SharedPrefManager.setPrefVal(app, "user_id", userId);
        SharedPrefManager.setPrefVal(app, "user_name", userName);
        SharedPrefManager.setPrefVal(app, "password", password);
        // All four service domains point at one host, so every request goes to the same server
        // whichever domain the app uses.
        for (int i = 1; i <= 4; i++) {
            SharedPrefManager.setPrefVal(app, "domain" + i, "http://www.examprep.example");
        }
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        AppRun.settle();
        return dashboard;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(NewDashboard dashboard, Class<T> cls) {
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** What a GK list shows, row by row: a heading, then the titles of its posts. */
    private static String rows(View screen) {
        RecyclerView list = screen.findViewById(R.id.common_list);
        List<String> out = new ArrayList<>();
        // Only rows that are laid out are read, and none at all while the list is hidden, so an
        // empty or hidden list gives the empty string.
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView head = row.findViewById(R.id.categoryheading);
            // A heading row has a categoryheading view and a post row has gk_heading instead; a
            // row with neither would throw a NullPointerException here.
            out.add((head != null ? head : (TextView) row.findViewById(R.id.gk_heading)).getText().toString());
        }
        return String.join("|", out);
    }

    private static View row(View screen, int position) {
        // getChildAt counts laid-out views, so position counts from the first row on screen.
        return ((RecyclerView) screen.findViewById(R.id.common_list)).getChildAt(position);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        view.performClick();
        AppRun.settle();
    }

    private static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        // Calendar.add rolls over months and years, so an offset of -4 early in a month lands in
        // the month before.
        c.add(Calendar.DATE, offset);
        return c;
    }

    private static String shown(int offset) {
        // This is the format the date label is compared in; month names follow the default locale.
        return new SimpleDateFormat("MMM dd, yyyy").format(day(offset).getTime());
    }

    /** Picks today + offset in the tab's date picker and submits it. */
    private static void pick(GkUpdatesFragment gk, int offset) {
        // Tapping the date label opens the dialog holding the fragment's dPicker; the date is set
        // on that picker directly, and then the dialog's positive button is pressed.
        tap(gk.getView().findViewById(R.id.current_date));
        Calendar c = day(offset);
        // Calendar.MONTH is zero-based, which is also what DatePicker.updateDate expects.
        gk.dPicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static String page(GkDailyPost post) {
        return shadowOf((WebView) post.findViewById(R.id.daily_post)).getLastLoadDataWithBaseURL().data;
    }

    /** The message of the dialog shown last. */
    private static String message() {
        // This reads the dialog's standard message view, so it works only for an AlertDialog built
        // with a plain message.
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void tabShowsTheDayByHeadingChangesTheDayAndViewAllListsAHeading() {
        AppRun.useServer();
        GkUpdatesFragment gk = tab(dashboard("9001", "asha@example.com", "secret1"), GkUpdatesFragment.class);
        View v = gk.getView();
        assertEquals(TODAY, rows(v));
        assertEquals(shown(0), text(v, R.id.current_date));

        // The arrows step one day back or forward from the day shown.
        tap(v.findViewById(R.id.prev_date));
        assertEquals(YESTERDAY, rows(v));
        assertEquals(shown(-1), text(v, R.id.current_date));
        tap(v.findViewById(R.id.next_date));
        assertEquals(TODAY, rows(v));
        pick(gk, -4);
        assertEquals("Sports|Chess olympiad: team reaches the semi-final", rows(v));
        assertEquals(shown(-4), text(v, R.id.current_date));
        // the tab's view made again (its fragment kept) shows the day it showed
        gk.getParentFragmentManager().beginTransaction().detach(gk).commitNow();
        gk.getParentFragmentManager().beginTransaction().attach(gk).commitNow();
        AppRun.settle();
        v = gk.getView();
        assertEquals("Sports|Chess olympiad: team reaches the semi-final", rows(v));
        assertEquals(shown(-4), text(v, R.id.current_date));

        // Row 0 is the Sports heading; View All opens every post under that heading across days,
        // here today's hockey post and day -4's chess post.
        tap(row(v, 0).findViewById(R.id.categoryViewAll));
        GkUpdatesDatewise all = AppRun.follow(GkUpdatesDatewise.class);
        View list = all.getWindow().getDecorView();
        assertEquals("Sports|India wins the junior hockey cup|Chess olympiad: team reaches the semi-final", rows(list));
        // In the heading's own list the View All button is gone.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.categoryViewAll).getVisibility());
    }

    /** An empty day after today's posts shows the server's message. */
    @Test
    public void anEmptyDayAfterTodaysPostsShowsTheMessage() {
        AppRun.useServer();
        GkUpdatesFragment gk = tab(dashboard("9001", "asha@example.com", "secret1"), GkUpdatesFragment.class);
        View v = gk.getView();
        // Two steps back reach day -2, which has no posts on the server.
        tap(v.findViewById(R.id.prev_date));
        tap(v.findViewById(R.id.prev_date));
        // The list empties instead of keeping the previous day's rows, and the message names the
        // empty day.
        assertEquals("", rows(v));
        assertEquals(shown(-2), text(v, R.id.current_date));
        assertTrue(v.findViewById(R.id.no_item_text_new).isShown());
        assertEquals("No GK updates for " + shown(-2), text(v, R.id.no_item_text_new));
        // Picking a day that has posts hides the message again.
        pick(gk, -3);
        assertEquals("National|Literacy drive reaches a million learners", rows(v));
        assertFalse(v.findViewById(R.id.no_item_text_new).isShown());
    }

    /** An empty today is answered once with yesterday's posts, and the arrows step from yesterday. */
    @Test
    public void anEmptyTodayFallsBackToYesterdayOnceAndTheArrowsStepFromIt() {
        // In this reply file today has no posts, so the tab answers with the day before: the label
        // reads day -1 while the rows are the ones TODAY names.
        AppRun.useServer("src/test/resources/stub/gk-yesterday.json");
        View v = tab(dashboard("9011", "uma@example.com", "secret11"), GkUpdatesFragment.class).getView();
        assertEquals(TODAY, rows(v));
        assertEquals(shown(-1), text(v, R.id.current_date));
        // The arrows step from the day shown, -1, so going back lands on -2.
        tap(v.findViewById(R.id.prev_date));
        assertEquals(YESTERDAY, rows(v));
        assertEquals(shown(-2), text(v, R.id.current_date));
        // Two steps forward reach today again; this time there is no fallback, and the empty day's
        // message is shown.
        tap(v.findViewById(R.id.next_date));
        tap(v.findViewById(R.id.next_date));
        assertEquals("", rows(v));
        assertEquals(shown(0), text(v, R.id.current_date));
        assertEquals("No GK updates for " + shown(0), text(v, R.id.no_item_text_new));
    }

    @Test
    public void postShowsItsPageSharesItsLinkAndViewMoreListsItsHeading() {
        AppRun.useServer();
        View v = tab(dashboard("9001", "asha@example.com", "secret1"), GkUpdatesFragment.class).getView();
        // Row 1 is the first post under the National heading at row 0.
        tap(row(v, 1));
        GkDailyPost post = AppRun.follow(GkDailyPost.class);
        assertEquals("National", post.getSupportActionBar().getTitle());
        assertTrue(page(post).contains("The cabinet approved a new rail corridor"));

        // Share starts a chooser wrapping the send intent, whose text carries the post's link with
        // id 501.
        tap(post.findViewById(R.id.share_friends));
        Intent chooser = AppRun.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent itself sits in the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.examprep.example/gk/post/501"));

        // View more finishes the post and opens the list of its heading, National, across days.
        tap(post.findViewById(R.id.view_more));
        assertTrue(post.isFinishing());
        View list = AppRun.follow(GkUpdatesDatewise.class).getWindow().getDecorView();
        assertEquals("National|New rail corridor approved for the north-east|Literacy drive reaches a million learners", rows(list));
        // Row 2 is the older National post, from day -3.
        tap(row(list, 2));
        GkDailyPost older = AppRun.follow(GkDailyPost.class);
        assertEquals("National", older.getSupportActionBar().getTitle());
        assertTrue(page(older).contains("An adult literacy drive has enrolled one million learners"));

        // a post the service no longer has: its message, and View more finds no heading
        GkDailyPost gone = Robolectric.buildActivity(GkDailyPost.class, new Intent(RuntimeEnvironment.getApplication(), GkDailyPost.class)
                .putExtra("postId", "599").putExtra("date", "2026-01-05").putExtra("title", "National")).setup().get();
        // Post id 599 is not on the server, so the screen shows the service's message in a dialog.
        AppRun.settle();
        assertEquals("This post is no longer available", message());
        // View more still opens the heading list, which then reports that the heading has no
        // posts.
        tap(gone.findViewById(R.id.view_more));
        AppRun.follow(GkUpdatesDatewise.class);
        assertEquals("No GK updates under this heading", message());
    }

    /** A day of the date-wise list steps to an empty day; offline, a heading's list offers the retry. */
    @Test
    public void datewiseListEmptiesForAnEmptyDayAndOfflineHeadingOffersRetry() {
        AppRun.useServer();
        dashboard("9001", "asha@example.com", "secret1");
        Application app = RuntimeEnvironment.getApplication();
        // The date-wise list takes its day as yyyy-MM-dd, unlike the label format that shown uses.
        String date = new SimpleDateFormat("yyyy-MM-dd").format(day(-4).getTime());
        // Function 1 opens the list for a date; the offline case below passes function 2 with a
        // heading id instead.
        GkUpdatesDatewise days = Robolectric.buildActivity(GkUpdatesDatewise.class, new Intent(app, GkUpdatesDatewise.class)
                .putExtra("function", 1).putExtra("date", date)).setup().get();
        AppRun.settle();
        View screen = days.getWindow().getDecorView();
        assertEquals("Sports|Chess olympiad: team reaches the semi-final", rows(screen));
        // Stepping back to day -5, which has no posts, shows a dialog and clears the rows instead
        // of keeping day -4's.
        tap(screen.findViewById(R.id.prev_date));
        assertEquals("No GK updates for " + shown(-5), message());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.common_list)).getChildCount());

        ConnectivityManager network = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the screen sees itself offline before it makes any request.
        shadowOf(network).setActiveNetworkInfo(null);
        try {
            GkUpdatesDatewise heading = Robolectric.buildActivity(GkUpdatesDatewise.class, new Intent(app, GkUpdatesDatewise.class)
                    .putExtra("function", 2).putExtra("headid", "11")).setup().get();
            assertTrue(heading.findViewById(R.id.no_network).isShown());
        } finally {
            // The saved network info is put back even when the assertion fails.
            shadowOf(network).setActiveNetworkInfo(online);
        }
    }
}
