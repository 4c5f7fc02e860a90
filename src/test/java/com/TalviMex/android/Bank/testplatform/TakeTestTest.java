/*
 * Takes tests end to end: opening a test from the Tests list or TestInfo, answering in
 * TestViewFragment, finishing, rating in RateTest and uploading through BackgroundUploading. The
 * question page's script is played by calls on the JavaScriptInterface registered on its WebView,
 * while typed answers are set on the fragment's EditTexts. Results are read back from the local
 * database through DBHelper and from the server's score_card service. Time passes only when the
 * main looper is idled, and a queued upload runs only when runUpload invokes it, so every upload
 * check comes after the app has queued the job.
 */
package com.TalviMex.android.Bank.testplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.JobIntentService;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.AppRun;
import com.TalviMex.android.Bank.Jsinterfaces.JavaScriptInterface;
import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.analytics.GeneralAnalysis;
import com.TalviMex.android.Bank.analytics.TestViewFragment;
import com.TalviMex.android.Bank.backgroundservices.BackgroundUploading;
import com.TalviMex.android.Bank.classes.NewDashboard;
import com.TalviMex.android.Bank.classes.Tests;
import com.TalviMex.android.Bank.customviews.ScribbleView;
import com.TalviMex.android.Bank.database.DBHelper;
import com.TalviMex.android.Bank.testplatform_new.TestInfo;
import com.TalviMex.android.Bank.testplatform_new.TestPlatform;
import com.TalviMex.android.Bank.utils.CommonPermission;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Taking a test as a signed-in user (9001) against stubs/server.py: TestInfo with the images zip,
 * the question fragment in TestPlatform (answers, moving about, marking, the question list, the
 * timer), resume, finishing, the background upload, RateTest, and the old testplatform variant with
 * its scribble pad. The page's script is played by calling the JavaScriptInterface it would call.
 */
