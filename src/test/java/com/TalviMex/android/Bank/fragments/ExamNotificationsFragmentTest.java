/*
 * Drives the exam alerts tab of NewDashboard through its UI and checks what its list, search and
 * category tree show. Each test points the app at a server with AppRun.useServer and signs in
 * through GkUpdatesFragmentTest's dashboard helper. It then selects the tab and reads its ListView
 * through rows, which turns the list into a "count: titles" string. The static dashboard field is
 * set by alertsTab and read by select and search, so alertsTab must run first in every test. The
 * last test builds the category adapter on its own, with no screen.
 */
package com.TalviMex.android.Bank.fragments;

import static com.TalviMex.android.Bank.fragments.GkUpdatesFragmentTest.dashboard;
import static com.TalviMex.android.Bank.fragments.GkUpdatesFragmentTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.TalviMex.android.Bank.AppRun;
import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.adapters.MenuList;
import com.TalviMex.android.Bank.classes.ExamAlerts;
import com.TalviMex.android.Bank.classes.NewDashboard;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The exam alerts tab against the server's 14 alerts (10 a page) in Banking, Railways (group
 * Government Jobs) and Entrance Exams (group Admissions): paging, the title search, the category
 * tree of an account that takes the alerts of its categories, and an alert's page (ExamAlerts).
 */
@RunWith(RobolectricTestRunner.class)
public class ExamNotificationsFragmentTest {

    /**
     * Shared by the helpers below and replaced each time alertsTab runs, so it always refers to
     * the current test's dashboard.
     */
    private static NewDashboard dashboard;

    private static View alertsTab(String userId, String userName, String password) {
        dashboard = dashboard(userId, userName, password);
        // Index 1 is the tab holding the alerts fragment; tab() throws an AssertionError if no
        // such fragment has been added.
        select(1);
        return tab(dashboard, ExamNotificationsFragment.class).getView();
    }

    /**
     * Selecting and then settling lets the tab's work finish before the caller reads its views;
     * select(0) followed by select(1) is how a test leaves the alerts tab and comes back.
     */
    private static void select(int tab) {
        ((TabLayout) dashboard.findViewById(R.id.tabs)).getTabAt(tab).select();
        AppRun.settle();
    }

    /** The titles the list holds, and how many. */
    private static String rows(View tab) {
        ListView list = tab.findViewById(android.R.id.list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getCount(); i++) {
            out.append(i == 0 ? "" : "|").append(list.getItemAtPosition(i));
        }
        // A hidden list reports "hidden" rather than its rows, so an assertion on rows also checks
        // visibility; an empty list that is shown gives "0: ".
        return list.isShown() ? list.getCount() + ": " + out : "hidden";
    }

    /** Scrolls the list down to its last row. */
    private static void scrollToEnd(View tab) {
        ListView list = tab.findViewById(android.R.id.list);
        // Selecting the last position, count - 1, brings the end of the list into view, and that
        // is what makes the tab ask for its next page.
        list.setSelection(list.getCount() - 1);
        AppRun.settle();
    }

