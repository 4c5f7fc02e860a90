package com.TalviMex.android.Bank.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.Bank.AppRun;
import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.adapters.SubCatFragmentAdapter;
import com.TalviMex.android.Bank.classes.ExamLevelSubCategories;
import com.TalviMex.android.Bank.classes.NewDashboard;
import com.TalviMex.android.Bank.classes.SearchTests;
import com.TalviMex.android.Bank.classes.Tests;
import com.TalviMex.android.Bank.classes.WebLink;
import com.TalviMex.android.Bank.database.DBHelper;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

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

    private final Application app = RuntimeEnvironment.getApplication();

    /** The dashboard as a login of the account leaves it, on its GK Tests tab. */
    private NewDashboard gkTestsTab(String userId, String email, String password) {
        AppRun.useServer("src/test/resources/stub/catalog.json");
        SharedPrefManager.setPrefVal(app, "user_id", userId);
        SharedPrefManager.setPrefVal(app, "user_name", email);
        SharedPrefManager.setPrefVal(app, "password", password);
        for (int i = 1; i <= 4; i++) {
            SharedPrefManager.setPrefVal(app, "domain" + i, "http://www.examprep.example");
        }
        SharedPrefManager.setBooleanPrefVal(app, "WELCOME_SCREEN", true);
        NewDashboard dashboard = Robolectric.buildActivity(NewDashboard.class).setup().get();
        AppRun.settle();
        ((TabLayout) dashboard.findViewById(R.id.tabs)).getTabAt(2).view.performClick();
        AppRun.settle();
        return dashboard;
    }

    /** The text of the given view in each row the list shows. */
    private static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The row of the list whose view id shows the text. */
    private static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(id)).getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not in " + column(list, id));
    }

    /** The product list of the sub-category tab shown. */
    private static RecyclerView products(ExamLevelSubCategories levels) {
        ViewPager pager = levels.findViewById(R.id.test_viewpager);
        return ((SubCatFragmentAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView().findViewById(R.id.exam_level);
    }

    /** Taps the exam level on the GK Tests tab and returns its sub-category screen. */
    private static ExamLevelSubCategories openLevel(NewDashboard dashboard, String level) {
        row(dashboard.findViewById(R.id.exam_level), R.id.exam_levels_name, level).findViewById(R.id.mRow).performClick();
        return AppRun.follow(ExamLevelSubCategories.class);
    }

    /** Opens a product of the shown sub-category tab and returns its Tests screen. */
    private Tests openProduct(ExamLevelSubCategories levels, String product) {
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
        db.insertTtaken("9011", "1004", "777");
        ContentValues answer = new ContentValues();
        answer.put("user_id", "9011");
        answer.put("test_id", "1004");
        answer.put("question_id", "100401");
        answer.put("answer_given", "1");
        db.insertContentVals("resume_test", answer);

        RecyclerView levels = dashboard.findViewById(R.id.exam_level);
        assertEquals(List.of("Basic GK", "Advanced GK", "Current Affairs"), column(levels, R.id.exam_levels_name));
        assertEquals(List.of("5 Tests", "2 Tests", "22 Tests"), column(levels, R.id.test_count));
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
        assertEquals(List.of("Analysis", "Unlock"), column(tests, R.id.action_btn2));
        assertEquals("Q 5 | 5  min", column(tests, R.id.quecount_time).get(0));
        assertEquals(List.of("Analysis"), column(openProduct(basic, "Modern India").findViewById(R.id.testlists), R.id.action_btn2));

        tabs.getTabAt(1).view.performClick();
        AppRun.settle();
        assertEquals(1, ((ViewPager) basic.findViewById(R.id.test_viewpager)).getCurrentItem());
        assertEquals(List.of("World Geography"), column(products(basic), R.id.exam_levels_name));
        RecyclerView world = openProduct(basic, "World Geography").findViewById(R.id.testlists);
        assertEquals(List.of("World Geography (English/Hindi)", "World Capitals Web Quiz"), column(world, R.id.test_name));
        assertEquals(List.of("Resume", "Take Test"), column(world, R.id.action_btn2));
        assertTrue(world.isShown());
    }

    @Test
    public void webTestOpensWebLinkOnTheServicesPageAndUnlockOnlyOffersTheSeries() throws Exception {
        ExamLevelSubCategories basic = openLevel(gkTestsTab("9011", "ravi@example.com", "secret11"), "Basic GK");
        RecyclerView ancient = openProduct(basic, "Ancient India").findViewById(R.id.testlists);
        row(ancient, R.id.test_name, "Ancient India: Series Test 1").findViewById(R.id.action_btn2).performClick();
        AlertDialog join = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Join Test Series", ((TextView) join.findViewById(R.id.dialog_title_text)).getText().toString());
        assertEquals("Do you want to join this Test Series?", ((TextView) join.findViewById(R.id.dialog_message)).getText().toString());
        join.findViewById(R.id.dialog_pos_btn).performClick();
        AppRun.settle();
        assertFalse(join.isShowing());
        assertNull(AppRun.nextStarted());

        ((TabLayout) basic.findViewById(R.id.test_tab_layout)).getTabAt(1).view.performClick();
        AppRun.settle();
        RecyclerView world = openProduct(basic, "World Geography").findViewById(R.id.testlists);
        row(world, R.id.test_name, "World Capitals Web Quiz").findViewById(R.id.action_btn2).performClick();
        WebLink web = AppRun.follow(WebLink.class);
        assertEquals("World Capitals Web Quiz", web.getSupportActionBar().getTitle());
        String url = shadowOf((WebView) web.findViewById(R.id.web_link_view)).getLastLoadedUrl();
        assertEquals("http://www.examprep.example/app/test_platform/html.php?test_id=1005&category_id=100379&user_id=9011"
                + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(app)
                + "&t_taken_id=&device_id=" + CommonUtilities.deviceID(app), url);
        // The WebView loads nothing here: the page it would show, as the service answers it.
        try (InputStream page = new URL(url).openStream()) {
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("<h3>World Capitals Web Quiz</h3><p>4 questions, 4 min 00 sec</p>"));
        }
    }

    /** Types the words into the toolbar's search field and sends them, as the keyboard's search key does. */
    private static void search(Activity screen, int toolbar, String words) {
        SearchView field = (SearchView) ((Toolbar) screen.findViewById(toolbar)).getMenu().findItem(R.id.action_search).getActionView();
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
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(List.of("Current Affairs: Awards", "Weekly Quiz 05", "World Capitals Web Quiz"), sortBy(results, R.id.attempt_layer).subList(0, 3));
        assertEquals(List.of("Current Affairs: Sports", "Weekly Quiz 20", "Weekly Quiz 19"), sortBy(results, R.id.latest_layer).subList(0, 3));
        assertEquals(List.of("Current Affairs: Awards", "Current Affairs: Sports", "Weekly Quiz 01"), sortBy(results, R.id.name_layer).subList(0, 3));

        list.scrollBy(0, 100000);
        AppRun.settle();
        assertEquals(23, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        AppRun.settle();
        assertEquals(List.of("Weekly Quiz 19", "Weekly Quiz 20", "World Capitals Web Quiz"), column(list, R.id.search_test_name).subList(list.getChildCount() - 3, list.getChildCount()));
        assertEquals(23, list.getAdapter().getItemCount());

        search(results, R.id.search_toolbar, "ancient");
        assertEquals(List.of("Ancient India: Basics", "Ancient India: Series Test 1"), column(list, R.id.search_test_name));
        assertEquals(List.of("Take Test", "Unlock"), column(list, R.id.action_btn));
        assertEquals("Comments: 12", column(list, R.id.search_test_cmnts).get(0));

        search(results, R.id.search_toolbar, "zebra");
        TextView none = results.findViewById(R.id.no_item_text);
        assertTrue(none.isShown());
        assertEquals("No tests found for zebra", none.getText().toString());
        assertFalse(list.isShown());
    }
}
