/*
 * Runs a Robolectric walk through the test catalogue for signed-in accounts of the catalog stub
 * data. It covers exam levels with test and attempt counts, sub-category tabs and their products,
 * and test lists whose action button follows each test's state. It also covers web tests opening
 * in WebLink, keyword search with sorting, paging and comments, and the first-time choice of up to
 * two exam categories. Each test begins with signedIn, which points the app at the stub data and
 * writes the prefs a login leaves, and gkTestsTab then builds the dashboard on its GK Tests tab.
 * Some tests seed local rows through DBHelper before the lists load, so the buttons reflect both
 * the service's data and this device's records. row scrolls and settles to reach any row, while
 * column reads only the rows already attached.
 */
package com.TalviMex.android.Bank.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.Bank.AppRun;
import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.adapters.SubCatFragmentAdapter;
import com.TalviMex.android.Bank.analytics.GeneralAnalysis;
import com.TalviMex.android.Bank.classes.ExamLevelSubCategories;
import com.TalviMex.android.Bank.classes.NewDashboard;
import com.TalviMex.android.Bank.classes.SearchTests;
import com.TalviMex.android.Bank.classes.SelectMainCat;
import com.TalviMex.android.Bank.classes.Tests;
import com.TalviMex.android.Bank.classes.WebLink;
import com.TalviMex.android.Bank.customviews.CommentsDialog;
import com.TalviMex.android.Bank.database.DBHelper;
import com.TalviMex.android.Bank.handlers.CommentDataSet;
import com.TalviMex.android.Bank.handlers.SearchResultDataSet;
import com.TalviMex.android.Bank.testplatform_new.TestInfo;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The test catalogue from the GK Tests tab of a signed-in user's dashboard, against the stand-in
 * server with stub/catalog.json (its own accounts, and attempts that rate and comment tests).
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    /**
     * Application context for the prefs, DBHelper and system services used below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The dashboard as a login of the account leaves it, on its GK Tests tab. */
    private NewDashboard gkTestsTab(String userId, String email, String password) {
        // The prefs are written before the dashboard is built, so it starts with the account
        // already in place.
        signedIn(userId, email, password);
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        AppRun.settle();
        ((TabLayout) dashboard.findViewById(R.id.tabs)).getTabAt(2).view.performClick();
        AppRun.settle();
        return dashboard;
    }

    /** The prefs a login of the account leaves. */
    private void signedIn(String userId, String email, String password) {
        // Every later service call of the app answers from this file.
        AppRun.useServer("src/test/resources/stub/catalog.json");
        SharedPrefManager.setPrefVal(app, "user_id", userId);
        SharedPrefManager.setPrefVal(app, "user_name", email);
        SharedPrefManager.setPrefVal(app, "password", password);
        // domain1 to domain4 all get the same host, so a request reaches the stub whichever of
        // these prefs its URL is built from.
        for (int i = 1; i <= 4; i++) {
            SharedPrefManager.setPrefVal(app, "domain" + i, "http://www.examprep.example");
        }
        // Marks the welcome screen as already seen for this account.
        SharedPrefManager.setBooleanPrefVal(app, "WELCOME_SCREEN", true);
    }

    /** The text of the given view in each row the list shows. */
    private static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Reads only the rows attached as children, so a long list gives just what is laid out.
        // row, by contrast, scrolls to reach any row.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The row of the list whose view id shows the text, scrolled into view. */
    private static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppRun.settle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(id)).getText().toString().equals(text)) {
                return row;
            }
        }
        // The failure also lists the visible column, to show what the list held instead.
        throw new AssertionError(text + " not in " + column(list, id));
    }

    /** The product list of the sub-category tab shown. */
    private static RecyclerView products(ExamLevelSubCategories levels) {
        ViewPager pager = levels.findViewById(R.id.test_viewpager);
        // The fragment of the pager's current page, whose view holds that tab's product list.
        return ((SubCatFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.exam_level);
    }

    /** Taps the exam level on the GK Tests tab and returns its sub-category screen. */
    private static ExamLevelSubCategories openLevel(NewDashboard dashboard, String level) {
        row(dashboard.findViewById(R.id.exam_level), R.id.exam_levels_name, level).findViewById(R.id.mRow).performClick();
        return AppRun.follow(ExamLevelSubCategories.class);
    }

    /** Opens a product of the shown sub-category tab and returns its Tests screen. */
    private static Tests openProduct(ExamLevelSubCategories levels, String product) {
        row(products(levels), R.id.exam_levels_name, product).findViewById(R.id.mRow).performClick();
        return AppRun.follow(Tests.class);
    }

    @Test
    public void gkTestsTabListsLevelsSubCategoriesProductsAndTestsWithTheirButtons() {
        NewDashboard dashboard = gkTestsTab("9011", "ravi@example.com", "secret11");
        DBHelper db = DBHelper.getInstance(app);
        // 1001 finished here but not uploaded yet (test_info "Y"), 1004 half done (resume_test rows).
        ContentValues info = new ContentValues();
        info.put("user_id", "9011");
        info.put("test_id", "1001");
        info.put("test_attempted", "Y");
        db.insertContentVals("test_info", info);
        // Attempt id for 1004, which together with the resume_test row below makes the test half
        // done on this device.
        db.insertTtaken("9011", "1004", "777");
        ContentValues answer = new ContentValues();
        answer.put("user_id", "9011");
        answer.put("test_id", "1004");
        answer.put("question_id", "100401");
        answer.put("answer_given", "1");
        db.insertContentVals("resume_test", answer);

        RecyclerView levels = dashboard.findViewById(R.id.exam_level);
        // Levels in service order, each with its test count from the service.
        assertEquals(List.of("Basic GK", "Advanced GK", "Current Affairs"), column(levels, R.id.exam_levels_name));
        assertEquals(List.of("5 Tests", "2 Tests", "22 Tests"), column(levels, R.id.test_count));
        // Basic GK counts one attempt from the rows seeded above, and the other levels count none.
        assertEquals(List.of("1", "0", "0"), column(levels, R.id.attempt_count));

        ExamLevelSubCategories basic = openLevel(dashboard, "Basic GK");
        assertEquals("Basic GK", basic.getSupportActionBar().getTitle());
        TabLayout tabs = basic.findViewById(R.id.test_tab_layout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("History", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tab_title)).getText());
        assertEquals("Geography", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tab_title)).getText());
        assertEquals(List.of("Ancient India", "Modern India"), column(products(basic), R.id.exam_levels_name));

        Tests ancient = openProduct(basic, "Ancient India");
        RecyclerView tests = ancient.findViewById(R.id.testlists);
        assertEquals("Ancient India", ancient.getTitle());
        assertEquals(List.of("Ancient India: Basics", "Ancient India: Series Test 1"), column(tests, R.id.test_name));
        // Analysis for 1001, marked attempted here, and Unlock for the series test this unpaid
        // account lacks.
        assertEquals(List.of("Analysis", "Unlock"), column(tests, R.id.action_btn2));
        assertEquals("Q 5 | 5  min", column(tests, R.id.quecount_time).get(0));
        // Modern India's only test reads Analysis though nothing was seeded for it, because its
        // attempt comes from the service.
        assertEquals(List.of("Analysis"), column(openProduct(basic, "Modern India").findViewById(R.id.testlists), R.id.action_btn2));

        // Switching tabs moves the pager, and products() then reads the Geography page.
        tabs.getTabAt(1).view.performClick();
        AppRun.settle();
        assertEquals(1, ((ViewPager) basic.findViewById(R.id.test_viewpager)).getCurrentItem());
        assertEquals(List.of("World Geography"), column(products(basic), R.id.exam_levels_name));
        RecyclerView world = openProduct(basic, "World Geography").findViewById(R.id.testlists);
        assertEquals(List.of("World Geography (English/Hindi)", "World Capitals Web Quiz"), column(world, R.id.test_name));
        // Resume for the half-done 1004, and Take Test for the web quiz.
        assertEquals(List.of("Resume", "Take Test"), column(world, R.id.action_btn2));
        assertTrue(world.isShown());
    }

    @Test
    public void webTestOpensWebLinkOnTheServicesPageAndUnlockOnlyOffersTheSeries() throws Exception {
        ExamLevelSubCategories basic = openLevel(gkTestsTab("9011", "ravi@example.com", "secret11"), "Basic GK");
        RecyclerView ancient = openProduct(basic, "Ancient India").findViewById(R.id.testlists);
        // The series test is locked for this account, so its button asks to join rather than
        // opening a screen.
        row(ancient, R.id.test_name, "Ancient India: Series Test 1").findViewById(R.id.action_btn2).performClick();
        AlertDialog join = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Join Test Series", ((TextView) join.findViewById(R.id.dialog_title_text)).getText().toString());
        assertEquals("Do you want to join this Test Series?", ((TextView) join.findViewById(R.id.dialog_message)).getText().toString());
        join.findViewById(R.id.dialog_pos_btn).performClick();
        AppRun.settle();
        assertFalse(join.isShowing());
        // Confirming the join closes the dialog and starts no activity.
        assertNull(AppRun.nextStarted());

        ((TabLayout) basic.findViewById(R.id.test_tab_layout)).getTabAt(1).view.performClick();
        AppRun.settle();
        RecyclerView world = openProduct(basic, "World Geography").findViewById(R.id.testlists);
        row(world, R.id.test_name, "World Capitals Web Quiz").findViewById(R.id.action_btn2).performClick();
        WebLink web = AppRun.follow(WebLink.class);
        assertEquals("World Capitals Web Quiz", web.getSupportActionBar().getTitle());
        // The URL carries the test, category and user ids, the platform, app version and device
        // id. t_taken_id is empty for a test never taken.
        String url = shadowOf((WebView) web.findViewById(R.id.web_link_view)).getLastLoadedUrl();
        assertEquals("http://www.examprep.example/app/test_platform/html.php?test_id=1005&category_id=100379&user_id=9011"
                + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(app)
                + "&t_taken_id=&device_id=" + CommonUtilities.deviceID(app), url);
        // The WebView loads nothing here: the page it would show, as the service answers it.
        try (InputStream page = new URL(url).openStream()) {
            // The service's page names the quiz with its question count and time.
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<h3>World Capitals Web Quiz</h3><p>4 questions, 4 min 00 sec</p>"));
        }
    }

    /** Types the words into the toolbar's search field and sends them, as the keyboard's search key does. */
    private static void search(Activity screen, int toolbar, String words) {
        SearchView field = (SearchView) ((Toolbar) screen.findViewById(toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        // Expanding the field first lets the query be set. Submitting with true fires the query
        // listener as the keyboard's search key would.
        field.setIconified(false);
        field.setQuery(words, true);
        AppRun.settle();
    }

    /** Picks a sort order in the Sort by dialog of the search results. */
    private static List<String> sortBy(SearchTests results, int layer) {
        ((Toolbar) results.findViewById(R.id.search_toolbar)).getMenu().performIdentifierAction(R.id.action_sortby, 0);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(layer).performClick();
        AppRun.settle();
        return column(results.findViewById(R.id.search_list), R.id.search_test_name);
    }

    @Test
    public void searchListsSortsPagesAndReplacesResultsAndSaysWhenNothingMatches() {
        ExamLevelSubCategories basic = openLevel(gkTestsTab("9011", "ravi@example.com", "secret11"), "Basic GK");
        search(basic, R.id.common_header, "quiz");
        SearchTests results = AppRun.follow(SearchTests.class);
        RecyclerView list = results.findViewById(R.id.search_list);
        // by rating (the default): the quiz rated 5, then the one rated 3
        assertEquals(List.of("Weekly Quiz 05", "Current Affairs: Awards", "World Capitals Web Quiz"), column(list, R.id.search_test_name).subList(0, 3));
        // The first page holds 20 of the matches.
        assertEquals(20, list.getAdapter().getItemCount());
        // Most attempted first, then the latest added, then by name.
        assertEquals(List.of("Current Affairs: Awards", "Weekly Quiz 05", "World Capitals Web Quiz"), sortBy(results, R.id.attempt_layer).subList(0, 3));
        assertEquals(List.of("Current Affairs: Sports", "Weekly Quiz 20", "Weekly Quiz 19"), sortBy(results, R.id.latest_layer).subList(0, 3));
        assertEquals(List.of("Current Affairs: Awards", "Current Affairs: Sports", "Weekly Quiz 01"), sortBy(results, R.id.name_layer).subList(0, 3));

        // Offline at the end of the list no page comes; back online, the next scroll to the end brings it.
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // No active network: the end-of-list load is not made, and the count stays at the first
        // page.
        shadowOf(network).setActiveNetworkInfo(null);
        list.scrollBy(0, 100000);
        AppRun.settle();
        assertEquals(20, list.getAdapter().getItemCount());
        shadowOf(network).setActiveNetworkInfo(online);
        // Scrolling up and back down reaches the end again, and with the network back the last
        // page of 3 arrives, for 23 in all.
        list.scrollBy(0, -100000);
        list.scrollBy(0, 100000);
        AppRun.settle();
        assertEquals(23, list.getAdapter().getItemCount());
        // A further scroll to the end asks for nothing more, so the count stays 23.
        list.scrollBy(0, 100000);
        AppRun.settle();
        // The bottom three rows in name order, the sort picked last.
        assertEquals(List.of("Weekly Quiz 19", "Weekly Quiz 20", "World Capitals Web Quiz"), column(list, R.id.search_test_name).subList(list.getChildCount() - 3, list.getChildCount()));
        assertEquals(23, list.getAdapter().getItemCount());

        // A new keyword replaces the results instead of adding to them.
        search(results, R.id.search_toolbar, "ancient");
        assertEquals(List.of("Ancient India: Basics", "Ancient India: Series Test 1"), column(list, R.id.search_test_name));
        // Take Test for the open test and Unlock for the series test.
        assertEquals(List.of("Take Test", "Unlock"), column(list, R.id.action_btn));
        // The comment count on the row comes from the search result.
        assertEquals("Comments: 12", column(list, R.id.search_test_cmnts).get(0));
        // an item without the optional lang
        search(results, R.id.search_toolbar, "mock");
        assertEquals(List.of("GK Full Mock 1"), column(list, R.id.search_test_name));

        // A keyword with no match hides the list and names the keyword in the message.
        search(results, R.id.search_toolbar, "zebra");
        TextView none = results.findViewById(R.id.no_item_text);
        assertTrue(none.isShown());
        assertEquals("No tests found for zebra", none.getText().toString());
        assertFalse(list.isShown());

        // A new keyword while the next page of the last one is still coming: only the new keyword's tests.
        search(results, R.id.search_toolbar, "quiz");
        // The scroll asks for the next page of quiz, and the ancient search below is sent before
        // that page is in.
        list.scrollBy(0, 100000);
        search(results, R.id.search_toolbar, "ancient");
        assertEquals(List.of("Ancient India: Basics", "Ancient India: Series Test 1"), column(list, R.id.search_test_name));
    }

    @Test
    public void commentsOfASearchedTestComePageByPageAndATestWithoutCommentsShowsTheMessage() {
        search(openLevel(gkTestsTab("9011", "ravi@example.com", "secret11"), "Basic GK"), R.id.common_header, "ancient");
        SearchTests results = AppRun.follow(SearchTests.class);
        RecyclerView list = results.findViewById(R.id.search_list);
        row(list, R.id.search_test_name, "Ancient India: Basics").findViewById(R.id.search_test_cmnts).performClick();
        AppRun.settle();
        // The comments dialog is picked by type from all dialogs shown, since other dialogs may
        // also be open.
        Dialog comments = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof CommentsDialog).findFirst().get();
        assertEquals("Ancient India: Basics", ((TextView) comments.findViewById(R.id.cmnt_box_title)).getText().toString());
        assertEquals("12", ((TextView) comments.findViewById(R.id.total_cmnt_count)).getText().toString());
        ListView shown = comments.findViewById(R.id.commentList);
        // First page: 10 of 12 comments, newest first, with Review 12 on top.
        assertEquals(10, shown.getAdapter().getCount());
        View first = shown.getChildAt(0);
        assertEquals("John Dsouza", ((TextView) first.findViewById(R.id.cmntr_name)).getText().toString());
        assertEquals("Review 12", ((TextView) first.findViewById(R.id.cmntr_comment)).getText().toString());
        // Selecting the last loaded row, index 9, loads the next page, which holds the remaining
        // 2.
        shown.setSelection(9);
        AppRun.settle();
        assertEquals(12, shown.getAdapter().getCount());
        assertEquals("Review 1", ((CommentDataSet) shown.getAdapter().getItem(11)).getCommentText());
        // With all 12 in, reaching the end asks for no further page.
        shown.setSelection(11);
        AppRun.settle();
        assertEquals(12, shown.getAdapter().getCount());
        // 9011 has not taken this test: the review field stays off.
        assertFalse(comments.findViewById(R.id.add_comment).isEnabled());
        // The close button dismisses the dialog.
        comments.findViewById(R.id.close_cmnt_box).performClick();
        assertFalse(comments.isShowing());

        // A test rated without a comment: the list hides its count; the dialog gets the service's "no comments yet".
        search(results, R.id.search_toolbar, "freedom");
        View freedom = row(list, R.id.search_test_name, "Freedom Struggle with Figures");
        assertFalse(freedom.findViewById(R.id.search_test_cmnts).isShown());
        // The rating still shows, at 5, from the search result.
        assertEquals(5f, ((RatingBar) freedom.findViewById(R.id.search_test_rating)).getRating(), 0f);
        // The dialog is built directly with a comment count of 0, so the empty answer is what the
        // service sends.
        CommentsDialog empty = showComments(results, "9011", "1003", "Freedom Struggle with Figures", "5", "0");
        // The service's empty answer shows the no-comment message in place of the list.
        assertTrue(empty.findViewById(R.id.noCommentFound).isShown());
        assertFalse(empty.findViewById(R.id.commentList).isShown());

        // Someone who took the commented test gets the review field.
        CommentsDialog taken = showComments(results, "9101", "1001", "Ancient India: Basics", "4", "12");
        TextView review = taken.findViewById(R.id.add_comment);
        assertTrue(review.isEnabled());
        assertEquals("Type your review here", review.getHint().toString());
    }

    /** The comments dialog of a test, opened for userId as SearchTestAdapter opens it, once its first page is in. */
    private CommentsDialog showComments(SearchTests results, String userId, String testId, String name, String rating, String comments) {
        SearchResultDataSet test = new SearchResultDataSet();
        test.setTestId(testId);
        test.setTestName(name);
        test.setRating(rating);
        test.setTotalComments(comments);
        CommentsDialog dialog = new CommentsDialog(results, 0, userId, test, R.style.TransparentDialog);
        // Shows the dialog and settles, so its first page request has answered before it is
        // returned.
        dialog.show();
        AppRun.settle();
        return dialog;
    }

    /** SelectMainCat as SignUp2_today opens it once the mobile number is verified. */
    private SelectMainCat chooseCategories() {
        Intent intent = new Intent(app, SelectMainCat.class);
        // The extra values match the pref keys read back after submit (cat1_id, cat1_name), and
        // first_time marks the sign-up flow.
        intent.putExtra("category", "cat1_id");
        intent.putExtra("category_name", "cat1_name");
        intent.putExtra("first_time", true);
        return AppRun.launch(intent);
    }

    @Test
    public void chooseAtMostTwoExamCategoriesWithTheFilterSubmitKeepsThemAndOpensTheDashboard() {
        signedIn("9013", "nina@example.com", "secret13");
        SelectMainCat select = chooseCategories();
        RecyclerView cats = select.findViewById(R.id.common_recycler);
        assertEquals(List.of("General Knowledge", "Banking", "Railways"), column(cats, R.id.cat_name));
        // Only three rows are attached, but the adapter holds six categories.
        assertEquals(6, cats.getAdapter().getItemCount());
        // Submitting with nothing ticked only shows a toast and stays on the screen.
        select.findViewById(R.id.submit).performClick();
        assertEquals("Please select atleast one category", ShadowToast.getTextOfLatestToast());

        SearchView filter = (SearchView) ((Toolbar) select.findViewById(R.id.common_header)).getMenu().findItem(R.id.action_search).getActionView();
        filter.setIconified(false);
        // With submit false the filter narrows the list as typed, without a search action.
        filter.setQuery("rail", false);
        AppRun.settle();
        assertEquals(List.of("Railways"), column(cats, R.id.cat_name));
        // Railways is ticked while the list is filtered, and the tick survives later filters.
        row(cats, R.id.cat_name, "Railways").findViewById(R.id.Row).performClick();
        // A letter heads the first row of each initial among the rows shown.
        filter.setQuery("s", false);
        AppRun.settle();
        assertEquals(List.of("Railways", "Civil Services", "Coast Guard"), column(cats, R.id.cat_name));
        TextView civil = row(cats, R.id.cat_name, "Civil Services").findViewById(R.id.titleName);
        assertTrue(civil.isShown());
        assertEquals("C", civil.getText().toString());
        assertFalse(row(cats, R.id.cat_name, "Coast Guard").findViewById(R.id.titleName).isShown());
        // Alone in the filtered list, Coast Guard is the first row of its initial, so its letter
        // now shows.
        filter.setQuery("coast", false);
        AppRun.settle();
        assertTrue(row(cats, R.id.cat_name, "Coast Guard").findViewById(R.id.titleName).isShown());
        filter.setQuery("", false);
        AppRun.settle();
        // Clearing the filter brings back all six.
        assertEquals(6, cats.getAdapter().getItemCount());
        row(cats, R.id.cat_name, "Defence").findViewById(R.id.Row).performClick();
        row(cats, R.id.cat_name, "Banking").findViewById(R.id.Row).performClick();
        // With Railways and Defence already ticked, a third tap is refused with a toast and
        // Banking stays unticked.
        assertEquals("Select max 2 categories", ShadowToast.getTextOfLatestToast());
        assertFalse(((CheckedTextView) row(cats, R.id.cat_name, "Banking").findViewById(R.id.cat_selected)).isChecked());
        Button count = select.findViewById(R.id.btn_cats);
        assertEquals("2", count.getText().toString());
        // The count button shows the number ticked. Tapping it lists the choices in the order they
        // were picked.
        count.performClick();
        assertEquals("Railways", ((TextView) select.findViewById(R.id.tv1)).getText().toString());
        assertEquals("Defence", ((TextView) select.findViewById(R.id.tv2)).getText().toString());

        // Submitting saves ids and names in pick order under cat1 and cat2, finishes the screen
        // and opens the dashboard with first_time true.
        select.findViewById(R.id.submit).performClick();
        NewDashboard dashboard = AppRun.follow(NewDashboard.class);
        assertTrue(dashboard.getIntent().getBooleanExtra("first_time", false));
        assertTrue(select.isFinishing());
        assertEquals("100381", SharedPrefManager.getPrefVal(app, "cat1_id"));
        assertEquals("Railways", SharedPrefManager.getPrefVal(app, "cat1_name"));
        assertEquals("100382", SharedPrefManager.getPrefVal(app, "cat2_id"));
        assertEquals("Defence", SharedPrefManager.getPrefVal(app, "cat2_name"));
        assertEquals(1, SharedPrefManager.getIntPrefVal(app, "cat2_show_gk"));

        // The choice is kept: the screen opens again with both ticked.
        RecyclerView again = chooseCategories().findViewById(R.id.common_recycler);
        for (String name : List.of("Railways", "Defence", "Banking")) {
            // Each name is the assertion's message. The saved choices are ticked and Banking is
            // not.
            assertEquals(name, !name.equals("Banking"), ((CheckedTextView) row(again, R.id.cat_name, name).findViewById(R.id.cat_selected)).isChecked());
        }
    }

    @Test
    public void anAttemptedTestPlayedAsAChallengeOpensNothing() {
        // 1006 is played as a challenge: 9012's attempt is at the service, 9011's only on this phone.
        ContentValues info = new ContentValues();
        info.put("user_id", "9011");
        info.put("test_id", "1006");
        info.put("test_attempted", "Y");
        DBHelper.getInstance(app).insertContentVals("test_info", info);
        // Each account in turn gets a freshly built dashboard on the same local database. The
        // account with the service-side attempt and the one with the local-only attempt both see
        // Analysis.
        for (String[] account : new String[][]{{"9012", "member@example.com", "secret12"}, {"9011", "ravi@example.com", "secret11"}}) {
            Tests types = openProduct(openLevel(gkTestsTab(account[0], account[1], account[2]), "Advanced GK"), "Question Types");
            TextView button = row(types.findViewById(R.id.testlists), R.id.test_name, "All Question Types").findViewById(R.id.action_btn2);
            assertEquals("Analysis", button.getText().toString());
            button.performClick();
            // Neither tap starts a screen.
            assertNull(AppRun.nextStarted());
        }
    }

    @Test
    public void lockedTestsAreLockedForTheUnpaidAccountOnlyAndEachButtonOpensWhatItsStateSays() {
        NewDashboard unpaid = gkTestsTab("9011", "ravi@example.com", "secret11");
        Tests modern = openProduct(openLevel(unpaid, "Basic GK"), "Modern India");
        row(modern.findViewById(R.id.testlists), R.id.test_name, "Freedom Struggle with Figures").findViewById(R.id.action_btn2).performClick();
        // Analysis opens GeneralAnalysis with the attempt id the service holds for this account.
        Intent analysis = AppRun.nextStarted();
        assertEquals(GeneralAnalysis.class.getName(), analysis.getComponent().getClassName());
        assertEquals("700001", analysis.getStringExtra("ttakenId"));

        search(openLevel(unpaid, "Current Affairs"), R.id.common_header, "current affairs");
        SearchTests results = AppRun.follow(SearchTests.class);
        RecyclerView list = results.findViewById(R.id.search_list);
        assertEquals(List.of("Current Affairs: Awards", "Current Affairs: Sports"), column(list, R.id.search_test_name));
        // In search results the state button is action_btn, not the lists' action_btn2.
        assertEquals(List.of("Take Test", "Unlock"), column(list, R.id.action_btn));
        row(list, R.id.search_test_name, "Current Affairs: Sports").findViewById(R.id.action_btn).performClick();
        AlertDialog join = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Join Test Series", ((TextView) join.findViewById(R.id.dialog_title_text)).getText().toString());
        // Declining closes the join dialog and starts nothing.
        join.findViewById(R.id.dialog_neg_btn).performClick();
        assertFalse(join.isShowing());
        assertNull(AppRun.nextStarted());
        // Take Test opens TestInfo for 1008 with the Start button and finishes the search results.
        row(list, R.id.search_test_name, "Current Affairs: Awards").findViewById(R.id.action_btn).performClick();
        Intent start = AppRun.nextStarted();
        assertEquals(TestInfo.class.getName(), start.getComponent().getClassName());
        assertEquals("1008", start.getStringExtra("test_id"));
        assertEquals("Start", start.getStringExtra("btn"));
        assertTrue(results.isFinishing());

        NewDashboard paid = gkTestsTab("9012", "member@example.com", "secret12");
        RecyclerView ancient = openProduct(openLevel(paid, "Basic GK"), "Ancient India").findViewById(R.id.testlists);
        // For the paid account the series test is open too, so both rows read Take Test.
        assertEquals(List.of("Take Test", "Take Test"), column(ancient, R.id.action_btn2));
        row(ancient, R.id.test_name, "Ancient India: Series Test 1").findViewById(R.id.action_btn2).performClick();
        // The series test then starts TestInfo for 1002 directly, with no join dialog.
        assertEquals("1002", AppRun.nextStarted().getStringExtra("test_id"));
    }
}