    /** Types the words in the toolbar's search and submits them. */
    private static MenuItem search(String words) {
        MenuItem item = ((Toolbar) dashboard.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        assertTrue(item.isVisible());
        // The search box has to be expanded before setQuery; passing true submits the query, as
        // pressing search would.
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery(words, true);
        AppRun.settle();
        // The item is returned so the caller can collapse the search later, which brings back the
        // unfiltered list.
        return item;
    }

    /** Taps the row at the flat position (the rows a person sees: groups, and the children of an open group). */
    private static void tap(AdapterView<?> list, int position) {
        // getChildAt takes an index among the views on screen, so the flat position is shifted by
        // the first visible position; the id comes from the adapter so listeners see the same id a
        // real tap gives.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
        AppRun.settle();
    }

    @Test
    public void alertsPageOnScrollFilterByTitleAndOpenOnTap() {
        AppRun.useServer();
        View tab = alertsTab("9001", "asha@example.com", "secret1");
        // The first page holds ten of the fourteen alerts, in the server's order.
        assertEquals("10: Clerk recruitment 2026: 5000 posts|Railway group D notice|Engineering entrance: admit cards out|"
                + "Probationary officer exam dates|Assistant loco pilot results|Medical entrance registration|"
                + "Specialist officer vacancies|Station master recruitment|Law entrance exam syllabus changed|"
                + "Bank exam calendar published", rows(tab));

        // The search ignores case and matches within titles: of the five Railways alerts, only the
        // two whose title contains "Railway" come back, not "Metro rail maintainer posts".
        search("railway");
        assertEquals("2: Railway group D notice|Railway apprentice posts", rows(tab));
        MenuItem item = search("no such exam");
        // A search with no match leaves an empty list that is still shown, and the message view
        // appears beside it.
        assertEquals("0: ", rows(tab));
        assertTrue(tab.findViewById(R.id.no_alert_message).isShown());
        assertEquals("No exam alerts found. Tap to refresh", ((TextView) tab.findViewById(R.id.no_alert_message)).getText());

        // Collapsing the search drops the filter and brings back the first page.
        item.collapseActionView();
        AppRun.settle();
        assertTrue(rows(tab).startsWith("10: "));
        assertFalse(tab.findViewById(R.id.no_alert_message).isShown());
        // Scrolling to row 9 of 10 loads the second page, giving 10 + 4 = 14 rows; the last five
        // are checked.
        scrollToEnd(tab);
        assertTrue(rows(tab).endsWith("|Bank exam calendar published|Railway apprentice posts|Design entrance result|"
                + "Cooperative bank assistant posts|Metro rail maintainer posts"));
        // A second scroll to the end must add no rows, since all 14 alerts are already loaded.
        scrollToEnd(tab);
        assertTrue(rows(tab).startsWith("14: "));

        // Position 12 is the third row of the second page: 10 is Railway apprentice, 11 is Design
        // entrance and 12 is Cooperative bank.
        tap((ListView) tab.findViewById(android.R.id.list), 12);
        ExamAlerts alert = AppRun.follow(ExamAlerts.class);
        assertEquals("Cooperative bank assistant posts", alert.getSupportActionBar().getTitle());
        // The alert's body is loaded as HTML data into the WebView, so the page text is read from
        // Robolectric's record of that call.
        String page = shadowOf((WebView) alert.findViewById(R.id.jobalert)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Banking") && page.contains("State cooperative banks invite applications for assistants."));

        // started without extras: the screen opens under its own title
        ExamAlerts bare = Robolectric.buildActivity(ExamAlerts.class).setup().get();
        assertEquals("Exam Notifications", bare.getSupportActionBar().getTitle());
    }

    @Test
    public void accountTakingItsCategoriesAlertsFiltersByCategory() {
        // With this reply file the account takes its categories' alerts, so the tab opens on the
        // category tree instead of the list.
        AppRun.useServer("src/test/resources/stub/alerts-by-category.json");
        View tab = alertsTab("9601", "ravi@example.com", "secret6");
        ExpandableListView tree = tab.findViewById(R.id.examalertscats);
        assertTrue(tree.isShown());
        assertEquals("Government Jobs", tree.getExpandableListAdapter().getGroup(0));
        assertEquals("Admissions", tree.getExpandableListAdapter().getGroup(1));
        // Tapping group 0 expands it, and its children then take flat positions 1 and up, so
        // position 2 is its second child.
        tap(tree, 0);
        assertEquals("Railways", ((TextView) tree.getChildAt(2).findViewById(R.id.textViewChild)).getText());
        // Picking a category hides the tree and lists only that category's five alerts.
        tap(tree, 2);
        assertFalse(tree.isShown());
        assertEquals("5: Railway group D notice|Assistant loco pilot results|Station master recruitment|"
                + "Railway apprentice posts|Metro rail maintainer posts", rows(tab));

        // Leaving the tab and coming back brings the tree back with its two groups.
        select(0);
        select(1);
        assertTrue(tree.isShown());
        assertEquals(2, tree.getExpandableListAdapter().getGroupCount());
        // Group 0 is collapsed again here, so Admissions sits at flat position 1 and its first
        // child, Entrance Exams, at 2.
        tap(tree, 1);
        assertEquals("Entrance Exams", ((TextView) tree.getChildAt(2).findViewById(R.id.textViewChild)).getText());
        tap(tree, 2);
        assertEquals("4: Engineering entrance: admit cards out|Medical entrance registration|"
                + "Law entrance exam syllabus changed|Design entrance result", rows(tab));

        // A search replaces the category filter: the tree hides, and the one alert whose title
        // contains "clerk" comes back even though another category was chosen.
        MenuItem item = search("clerk");
        assertFalse(tree.isShown());
        assertEquals("1: Clerk recruitment 2026: 5000 posts", rows(tab));

        // Banking's eleven alerts: the next page is Banking's too
        item.collapseActionView();
        AppRun.settle();
        // Government Jobs is expanded again, and position 1 is its first child, Banking.
        tap(tree, 0);
        tap(tree, 1);
        assertTrue(rows(tab).startsWith("10: Clerk recruitment 2026: 5000 posts|"));
        // Banking has eleven alerts in this reply file, so the second page adds just one (10 + 1 =
        // 11), and every row is a Banking alert.
        scrollToEnd(tab);
        assertEquals("11: Clerk recruitment 2026: 5000 posts|Probationary officer exam dates|Specialist officer vacancies|"
                + "Bank exam calendar published|Cooperative bank assistant posts|Rural bank officer posts|"
                + "Payments bank manager vacancies|Bank PO interview schedule|Insurance officer exam notice|"
                + "Reserve bank grade B notice|Small finance bank trainee posts", rows(tab));
    }

    /** The checkbox form of the list records the item a recycled row shows when its box is ticked. */
    @Test
    public void checkboxListRecordsTheItemOfARecycledRow() {
        Context context = RuntimeEnvironment.getApplication();
        // Three labels are given; the FrameLayout only serves as the parent the rows are inflated
        // against.
        MenuList menu = new MenuList(context, null, new String[] {"Banking", "Railways", "Entrance Exams"}, 0, 0, true);
        FrameLayout list = new FrameLayout(context);
        // The row made for position 0 is passed back as convertView for position 2, as a ListView
        // recycles rows; ticking it must record position 2's item, not position 0's.
        View row = menu.getView(2, menu.getView(0, null, list), list);
        ((CheckBox) row.findViewById(R.id.itemCheck)).setChecked(true);
        assertEquals(1, menu.totalCheckedItems());
        assertEquals("Entrance Exams", menu.getCheckedValue(0));
        assertEquals(2, menu.getCheckedItemPosition(0));
    }
}
