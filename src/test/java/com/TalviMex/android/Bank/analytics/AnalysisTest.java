/*
 * Runs end-to-end Robolectric checks of an attempt's analysis screen and of the dashboard's
 * History tab, driven as a user would drive them. The user signs in, walks the GK Tests tab to a
 * product's test list and takes a test by passing answers to the test page's JavaScript interface,
 * with a fixed idle time per question. The test is then finished and uploaded, and the assertions
 * read what the analysis pages and the history list show. The helpers fall into user steps
 * (signIn, tests, take, button, upload, filter) and readers (shown, page, review, chart, names).
 * The readers flatten views into newline-joined text, so one string assertion checks order and
 * visibility together. setUp clears JobIntentService's static enqueuer map and mounts external
 * storage before each test, since uploads and downloaded question images rely on them.
 */
package com.TalviMex.android.Bank.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.TalviMex.android.Bank.AppRun;
import com.TalviMex.android.Bank.Jsinterfaces.JavaScriptInterface;
import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.adapters.GeneralAnalysisAdapter;
import com.TalviMex.android.Bank.adapters.SubCatFragmentAdapter;
import com.TalviMex.android.Bank.backgroundservices.BackgroundUploading;
import com.TalviMex.android.Bank.classes.ExamLevelSubCategories;
import com.TalviMex.android.Bank.classes.NewDashboard;
import com.TalviMex.android.Bank.classes.Tests;
import com.TalviMex.android.Bank.testplatform.RateTest;
import com.TalviMex.android.Bank.testplatform_new.TestInfo;
import com.TalviMex.android.Bank.testplatform_new.TestPlatform;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.google.android.material.tabs.TabLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The analysis of an attempt (GeneralAnalysis: brief, question-wise, sectional, time and comparative
 * pages) after rating a test or from a test list, and the dashboard's History tab, against
 * stubs/server.py with stub/analysis.json: 9301 unpaid, 9302 paid, 9303 the topper of tests 1006 and
 * 1007, 9304 with twelve attempts over the last twelve days, 9305 with none, 9306 with one.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalysisTest {

    /**
     * Stub data the service answers from. signIn hands it to AppRun, and the history retry test
     * switches the app back to it.
     */
    static final String DATA = "src/test/resources/stub/analysis.json";
    /**
     * Text shown on each locked analysis page for an account without a test series, followed by
     * its Subscribe button.
     */
    static final String SUBSCRIBE = "This analysis is part of the test series. Subscribe to a test series to see it.";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // JobIntentService keeps the enqueuer of the first test's application in a static map
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The map is a private static field, so it must be made accessible before it can be read
        // with a null instance.
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        // Question images are saved under the external storage path, which needs the storage
        // reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void afterRatingTheBriefShowsTheAttemptAndTheReviewEachQuestionWithItsAnswer() {
        NewDashboard dash = signIn("9301", "lena@example.com", "lena301");
        // Six questions: 1 gets option 2, 2 gets the checked options "13", 4 gets the inserted
        // answer "2^1", and the other three stay empty. That matches the 6 total and 3 attempted
        // asserted below.
        RateTest rate = take(button(tests(dash, "Advanced GK", 0, "Question Types"), "All Question Types"),
                "2", "13", "", "2^1", "", "");           // MCQ and checkbox right, fill-in right
        ((RatingBar) rate.findViewById(R.id.qual_rel)).setRating(4);
        ((TextView) rate.findViewById(R.id.comment_test)).setText("Good mix of question types");
        // Saving a rating on RateTest leads straight to GeneralAnalysis, which therefore shows no
        // rating dialog.
        rate.findViewById(R.id.save_rating).performClick();
        GeneralAnalysis analysis = AppRun.follow(GeneralAnalysis.class);

        assertEquals("All Question Types", analysis.getTitle().toString());
        // The tab buttons are read together from the Brief tab's parent, so one string fixes both
        // which pages exist and their order.
        assertEquals("Brief\nQuestions\nSections\nTime\nCompare\n", shown(analysis.findViewById(R.id.brief_analysis).getParent()));
        // 1 + 1 + 2 of 9 marks: above two unanswered attempts of 9304, below the topper's 9
        assertEquals("★\n4\nScore\n✔\n100.00%\nAccuracy\n▤\n44.44%\nPercentage\n♛\n75\nPercentile\n"
                + "Total questions\n6\nAttempted\n3\nCorrect\n3\nAverage time per question\n11 sec\nShare\n", shown(page(analysis, 0)));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // rated already: no rating asked

        analysis.findViewById(R.id.que_wise).performClick();
        AppRun.settle();
        // Pager page 1 is a TestViewFragment in review mode. Its status shows the position out of
        // the total and the state of the answer.
        TestViewFragment review = (TestViewFragment) fragment(analysis, 1);
        assertEquals("1 of 6\nCorrect\n", statusOf(review));
        assertTrue(review(review).contains("<img src='file:///android_asset/check.png' height='22px' width='28px'/>"
                + "<label style='font-weight:bold; color:#3d8822' >&nbsp;President</label>"));
        assertTrue(review(review).endsWith("<p> Correct Answer: President </p>  <p> Explanation : The President is the head of state.</p> <br/>"));
        // Two taps pass question 2 and land on question 3, which take left unanswered.
        click(review, R.id.next);
        click(review, R.id.next);
        assertEquals("3 of 6\nUnattempted\n", statusOf(review));
        assertTrue(review(review).contains("<b>Correct Answer: New Delhi</b>"));
        click(review, R.id.next);
        assertEquals("4 of 6\nCorrect\n", statusOf(review));
        assertTrue(review(review).contains("<p> Correct Answer: Hydrogen, Oxygen </p>  <p> Explanation : Water is H2O.</p>"));

        // an unpaid account: the other pages ask to subscribe
        int[] tabs = {R.id.section_wise, R.id.time_wise, R.id.comparative_btn};
        // Pager pages 2 to 4 follow tabs[0] to tabs[2] in order, hence page index i + 2.
        for (int i = 0; i < 3; i++) {
            analysis.findViewById(tabs[i]).performClick();
            AppRun.settle();
            assertEquals(SUBSCRIBE + "\nSubscribe\n", shown(page(analysis, i + 2)));
        }
    }

    @Test
    public void fromTheTestListAnUnratedAttemptAsksForARatingAndItsReviewShowsTheImages() throws Exception {
        NewDashboard dash = signIn("9301", "lena@example.com", "lena301");
        // Answers the first three of five questions, then skips the rating. The analysis opened
        // later from the list then asks for the rating itself.
        take(button(tests(dash, "Basic GK", 0, "Modern India"), "Freedom Struggle with Figures"), "2", "1", "1")
                .findViewById(R.id.skip_rating).performClick();
        View analysisButton = button(tests(dash, "Basic GK", 0, "Modern India"), "Freedom Struggle with Figures");
        // Once a test is attempted, its list button reads Analysis instead of starting the test.
        assertEquals("Analysis", ((TextView) analysisButton).getText().toString());
        analysisButton.performClick();
        GeneralAnalysis analysis = AppRun.follow(GeneralAnalysis.class);
        // one section: no sectional page
        assertEquals("Brief\nQuestions\nTime\nCompare\n", shown(analysis.findViewById(R.id.brief_analysis).getParent()));
        assertTrue(shown(page(analysis, 0)).startsWith("★\n1.75\nScore\n"));

        // An unrated attempt's analysis opens the rating dialog on its own.
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        ((RatingBar) rating.findViewById(R.id.rate_test_stars)).setRating(5);
        CheckBox option = (CheckBox) ((ViewGroup) rating.findViewById(R.id.rate_test_options)).getChildAt(0);
        option.setChecked(true);
        // Submitting sends the rating, shows the thank-you toast and closes the dialog.
        rating.findViewById(R.id.rate_test_submit).performClick();
        AppRun.settle();
        assertEquals("Thank you for rating this test", ShadowToast.getTextOfLatestToast());
        assertFalse(rating.isShowing());
        // No screen shows the stored rating, so it is read back from score_card by the attempt id
        // that GeneralAnalysis received in its intent.
        JSONObject kept = server("score_card", "test_taken_id", analysis.getIntent().getStringExtra("ttakenId"));
        assertEquals(5, kept.getInt("rating"));

        analysis.findViewById(R.id.que_wise).performClick();
        AppRun.settle();
        TestViewFragment review = (TestViewFragment) fragment(analysis, 1);
        assertEquals("1 of 5\nCorrect\n", statusOf(review));
        click(review, R.id.next);
        assertEquals("2 of 5\nIncorrect\n", statusOf(review));
        // Question 2 was answered wrong, so its chosen option carries the wrong icon and a label
        // without the bold green style.
        assertTrue(review(review).contains("<img src='file:///android_asset/wrong.png' height='22px' width='28px'/><label>&nbsp;"));
        click(review, R.id.next);
        // Question 3's figure has been saved under onlinetest/images in external storage, and the
        // review page points at that local file.
        File image = new File(CommonUtilities.externalPath(app) + "onlinetest/images/shape_circle.png");
        assertTrue(image.exists());
        assertTrue(review(review).contains("<img src=\"file://" + image.getPath() + "\">"));
    }

    @Test
    public void aPaidAccountSeesTheMockScoreCardItsSectionsTimesAndTheTopper() {
        NewDashboard dash = signIn("9302", "analyst@example.com", "paid302");
        // Questions 1 to 3 are verbal and 4 to 6 quantitative. Verbal gets one right and one
        // wrong, and quantitative gets two right, as the sectional table below shows.
        take(button(tests(dash, "Advanced GK", 1, "Full Mocks"), "GK Full Mock 1"), "2", "1", "", "2", "2", "")
                .findViewById(R.id.skip_rating).performClick();
        button(tests(dash, "Advanced GK", 1, "Full Mocks"), "GK Full Mock 1").performClick();
        GeneralAnalysis analysis = AppRun.follow(GeneralAnalysis.class);
        // verbal 1 - 0.33 of 3, quantitative 2 of 3, each scaled to 6..51, the total to 200..800
        assertTrue(shown(page(analysis, 0)).endsWith("Total score\n470\nVerbal\nQuantitative\n0.67\nScore\n2\n"
                + "2\nAttempted\n2\n1\nCorrect\n2\n16\nScaled Score\n36\nShare\n"));

        analysis.findViewById(R.id.section_wise).performClick();
        AppRun.settle();
        // Each section row gives its score, attempted/total and correct/wrong. For verbal, one
        // right less 0.33 for one wrong gives 0.67.
        assertEquals("Section\nScore\nAttempted / Total\nCorrect / Wrong\nVerbal\n0.67\n2/3\n1/1\nQuantitative\n2\n2/3\n2/0\n",
                shown(page(analysis, 2)));

        // against the average time of each question over every attempt of the test
        analysis.findViewById(R.id.time_wise).performClick();
        AppRun.settle();
        View time = page(analysis, 3);
        // Header shared by the All, Time saved and Time taken views. Only the rows after it change
        // with the filter.
        String head = "Time saved: \n6 sec\nAll\nTime saved\nTime taken\nQ.\nTopic\nTime\n";
        // Question 2 shows the 40 s that take idles on it. laidOut gives the list room to bind all
        // six rows before they are read.
        assertEquals(head + "1\nSynonyms\n6 sec\n2\nAntonyms\n40 sec\n3\nSpelling\n5 sec\n4\nPercent\n5 sec\n"
                + "5\nAverages\n5 sec\n6\nSpeed\n5 sec\n", shown(laidOut(time)));
        // Time saved drops question 2, the slow one, and keeps the rest in question order.
        time.findViewById(R.id.saver_btn).performClick();
        assertEquals(head + "1\nSynonyms\n6 sec\n3\nSpelling\n5 sec\n4\nPercent\n5 sec\n5\nAverages\n5 sec\n"
                + "6\nSpeed\n5 sec\n", shown(laidOut(time)));
        // Time taken keeps only question 2.
        time.findViewById(R.id.taken_btn).performClick();
        assertEquals(head + "2\nAntonyms\n40 sec\n", shown(laidOut(time)));

        analysis.findViewById(R.id.comparative_btn).performClick();
        AppRun.settle();
        View compare = page(analysis, 4);
        // Each measure lists your value first and then the top scorer's.
        assertEquals("NAME\nYOU\nTop Scorer\nPercentile\n75%\n100%\nScore\n2.67\n6\nAvg. Time\n11 sec\n20 sec\n"
                + "Accuracy\n75.00%\n100.00%\n", shown(compare));
        // The comparison chart is HTML loaded into the WebView. Its data rows give attempts,
        // correct answers and score for you and for the topper.
        String chart = shadowOf((WebView) compare.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data;
        assertTrue(chart.contains("['Toppers', 'Attempt', 'Correct', 'Score'],\n          ['You', 4, 3, 2.67],\n"
                + "          ['Topper', 6, 6, 6]"));
    }

    @Test
    public void historyTabPagesFiltersChartsAndOpensAnAttempt() {
        NewDashboard dash = signIn("9304", "hari@example.com", "hari304");
        View tab = history(dash);
        RecyclerView list = tab.findViewById(R.id.test_history);
        // History arrives in pages of ten. The remaining two of the twelve attempts come only when
        // the list is scrolled to its end.
        assertEquals(10, list.getAdapter().getItemCount());
        // shown reads only the rows laid out, which here are the two newest, days 1 and 2.
        assertEquals("A\n5\nAncient India: Basics\n" + day(1) + " | 2.75\nF\n5\nFreedom Struggle with Figures\n" + day(2) + " | 0\n",
                shown(list));
        // Chart points pair the row number with the percentage. For example, a score of 2.75 of 5
        // gives 55.
        assertTrue(chart(tab).contains("[[\"Tests\",\"Percentage\",{\"type\":\"string\",\"role\":\"tooltip\"}],"
                + "[1,55,\"Ancient India: Basics\\nScore: 2.75\\/5\\nPercentage: 55%\"],[2,0,"));
        // Scrolling well past the end makes the list ask for the next page, and the chart then
        // gains points up to 12.
        list.scrollBy(0, 5000);
        AppRun.settle();
        assertEquals(12, list.getAdapter().getItemCount());
        assertTrue(chart(tab).contains(",[12,0,\"World Geography (English\\/Hindi)\\nScore: 0\\/5\\nPercentage: 0%\"]]);"));

        // a row's Analysis opens the attempt's analysis
        list.scrollToPosition(0);
        AppRun.settle();
        // Tapping the main layer expands the row. The holder is looked up again after settling
        // before its Analysis button is tapped.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        first.findViewById(R.id.main_layer).performClick();
        AppRun.settle();
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.analysis).performClick();
        GeneralAnalysis analysis = AppRun.follow(GeneralAnalysis.class);
        assertEquals("Ancient India: Basics", analysis.getTitle().toString());
        assertTrue(shown(page(analysis, 0)).startsWith("★\n2.75\nScore\n✔\n75.00%\nAccuracy\n"));

        // filter by a sub-category, then by dates (All sub-categories), then a range with no attempt
        Dialog filter = filter(dash, 2, null, null);
        // items joins the spinner's entries with single spaces, so this pins the whole list of
        // sub-category choices.
        assertEquals("All Mixed Practice Mock Tests", items(filter.findViewById(R.id.category2)));
        assertEquals("GK Full Mock 1\n" + day(3) + " | 0\nGK Full Mock 1\n" + day(9) + " | 0\n", names(list));
        // Back to position 0 (All sub-categories), from 5 days ago to 3 days ago. That range gives
        // the attempts of days 3, 4 and 5.
        filter(dash, 0, 5, 3);
        assertEquals("GK Full Mock 1\n" + day(3) + " | 0\nAll Question Types\n" + day(4) + " | 0\n"
                + "Current Affairs: Awards\n" + day(5) + " | 0\n", names(list));
        // A range of one day, 20 days ago, falls outside the twelve days of attempts, so nothing
        // matches.
        filter(dash, 0, 20, 20);
        assertFalse(list.isShown());
        assertEquals("No tests taken for this choice", ((TextView) tab.findViewById(R.id.no_history_txt)).getText().toString());
        // an account with no attempt
        tab = history(signIn("9305", "new@example.com", "new305"));
        assertFalse(tab.findViewById(R.id.test_history).isShown());
        assertEquals("You have not taken any test yet", ((TextView) tab.findViewById(R.id.no_history_txt)).getText().toString());
    }

    @Test
    public void historyThatCouldNotBeFetchedLoadsWhenTheTabIsOpenedAgain() {
        NewDashboard dash = signIn("9306", "sam@example.com", "sam306");
        System.setProperty("http.proxyPort", "9");             // the service can't be reached: an empty reply
        RecyclerView list = history(dash).findViewById(R.id.test_history);
        // The failed fetch leaves the list hidden rather than empty and shown.
        assertFalse(list.isShown());
        AppRun.useServer(DATA);
        ((TabLayout) dash.findViewById(R.id.tabs)).getTabAt(2).view.performClick();
        AppRun.settle();
        history(dash);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(list.isShown());
    }

    @Test
    public void takeSimilarGetsANewTestWhoseAnalysisLeavesOutComparative() {
        RecyclerView list = history(signIn("9306", "sam@example.com", "sam306")).findViewById(R.id.test_history);
        // Expanding the account's only history row shows its Take similar button.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.main_layer).performClick();
        AppRun.settle();
        // Take similar opens a new two-question test named after the original.
        RateTest rate = take(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.take_similar), "1", "3");
        assertEquals("Similar to Ancient India: Basics", ((TextView) rate.findViewById(R.id.test_name)).getText().toString());
        rate.findViewById(R.id.skip_rating).performClick();
        GeneralAnalysis analysis = AppRun.follow(GeneralAnalysis.class);
        assertEquals("Brief\nQuestions\nTime\n", shown(analysis.findViewById(R.id.brief_analysis).getParent()));
        // The pager still holds four pages though only three tabs show, so tab positions and pager
        // indices need not agree.
        assertEquals(4, ((ViewPager) analysis.findViewById(R.id.analysisPager)).getAdapter().getCount());
    }

    // ---- the user's steps

    /** Starts the app for a remembered user, as a login leaves it, and lands on the dashboard. */
    static NewDashboard signIn(String userId, String user, String password) {
        return AppRun.signIn(DATA, userId, user, password);
    }

    /** GK Tests tab, an exam level, a sub-category tab and one of its products: the product's tests. */
    static Tests tests(NewDashboard dash, String level, int subCategory, String product) {
        ((TabLayout) dash.findViewById(R.id.tabs)).getTabAt(2).view.performClick();
        AppRun.settle();
        row(dash.findViewById(R.id.exam_level), R.id.exam_levels_name, level).findViewById(R.id.mRow).performClick();
        ExamLevelSubCategories levels = AppRun.follow(ExamLevelSubCategories.class);
        ((TabLayout) levels.findViewById(R.id.test_tab_layout)).getTabAt(subCategory).view.performClick();
        AppRun.settle();
        ViewPager pager = levels.findViewById(R.id.test_viewpager);
        // The product list sits in the fragment that the pager adapter returns for that
        // sub-category. It uses the same view id as the level list on the dashboard.
        RecyclerView products = ((SubCatFragmentAdapter) pager.getAdapter()).getItem(subCategory).getView().findViewById(R.id.exam_level);
        row(products, R.id.exam_levels_name, product).findViewById(R.id.mRow).performClick();
        return AppRun.follow(Tests.class);
    }

    /**
     * Takes the test the view opens in TestInfo: each answer on its question ("" leaves it), the first taking 5 s, the
     * second 40 s and the others 5 s; then finishes it from the menu, lets the upload run and gives RateTest.
     */
    RateTest take(View opener, String... answers) {
        opener.performClick();
        AppRun.follow(TestInfo.class).findViewById(R.id.startbtn).performClick();
        TestPlatform platform = AppRun.follow(TestPlatform.class);
        // Confirms the start dialog before the test fragment is looked up by its tag.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pos_btn).performClick();
        AppRun.settle();
        TestViewFragment test = (TestViewFragment) platform.getSupportFragmentManager().findFragmentByTag("TestView");
        // Answers go through the JavaScript interface the WebView registered, as the page's own
        // script would send them.
        JavaScriptInterface page = (JavaScriptInterface) shadowOf((WebView) test.getView().findViewById(R.id.passWeb))
                .getJavascriptInterface("Android_Normal_Test");
        for (int i = 0; i < answers.length; i++) {
            // The format picks the call: a "^" goes to insertAns, more than one character to
            // setCheckedOption, one character to setSelectedOption, and "" sends nothing.
            if (answers[i].contains("^")) {
                page.insertAns(answers[i]);
            } else if (answers[i].length() > 1) {
                page.setCheckedOption(answers[i]);
            } else if (!answers[i].isEmpty()) {
                page.setSelectedOption(answers[i]);
            }
            // Advancing the main looper clock is what the app's per-question timer counts: index 1
            // gets 40 s and every other index 5 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(i == 1 ? 40 : 5));
            // No Next after the last answer, since the test is finished from the menu instead.
            if (i < answers.length - 1) {
                click(test, R.id.next);
            }
        }
        // Evaluate, then confirm. upload runs after RateTest is up, so later lists and analyses
        // see the uploaded attempt.
        shadowOf(platform).clickMenuItem(R.id.evaluate_test);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pos_btn).performClick();
        RateTest rate = AppRun.follow(RateTest.class);
        upload();
        return rate;
    }

    /** The button of the test's row in the list. */
    static View button(Tests tests, String name) {
        // action_btn2 is the row's state button, the one that reads Take Test, Analysis and so on.
        return row(tests.findViewById(R.id.testlists), R.id.test_name, name).findViewById(R.id.action_btn2);
    }

    /** Runs the upload the app queued with JobScheduler, as the system would (Robolectric runs no job). */
    void upload() {
        try {
            // Cancels the scheduled job with that id, so the work runs only through the direct
            // call below.
            app.getSystemService(JobScheduler.class).cancel(7002);
            // onHandleWork is protected, so it is called by reflection on a service that
            // Robolectric built.
            Method work = BackgroundUploading.class.getDeclaredMethod("onHandleWork", Intent.class);
            work.setAccessible(true);
            work.invoke(Robolectric.setupService(BackgroundUploading.class), new Intent(app, BackgroundUploading.class));
        } catch (ReflectiveOperationException e) {
            // Reflection failures become unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    static void click(TestViewFragment test, int id) {
        // Settles after each click so the next question or status is in place before it is read.
        test.getView().findViewById(id).performClick();
        AppRun.settle();
    }

    // ---- what the screens show

    /** The History tab of the dashboard. */
    static View history(NewDashboard dash) {
        ((TabLayout) dash.findViewById(R.id.tabs)).getTabAt(3).view.performClick();
        AppRun.settle();
        // Takes the History page as the pager's fourth child, which relies on the attached
        // children being in page order.
        return ((ViewPager) dash.findViewById(R.id.viewpager)).getChildAt(3);
    }

    static String chart(View tab) {
        // The history chart's HTML, as last loaded into its WebView.
        return shadowOf((WebView) tab.findViewById(R.id.testhistory_chart)).getLastLoadDataWithBaseURL().data;
    }

    /** The date a number of days ago, as the history rows show it. */
    static String day(int ago) {
        // For example, day(1) is yesterday in "dd MMM yyyy" with English month names, whatever the
        // device locale.
        return LocalDate.now().minusDays(ago).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH));
    }

    /**
     * The history's filter from the toolbar: the sub-category at the position and, when given, the
     * dates that many days ago picked in the date dialogs; then Apply.
     */
    static Dialog filter(NewDashboard dash, int subCategory, Integer from, Integer to) {
        ((Toolbar) dash.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_filter, 0);
        AppRun.settle();
        Dialog filter = ShadowDialog.getLatestDialog();
        ((Spinner) filter.findViewById(R.id.category2)).setSelection(subCategory);
        AppRun.settle();
        int[] fields = {R.id.from_date, R.id.to_date};
        Integer[] days = {from, to};
        // Both date pickers are skipped when from is null, and to is then ignored too, so dates
        // only come as a pair.
        for (int i = 0; i < 2 && from != null; i++) {
            filter.findViewById(fields[i]).performClick();
            AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
            // DatePicker months count from 0, hence getMonthValue() - 1 below.
            LocalDate date = LocalDate.now().minusDays(days[i]);
            ((DatePicker) find(pick.getWindow().getDecorView(), DatePicker.class))
                    .updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
            pick.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppRun.settle();
        }
        filter.findViewById(R.id.apply).performClick();
        AppRun.settle();
        return filter;
    }

    static View find(View v, Class<?> type) {
        // Depth-first search that descends only while v itself is not a match, returning the first
        // match found or null.
        for (int i = 0; !type.isInstance(v) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), type);
            if (hit != null) {
                return hit;
            }
        }
        return type.isInstance(v) ? v : null;
    }

    static String items(Spinner spinner) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            out.append(i > 0 ? " " : "").append(spinner.getAdapter().getItem(i));
        }
        return out.toString();
    }

    /** Name and "date | score" of each row the history list shows. */
    static String names(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row is scrolled into view and settled first, since a RecyclerView has holders
            // only for rows laid out.
            list.scrollToPosition(i);
            AppRun.settle();
            // Reads from the name's parent so the row's date and score line comes along with its
            // name.
            out.append(shown(list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.test_name).getParent()));
        }
        return out.toString();
    }

    /** The row of the list whose view id shows the text, scrolled into view. */
    static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppRun.settle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(id)).getText().toString().equals(text)) {
                return row;
            }
        }
        // Throws rather than returning null, so a missing row fails with its text.
        throw new AssertionError("no row " + text);
    }

    /** The texts shown under the view, a line each. */
    static String shown(Object v) {
        StringBuilder out = new StringBuilder();
        // Hidden and empty text views add nothing, and children follow their parent in tree order.
        // The string thus lists what a user would see, top to bottom.
        if (v instanceof TextView && ((View) v).isShown() && ((TextView) v).length() > 0) {
            out.append(((TextView) v).getText()).append('\n');
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.append(shown(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    /** The view laid out on a long page, so that a list shows all its rows. */
    static View laidOut(View v) {
        // An exact 1080 by 6000 pixel size, so the lists inside bind all their rows.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 6000);
        return v;
    }

    static Fragment fragment(GeneralAnalysis analysis, int page) {
        // The adapter's getItem gives the fragment of that pager page.
        return ((GeneralAnalysisAdapter) ((ViewPager) analysis.findViewById(R.id.analysisPager)).getAdapter()).getItem(page);
    }

    static View page(GeneralAnalysis analysis, int page) {
        return fragment(analysis, page).getView();
    }

    static String statusOf(TestViewFragment review) {
        // Position line, then answer status, each ending in a newline as shown() would give them.
        return ((TextView) review.getView().findViewById(R.id.Question)).getText() + "\n"
                + ((TextView) review.getView().findViewById(R.id.answer_status)).getText() + "\n";
    }

    /** The question page the review last loaded. */
    static String review(TestViewFragment review) {
        return shadowOf((WebView) review.getView().findViewById(R.id.passWeb)).getLastLoadDataWithBaseURL().data;
    }

    /** What the server kept, where no screen shows it. */
    static JSONObject server(String service, String key, String value) throws Exception {
        // Posts one form field to the named service and parses the reply body as a JSON object. A
        // reply that is not JSON throws.
        Request request = new Request.Builder().url("http://www.examprep.example/app/exam_prep_app_upgraded/exam_prep.php/" + service)
                .post(new FormBody.Builder().add(key, value).build()).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }
}