@RunWith(RobolectricTestRunner.class)
public class TakeTestTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * db is the app's own helper, so the values read through it are what the screens wrote.
     */
    private final DBHelper db = CommonUtilities.getDBObject(app);

    @Before
    public void signedIn() throws Exception {
        // JobIntentService keeps its enqueuer, holding the JobScheduler of the first test's
        // application, in a static map: this test's application needs its own
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        shadowOf(app).grantPermissions(CommonPermission.requiredPermissions);
        // External storage is reported mounted because the images archive is unpacked under
        // CommonUtilities.externalPath.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppRun.useServer();
        SharedPrefManager.setPrefVal(app, "user_id", "9001");
        SharedPrefManager.setPrefVal(app, "user_name", "asha@example.com");
        SharedPrefManager.setPrefVal(app, "password", "secret1");
        // main_cat_id matches the category_id that tests() passes.
        SharedPrefManager.setPrefVal(app, "main_cat_id", "100379");
        for (int i = 1; i <= 4; i++) {
            SharedPrefManager.setPrefVal(app, "domain" + i, "http://www.examprep.example");
        }
    }

    @Test
    public void takeTestShowsTheInfoUnpacksTheImagesAndStartsOnTheFirstQuestion() {
        // The arguments are the level, subcategory and product ids that tests() passes on.
        Button take = row(tests("201", "301", "402"), "Freedom Struggle with Figures");
        assertEquals("Take Test", take.getText().toString());
        take.performClick();
        TestInfo info = AppRun.follow(TestInfo.class);
        assertEquals("Freedom Struggle with Figures", text(info.findViewById(R.id.nametest)));
        assertEquals("7 min", text(info.findViewById(R.id.timetotal)));
        assertTrue(text(info.findViewById(R.id.markingScheme1)).contains("Modern India: right answer +1, wrong answer -0.25."));
        ListView sections = info.findViewById(R.id.section_list);
        // The section table is a ListView, so its first row is made straight from the adapter
        // instead of from laid-out children.
        View section = sections.getAdapter().getView(0, null, sections);
        assertEquals("Sec 1: Modern India", text(section.findViewById(R.id.section_name)));
        assertEquals("5", text(section.findViewById(R.id.col_val1)));
        File image = new File(CommonUtilities.externalPath(app) + "onlinetest/images/shape_circle.png");
        // The archive is unpacked in the background; this polls for up to 10000 ms until the
        // circle image exists.
        AppRun.waitFor(image::exists, 10000);

        TestViewFragment test = start(info, 0);
        assertEquals("1 of 5", text(test, R.id.Question));
        assertTrue(page(test).contains("where did the march end?"));
        assertTrue(test.getView().findViewById(R.id.passageViewButton).isShown());
        click(test, R.id.next);
        click(test, R.id.next);
        assertTrue(page(test).contains("<img src=\"file://" + image.getPath() + "\">"));

        // the bilingual test asks for the language first; Hindi shows the questions in Hindi
        test = start(info("1004", 2), R.id.hindi);
        assertTrue(page(test).contains("विश्व की सबसे लंबी नदी कौन सी है?"));
        assertTrue(page(test).contains("अमेज़न"));
    }

    @Test
    public void anImageArchiveLeftHalfWrittenByAnEarlierVisitIsFetchedAgain() throws Exception {
        // a download cut short on an earlier visit left the first half of the test's images archive
        byte[] archive = new OkHttpClient().newCall(new Request.Builder()
                .url("http://www.examprep.example/app/zips/1003_images.zip").build()).execute().body().bytes();
        // The half archive is written where the app keeps the test's zip, under the external path.
        File zip = new File(CommonUtilities.externalPath(app) + "1003_images.zip");
        zip.getParentFile().mkdirs();
        // Arrays.copyOf keeps only the first length / 2 bytes.
        Files.write(zip.toPath(), Arrays.copyOf(archive, archive.length / 2));
        info("1003", 1);
        File last = new File(CommonUtilities.externalPath(app) + "onlinetest/images/shape_triangle.png");
        // Comparing against the full image's length, not just checking that it exists, means a
        // partly written image does not pass, so the wait ends only once the archive has been
        // fetched again and unpacked whole.
        long whole = new File("stubs/data/img/shape_triangle.png").length();
        AppRun.waitFor(() -> last.length() == whole, 10000);
    }

    @Test
    public void answerEveryTypeMoveAboutMarkUseTheListAndFinishFromTheMenu() throws Exception {
        // Test 1006 has six questions: Part A with three at +1/-0.25 and Part B with three at
        // +2/-0.5.
        TestViewFragment test = start(info("1006", 1), 0);
        JavaScriptInterface page = js(test);
        assertEquals("1 of 6", text(test, R.id.Question));
        page.setSelectedOption("2");                      // Part A (+1, -0.25): MCQ, right
        click(test, R.id.next);
        assertTrue(page(test).contains("type='checkbox'"));
        page.setCheckedOption("12");                      // checkbox, wrong
        // Flagging question 2 shows a toast, and the flag shows up later in the question list.
        click(test, R.id.mark_question);
        assertEquals("Question Flagged", ShadowToast.getTextOfLatestToast());
        click(test, R.id.next);
        EditText typed = test.getView().findViewById(R.id.descriptiveAns);
        assertTrue(typed.isShown());
        typed.setText("new delhi");                       // descriptive, right
        click(test, R.id.next);
        assertEquals("4 of 6", text(test, R.id.Question));  // Part B (+2, -0.5)
        assertTrue(page(test).contains("Blank(ii)"));
        page.insertAns("2^1");                            // fill in the blanks, right
        // Going back to question 3 keeps the typed answer.
        click(test, R.id.back);
        assertEquals("3 of 6", text(test, R.id.Question));
        assertEquals("new delhi", typed.getText().toString());
        click(test, R.id.next);
        // The blanks page is rebuilt from the saved answer, split on '^' into one part per blank.
        assertTrue(page(test).contains("arr[i]='2^1'.split('^')[i];"));
        click(test, R.id.next);
        assertTrue(test.getView().findViewById(R.id.fracans).isShown());
        // Question 5 is not flagged, so the text of its flag button is white.
        assertEquals(app.getColor(R.color.white), ((TextView) test.getView().findViewById(R.id.mark_question)).getCurrentTextColor());
        ((EditText) test.getView().findViewById(R.id.numerator)).setText("1");
        ((EditText) test.getView().findViewById(R.id.denominator)).setText("4");   // fraction, right
        click(test, R.id.next);
        page.setSelectedOption("3");                      // inline choice, wrong
        Button next = test.getView().findViewById(R.id.next);
        // On the last question Next becomes Finish and stays disabled; the test is finished from
        // the menu.
        assertEquals("Finish", next.getText().toString());
        assertFalse(next.isEnabled());

        // the list: sections with their attempts, then Part A's questions, the second one flagged
        click(test, R.id.optionmenu);
        // The first list shows the sections, and item 1 is Part A's entry.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list);
        assertTrue(((SaveCurrentState) list.getAdapter().getItem(1)).getAttempt().contains("Attempted 3/3"));
        // Choosing a section fills the fragment's own dialog_list with that section's questions.
        list.performItemClick(null, 0, 0);
        list = test.getView().findViewById(R.id.dialog_list);
        SaveCurrentState second = (SaveCurrentState) list.getAdapter().getItem(1);
        // Question 2 carries the flag image and the attempted mark.
        assertEquals(R.drawable.flag, second.getImage());
        assertEquals("<img src=\"attempted\">", second.getAttempt());
        list.performItemClick(null, 1, 1);
        assertEquals("2 of 6", text(test, R.id.Question));
        // The flag button of a flagged question is red.
        assertEquals(app.getColor(R.color.red), ((TextView) test.getView().findViewById(R.id.mark_question)).getCurrentTextColor());
        // The earlier checkbox answer is shown ticked again on return.
        assertTrue(page(test).contains("id='option2' type='checkbox' checked"));

        // the timer runs down
        AppCompatActivity platform = (AppCompatActivity) test.getActivity();
        // The timer sits in the action bar's custom view, not in the fragment.
        TextView timer = platform.getSupportActionBar().getCustomView().findViewById(R.id.ques_timer);
        // The test runs for ten minutes, so just after the start the timer reads 00:09:5x, and 30
        // s later it reads 00:09:2x.
        assertTrue(text(timer).startsWith("00:09:5"));
        tick(30);
        assertTrue(text(timer).startsWith("00:09:2"));

        shadowOf(platform).clickMenuItem(R.id.evaluate_test);
        assertEquals("Want to evaluate this test?", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)));
        // Confirming finishes the test and starts RateTest.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pos_btn).performClick();
        Intent rate = AppRun.nextStarted();
        assertEquals(RateTest.class.getName(), rate.getComponent().getClassName());
        // The attempt id handed to RateTest is the one stored in ttaken_table.
        String ttaken = rate.getStringExtra("ttakenId");
        assertEquals(ttaken, value("ttaken_table", "ttakenId", "1006"));
        assertEquals(1, rate.getIntExtra("lang", 0));
        assertTrue(rate.getBooleanExtra("show_sectional_analysis", false));

        // 1 - 0.25 + 1 in Part A, 2 + 2 - 0.5 in Part B
        assertEquals("5.25", value("test_info", "score", "1006"));
        // Total marks are 3 × 1 in Part A plus 3 × 2 in Part B, which is 9.
        assertEquals("9", value("test_info", "totalscore", "1006"));
        // 6 attempted and 4 correct (MCQ, descriptive, blanks, fraction), in English, attempted Y,
        // and DTflag N until the upload succeeds.
        assertEquals("6 4 english Y N", value("test_info", "attempted || ' ' || correct || ' ' || language || ' ' || test_attempted || ' ' || DTflag", "1006"));
        // The fraction 1/4 is stored as "1^4", the same form as the blanks answer.
        assertEquals("[2, 12, new delhi, 2^1, 1^4, 3]", java.util.Arrays.toString(
                db.getValues(false, "test_details", "answer_given", "test_id = '1006' AND user_id = '9001'", "id")));
        // Result 1 marks a right answer and 2 a wrong one, question by question in id order.
        assertEquals("[1, 2, 1, 1, 1, 2]", java.util.Arrays.toString(
                db.getValues(false, "test_details", "result", "test_id = '1006' AND user_id = '9001'", "id")));
        assertEquals("All Question Types", text(AppRun.<RateTest>launch(rate).findViewById(R.id.test_name)));

        // the upload the app queued: the service scores each answer format the same
        runUpload();
        // The server's score for the attempt matches the local 5.25.
        assertEquals("TEST_UPLOADED", lastBroadcast());
        assertEquals("5.25", server("score_card", "test_taken_id", ttaken).getString("score"));
    }

    @Test
    public void leaveInTheMiddleThenResumeWithTheAnswersAndTheTimeLeft() {
        Button take = row(tests("201", "302", "403"), "World Geography (English/Hindi)");
        take.performClick();
        TestViewFragment test = start(AppRun.follow(TestInfo.class), R.id.hindi);
        js(test).setSelectedOption("1");
        click(test, R.id.next);
        js(test).setSelectedOption("3");
        // 20 s of the timer pass before the test is left.
        tick(20);
        Activity platform = test.getActivity();
        // Back asks whether to save the test for resuming; confirming finishes the platform and
        // keeps the attempt in resume_test.
        platform.onBackPressed();
        assertEquals("Save & Resume the test anytime", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pos_btn).performClick();
        assertTrue(platform.isFinishing());
        String timeLeft = value("resume_test", "time_left", "1004");
        // One second of slack either way allows for the timer's rounding of the 20 s ticked.
        assertTrue(timeLeft, Long.parseLong(timeLeft) >= 279 && Long.parseLong(timeLeft) <= 281);
        assertEquals("hindi", value("resume_test", "language", "1004"));

        // Both TestInfo and the list row now offer Resume instead of a fresh start.
        assertEquals("Resume", text(info("1004", 2).findViewById(R.id.startbtn)));
        Button resume = row(tests("201", "302", "403"), "World Geography (English/Hindi)");
        assertEquals("Resume", resume.getText().toString());
        resume.performClick();
        TestPlatform again = AppRun.follow(TestPlatform.class);
        // time_left is stored in seconds and timeCalculate takes milliseconds, hence the × 1000.
        assertEquals("Time to complete is " + CommonUtilities.timeCalculate(Long.parseLong(timeLeft) * 1000) + " min",
                text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)));
        test = startNow(again);
        assertTrue(page(test).contains("विश्व की सबसे लंबी नदी कौन सी है?"));
        // The saved answers come back checked: option 1 on question 1 and, after Next, option 3 on
        // question 2.
        assertTrue(page(test).contains("id='1' type='radio' checked"));
        click(test, R.id.next);
        assertTrue(page(test).contains("id='3' type='radio' checked"));
    }

    @Test
    public void turningTheScreenLeavesTheTimeLeftAsItWas() {
        info("1008", 1).findViewById(R.id.startbtn).performClick();
        // The activity is built through an ActivityController so the same one can be recreated, as
        // a screen turn does.
        ActivityController<TestPlatform> platform = Robolectric.buildActivity(TestPlatform.class, followStarted(TestPlatform.class)).setup();
        startNow(platform.get());
        tick(20);
        // The recreated activity asks again with Start Now and shows the time_left that was saved.
        platform.recreate();
        String timeLeft = value("resume_test", "time_left", "1008");
        assertEquals("Time to complete is " + CommonUtilities.timeCalculate(Long.parseLong(timeLeft) * 1000) + " min",
                text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)));
        tick(30);                                          // not started again yet: no time passes
        assertEquals(timeLeft, value("resume_test", "time_left", "1008"));
    }

    @Test
    public void timeRunningOutScoresUnattemptedAsNothingAndWrongAnswersWithTheirSectionsPenalty() throws Exception {
        TestViewFragment test = start(info("1006", 1), 0);
        js(test).setSelectedOption("3");                   // wrong: -0.25
        click(test, R.id.next);
        js(test).setCheckedOption("13");
        js(test).setCheckedOption("");                     // unchecked again: unattempted
        click(test, R.id.next);
        ((EditText) test.getView().findViewById(R.id.descriptiveAns)).setText("Mumbai");   // wrong: -0.25
        click(test, R.id.next);
        js(test).insertAns("1^1");                         // wrong: -0.5
        click(test, R.id.next);
        ((EditText) test.getView().findViewById(R.id.numerator)).setText("2");
        ((EditText) test.getView().findViewById(R.id.denominator)).setText("8");   // not in lowest terms: -0.5
        click(test, R.id.next);                            // the inline choice stays unattempted
        // 601 s is one second past the ten-minute timer, so time runs out and the app starts
        // RateTest by itself.
        tick(601);
        Intent rate = AppRun.nextStarted();
        assertEquals(RateTest.class.getName(), rate.getComponent().getClassName());
        // -0.25 - 0.25 - 0.5 - 0.5 = -1.5; the unattempted checkbox and inline choice score 0,
        // which leaves 4 attempted and 0 correct.
        assertEquals("-1.5 4 0", value("test_info", "score || ' ' || attempted || ' ' || correct", "1006"));
        // Unattempted questions are stored as "u", and the fraction 2/8 is kept as typed, "2^8".
        assertEquals("[3, u, Mumbai, 1^1, 2^8, u]", java.util.Arrays.toString(
                db.getValues(false, "test_details", "answer_given", "test_id = '1006' AND user_id = '9001'", "id")));
        runUpload();
        assertEquals("-1.5", server("score_card", "test_taken_id", rate.getStringExtra("ttakenId")).getString("score"));
    }

    @Test
    public void uploadWaitsOfflineStaysAfterAFailureAndGoesUpOnTheNextDashboardStart() throws Exception {
        TestViewFragment test = start(info("1008", 1), 0);
        js(test).setSelectedOption("1");
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        finishFromTheMenu(test);
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        // Offline, finishing queues no upload job and leaves DTflag N.
        assertNull(jobs.getPendingJob(7002));
        assertEquals("N", value("test_info", "DTflag", "1008"));

        // back online, but the service can't be reached: the attempt stays for the next try
        shadowOf(network).setActiveNetworkInfo(online);
        // The test's requests no longer reach the service after this; calling AppRun.useServer
        // again below is what lets the next upload through.
        System.setProperty("http.proxyPort", "9");
        // A new dashboard start queues the upload again, which runUpload requires.
        Robolectric.buildActivity(NewDashboard.class).setup();
        runUpload();
        assertEquals("TEST_UPLOAD_ERROR", lastBroadcast());
        assertEquals("N", value("test_info", "DTflag", "1008"));

        AppRun.useServer();
        Robolectric.buildActivity(NewDashboard.class).setup();
        runUpload();
        assertEquals("TEST_UPLOADED", lastBroadcast());
        // After a successful upload both result tables are flagged Y, and the rows kept for
        // resuming and uploading are deleted.
        assertEquals("Y", value("test_info", "DTflag", "1008"));
        assertEquals("Y", value("test_details", "DTflag", "1008"));
        for (String table : new String[]{"resume_test", "test_json", "ttaken_table"}) {
            assertNull(table, value(table, "id", "1008"));
        }
        // The one right answer scores 1 on the server.
        assertEquals("1", server("score_card", "test_taken_id", value("test_info", "ttakenId", "1008")).getString("score"));
    }

    @Test
    public void anUploadThatFailsAfterAnotherTestWentUpKeepsItsAttempt() throws Exception {
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = network.getActiveNetworkInfo();
        // Both tests are finished offline, so neither upload is queued until the dashboard starts.
        for (String id : new String[]{"1001", "1008"}) {
            TestViewFragment test = start(info(id, 1), 0);
            js(test).setSelectedOption("1");
            shadowOf(network).setActiveNetworkInfo(null);
            finishFromTheMenu(test);
            shadowOf(network).setActiveNetworkInfo(online);
        }
        // One dashboard start queues a single job, and that one run handles both attempts.
        Robolectric.buildActivity(NewDashboard.class).setup();
        AppRun.settle();
        // the first test goes up, then the service can't be reached for the second
        ProxySelector system = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            // This counts http requests: the first goes through the port in http.proxyPort and
            // every later one to port 9, so only the first reaches the service.
            int calls;

            @Override
            public List<Proxy> select(URI uri) {
                // Anything other than plain http keeps the system's choice.
                if (!"http".equals(uri.getScheme())) {
                    return system.select(uri);
                }
                int port = ++calls > 1 ? 9 : Integer.parseInt(System.getProperty("http.proxyPort"));
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            runUpload();
        } finally {
            // The system selector is put back even if the upload throws.
            ProxySelector.setDefault(system);
        }
        assertEquals("Y", value("test_info", "DTflag", "1001"));
        assertEquals("TEST_UPLOAD_ERROR", lastBroadcast());
        assertEquals("N", value("test_info", "DTflag", "1008"));
        // The failed attempt keeps its test_json row for the next try.
        assertNotNull(value("test_json", "id", "1008"));
    }

    @Test
    public void rateWithStarsAndAComment() throws Exception {
        TestViewFragment test = start(info("1001", 1), 0);
        js(test).setSelectedOption("1");
        Intent rateIntent = finishFromTheMenu(test);
        RateTest rate = AppRun.launch(rateIntent);
        Button submit = rate.findViewById(R.id.save_rating);
        RatingBar stars = rate.findViewById(R.id.qual_rel);
        EditText comment = rate.findViewById(R.id.comment_test);

        submit.performClick();
        // Submitting with no stars is refused with a dialog.
        assertEquals("Please rate this test to continue", shownMessage());
        stars.setRating(2);
        comment.setText("meh");
        // The counter shows the comment's length against a 250-character limit: "meh" is 3.
        assertEquals("3/250", text(rate.findViewById(R.id.comment_char_count)));
        submit.performClick();
        // Two stars with a three-letter comment are still refused, and the dialog asks for a
        // review.
        assertEquals("Please add your review about test in few words.", shownMessage());
        // Back is refused with a toast while the test has not been rated.
        rate.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Please rate this test to continue.", ShadowToast.getTextOfLatestToast());

        stars.setRating(4);
        comment.setText("Clear questions");
        submit.performClick();
        // A saved rating opens GeneralAnalysis for the same attempt.
        Intent analysis = followStarted(GeneralAnalysis.class);
        assertEquals("Thank you for rating this test", ShadowToast.getTextOfLatestToast());
        assertEquals(rateIntent.getStringExtra("ttakenId"), analysis.getStringExtra("ttakenId"));
        // RatingBar gives a float, so the rating is stored as "4.0".
        assertEquals("4.0 Clear questions", value("test_info", "rating || ' ' || comment", "1001"));
        runUpload();
        assertEquals(4, server("score_card", "test_taken_id", analysis.getStringExtra("ttakenId")).getInt("rating"));
        assertEquals("Ancient India: Basics", AppRun.launch(analysis).getTitle().toString());

        // Skip opens the analysis without a rating
        rate = AppRun.launch(rateIntent);
        // Skip stores NA for both the rating and the comment and finishes RateTest.
        rate.findViewById(R.id.skip_rating).performClick();
        analysis = followStarted(GeneralAnalysis.class);
        assertEquals(1, analysis.getIntExtra("lang", 0));
        assertEquals("NA NA", value("test_info", "rating || ' ' || comment", "1001"));
        assertTrue(rate.isFinishing());
    }

    @Test
    public void aReplyThatIsNoJsonGivesTheFormBackAndThreeStarsNeedNoReview() throws Exception {
        TestViewFragment test = start(info("1001", 1), 0);
        js(test).setSelectedOption("1");
        RateTest rate = AppRun.launch(finishFromTheMenu(test));
        RatingBar stars = rate.findViewById(R.id.qual_rel);
        EditText comment = rate.findViewById(R.id.comment_test);

        // a web page where the service's answer should be
        SharedPrefManager.setPrefVal(app, "domain2", "http://www.examprep.example/app/test_platform/html.php?to=");
        // With domain2 pointing at a page that returns HTML, the reply cannot be read as JSON, and
        // the form stays on screen.
        stars.setRating(4);
        rate.findViewById(R.id.save_rating).performClick();
        AppRun.settle();
        assertTrue(rate.findViewById(R.id.scrollView1).isShown());

        // With the service restored, three stars and a short comment go through to
        // GeneralAnalysis.
        SharedPrefManager.setPrefVal(app, "domain2", "http://www.examprep.example");
        stars.setRating(3);
        comment.setText("ok");
        rate.findViewById(R.id.save_rating).performClick();
        followStarted(GeneralAnalysis.class);
        assertEquals("3.0 ok", value("test_info", "rating || ' ' || comment", "1001"));
    }

    @Test
    public void oldPlatformShowsTheQuestionsAndItsScribblePadDrawsClearsAndCloses() {
        // These are the TestInfo and TestPlatform of the older testplatform package, named in full
        // to keep them apart from the imported testplatform_new ones.
        com.TalviMex.android.Bank.testplatform.TestInfo info = AppRun.launch(
                new Intent(app, com.TalviMex.android.Bank.testplatform.TestInfo.class)
                        .putExtra("btn", "Start").putExtra("test_id", "1001").putExtra("isMock", 0).putExtra("lang", 1));
        assertEquals("Ancient India: Basics", text(info.findViewById(R.id.nametest)));
        info.findViewById(R.id.startbtn).performClick();
        com.TalviMex.android.Bank.testplatform.TestPlatform platform =
                AppRun.follow(com.TalviMex.android.Bank.testplatform.TestPlatform.class);
        TestViewFragment test = startNow(platform);
        assertEquals("1 of 5", text(test, R.id.Question));

        DrawerLayout drawer = platform.findViewById(R.id.test_platform_drawer_layout);
        // The pad button opens the start drawer, and frames runs its slide to the end.
        click(test, R.id.scribble_pad);
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ScribbleView pad = platform.findViewById(R.id.scribble_view);
        long now = SystemClock.uptimeMillis();
        // A down, a move and an up together draw one stroke.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 90, 90, 0));
        assertEquals(1, strokes(pad));
        // Clear screen removes every stroke.
        platform.findViewById(R.id.clear_screen).performClick();
        assertEquals(0, strokes(pad));
        // Back closes the open drawer instead of leaving the test.
        platform.onBackPressed();
        frames(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(platform.isFinishing());

        // a press on the dimmed test held while the pad slides away closes it once
        click(test, R.id.scribble_pad);
        frames(drawer);
        // A point 5 px from the right edge lies outside the open drawer, on the dimmed test.
        float x = drawer.getWidth() - 5, y = drawer.getHeight() / 2f;
        int[] gesture = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < gesture.length; i++) {
            // The events are 600 ms apart, the same time frames() advances (30 × 20 ms), so the
            // drawer's slide runs between events; the drawer must end up closed, not reopened.
            drawer.dispatchTouchEvent(MotionEvent.obtain(now, now + 600 * i, gesture[i], x, y, 0));
            frames(drawer);
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    // ---- the user's steps

    private Tests tests(String level, String subcat, String product) {
        // Opens the Tests list for the given level, subcategory and product, in the category set
        // in main_cat_id.
        return AppRun.launch(new Intent(app, Tests.class).putExtra("test_name", "Tests").putExtra("product_id", product)
                .putExtra("ischallenge", false).putExtra("category_id", "100379").putExtra("exam_level_id", level)
                .putExtra("sub_cat_id", subcat));
    }

    /** The action button of the test's row in the list. */
    private Button row(Tests tests, String name) {
        RecyclerView list = tests.findViewById(R.id.testlists);
        // RecyclerView makes row views only during layout, so the list is measured and laid out at
        // 1080 × 1920 before its children are read; a row below that height would not be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i).findViewById(R.id.test_name)).equals(name)) {
                return list.getChildAt(i).findViewById(R.id.action_btn2);
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** TestInfo as a test row's Take Test opens it. */
    private TestInfo info(String testId, int lang) {
        return AppRun.launch(new Intent(app, TestInfo.class).putExtra("btn", "Start").putExtra("test_id", testId)
                .putExtra("isMock", 0).putExtra("lang", lang));
    }

    /** Start (and the language button when asked), then Start Now: the first question. */
    private TestViewFragment start(TestInfo info, int languageButton) {
        info.findViewById(R.id.startbtn).performClick();
        // 0 means the test asks for no language.
        if (languageButton != 0) {
            ShadowDialog.getLatestDialog().findViewById(languageButton).performClick();
        }
        return startNow(AppRun.follow(TestPlatform.class));
    }

    private TestViewFragment startNow(AppCompatActivity platform) {
        // TestPlatform shows a time dialog before the first question; Start Now confirms it, and
        // the fragment is then found by its tag.
        Dialog timeCheck = ShadowDialog.getLatestDialog();
        assertEquals("Start Now", text(timeCheck.findViewById(R.id.dialog_pos_btn)));
        timeCheck.findViewById(R.id.dialog_pos_btn).performClick();
        AppRun.settle();
        return (TestViewFragment) platform.getSupportFragmentManager().findFragmentByTag("TestView");
    }

    private Intent finishFromTheMenu(TestViewFragment test) {
        shadowOf(test.getActivity()).clickMenuItem(R.id.evaluate_test);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pos_btn).performClick();
        // Returns the RateTest intent so a test can launch that screen when it needs it.
        return followStarted(RateTest.class);
    }

    private void click(TestViewFragment test, int id) {
        test.getView().findViewById(id).performClick();
        AppRun.settle();
    }

    /** The frames of the drawer's slide, which Robolectric does not draw by itself. */
    private static void frames(DrawerLayout drawer) {
        // 30 steps of 20 ms make 600 ms in all; computeScroll moves the drawer one step of its
        // settling each time.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    private static void tick(int seconds) {
        // Advancing the main looper's clock runs every callback due in that time, which is what
        // moves the test timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    // ---- what the screens show and the app kept

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String text(TestViewFragment test, int id) {
        return text(test.getView().findViewById(id));
    }

    /** The question page the fragment last loaded. */
    private static String page(TestViewFragment test) {
        return shadowOf((WebView) test.getView().findViewById(R.id.passWeb)).getLastLoadDataWithBaseURL().data;
    }

    /** The object the question page's script calls. */
    private static JavaScriptInterface js(TestViewFragment test) {
        // The page registers this object under Android_Normal_Test, so calling it does what the
        // page's answer script would.
        return (JavaScriptInterface) shadowOf((WebView) test.getView().findViewById(R.id.passWeb))
                .getJavascriptInterface("Android_Normal_Test");
    }

    private static String shownMessage() {
        return text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message));
    }

    private static Intent followStarted(Class<?> cls) {
        AppRun.settle();
        Intent next = AppRun.nextStarted();
        // Skips any other activities started along the way; the assertion fails if none matches.
        while (next != null && !next.getComponent().getClassName().equals(cls.getName())) {
            next = AppRun.nextStarted();
        }
        assertNotNull(cls.getSimpleName() + " started", next);
        return next;
    }

    /** A column of the user's row of the test in a local table. */
    private String value(String table, String column, String testId) {
        // The where clause is fixed to user 9001; getValue gives null when no row matches, which
        // the upload test relies on.
        return db.getValue(table, column, "test_id = '" + testId + "' AND user_id = '9001'");
    }

    private static int strokes(ScribbleView pad) {
        // The canvas only records draw calls, and each drawn path counts once in its path history.
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        pad.onDraw(canvas);
        return shadowOf(canvas).getPathPaintHistoryCount();
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The action of the last broadcast; this throws an index error if none was sent.
        return sent.get(sent.size() - 1).getAction();
    }

    /** Runs the upload the app queued with JobScheduler, as the system would (Robolectric runs no job). */
    private void runUpload() throws Exception {
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        assertNotNull("upload queued", jobs.getPendingJob(7002));
        // The pending job is cancelled and its work run directly on a service built by
        // Robolectric; onHandleWork is protected, hence the reflection.
        jobs.cancel(7002);
        BackgroundUploading service = Robolectric.setupService(BackgroundUploading.class);
        Method work = BackgroundUploading.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent(app, BackgroundUploading.class));
    }

    /** What the server kept, where no screen of these jobs shows it. */
    private static JSONObject server(String service, String key, String value) throws Exception {
        // Posts the key and user 9001 to the named service and parses the JSON reply.
        Request request = new Request.Builder().url("http://www.examprep.example/app/exam_prep_app_upgraded/exam_prep.php/" + service)
                .post(new FormBody.Builder().add(key, value).add("user_id", "9001").build()).build();
        return new JSONObject(new OkHttpClient().newCall(request).execute().body().string());
    }
}
