/*
 * Runs one test screen in two modes: taking a timed test, or reviewing past answers with correct
 * and wrong options marked. functionality() reads the test JSON from the local test_json table and
 * sets up per-question arrays indexed by a global question number. questionView() turns the
 * current question into HTML and loads it into passageWV; the page's scripts send choices back
 * through the interface named Android_Normal_Test. Many methods share section fields that
 * questionInSection() fills, so it must run before those fields are read. When the test is not
 * stored locally, getInfo() and getWebResponse() chain three requests before functionality() runs;
 * result() scores the answers, stores them and opens RateTest.
 */
package com.TalviMex.android.Bank.analytics;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.TalviMex.android.Bank.Jsinterfaces.JavaScriptInterface;
import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.backgroundservices.BackgroundUploading;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.database.DBHelper;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.testplatform.RateTest;
import com.TalviMex.android.Bank.testplatform.SaveCurrentState;
import com.TalviMex.android.Bank.testplatform.TrackingAdapter;
import com.TalviMex.android.Bank.testplatform_new.TestPlatform;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;
import com.TalviMex.android.Bank.utils.Unzip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Receives its own button clicks, the language toggle's check changes, and the replies of the
 * CallAddr requests it starts. Navigation uses three counters: sectionCounter (current section),
 * inSectionCounter (position inside it) and ansCounter (global index into every per-question
 * array).
 */
public class TestViewFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnWebServiceResult {
    Context context;
    AlertDialog dialog, backAlert, moveto, timeCheck, finishAlert,submoveto;
    WebView wv, passageWV;
    RelativeLayout parent, subscribed, fraction;
    CallAddr attemptedtest;
    /**
     * Seconds spent on each question, by global index; each timer tick adds one to the entry at
     * ansCounter.
     */
    public int[] timePerQuestion;
    /**
     * Per-question outcome: 0 unattempted, 1 correct, 2 wrong. result() sets these, and review
     * mode reads them from the database or the server reply.
     */
    public int[] resultant;
    Button back, next, subscribe_btn;
    TextView subscribe_txt_msg, viewPass, ans1, ans2, ans3, ans4, questionNumber, ans_status;
    /**
     * Question ids in global order (sections in order, then questions within each), filled when
     * the test starts. result() and saveScore() key their rows on these ids.
     */
    String[] questionId;
    EditText descriptiveAns;
    String[] questionType;
    CustomTextviews menu, scribble_pad, markQuestion, timer_txt, test_name;
    RelativeLayout pauselayout;
    protected String time;

    /**
     * Decoded correct answers in the same global order, filled by saveAnswers() from each
     * question's Base64 "answer" field.
     */
    public String[] ansArray;
    ImageView no_network;

    String question_type, question_id;
    String stamptime;
    String path;
    LinearLayout footerbuttons;
    CountDownTimer timeRecorder;
    /**
     * True while the footer navigation bar sits at the bottom; the slide animations move it and
     * callers flip this flag to match.
     */
    boolean isBottom = true;
    protected JSONObject testObj;
    JSONObject jsonanswer;
    EditText fractionNum, fractionDen;
    /**
     * Counts opens of the question list; Next and Back slide the footer back down when it is above
     * zero, then reset it to 0.
     */
    int count = 0;
    View quedialogView, secquesdialogView;
    /**
     * totaltime is the test length in seconds from the JSON, replaced by the saved time_left on
     * resume; testtime holds the current section's time_sec.
     */
    protected long totaltime, testtime;
    Double correctMark;
    double incorrectMark;
    protected JSONArray sectionArr;

    JSONArray sectionQuesArr;
    Iterator<String> keys;
    /**
     * serialNumber holds the 1-based display number of each question; sectionIdArr holds its
     * section (1-based position while attempting).
     */
    int[] serialNumber, sectionIdArr;
    protected int totalsno;
    int attempted;
    int correct;
    int typeQues;
    /**
     * Review flags per question, toggled by mark() and shown as a flag icon in the question list.
     */
    protected boolean[] markQues;


    /**
     * Except totalQuestions and totalscore, these hold data for the last section that
     * questionInSection() loaded, not necessarily the one on screen.
     */
    protected int totalSections, totalQuestionsInSection, totalQuestions, section_no, totalscore;
    protected long quesId;
    protected long sectiontoparse;


    /**
     * Answer per question in global order, with "u" meaning unanswered. Formats by type: a radio
     * choice is one digit ("3"); checkboxes are the checked option numbers joined ("13"); blanks
     * are per-blank picks joined with '^' ("2^0^1"); a fraction is "numerator^denominator";
     * descriptive answers are free text.
     */
    public String[] selectedOption;
    /**
     * Global index of the question on screen, from 0 to totalQuestions - 1.
     */
    public int ansCounter = 0;
    int sdk = CommonUtilities.currentSDK();
    int sectionId = 1, inSectionCounter = 0, sno = 0;

    protected String sectionName;
    String testId, completeQues, setTime, selected_val, op,reviewHeader, timeLeft, savedTime;
    String userId, user_id, test_id, end_date, start_date, grid_final_ans;
    Long timeLeftStore;
    float score;
    CallAddr loadTest;
    DBHelper dbHelper;
    String fullQues, imagespath, awa_data;
    /**
     * analyticWriting marks an HTML-only test; attempting marks the timed mode; saveToResume lets
     * saveScore() write resume rows; languageFlag selects the "_hindi" fields.
     */
    protected boolean analyticWriting = false, attempting = false, competition = false, saveToResume = true, languageFlag = false, no_db = false;
    protected int imageResource;
    Bundle bundle;
    int incorrect,sectionCounter;
    /**
     * Marks added for a correct answer and subtracted for a wrong one, copied per question from
     * the section's "correct" and "incorrect" values.
     */
    protected double[] correctMarks, inCorrectMarks;
    /**
     * Static, so it is shared by every instance; result() passes it on to RateTest.
     */
    public static String testname;
    DBHelper dbhelper;
    /**
     * Number of resume_test rows for this test and user; above zero, functionality() resumes with
     * the stored time left.
     */
    int resumeCheck = 0;
    ToggleButton switchLanguage;
    String replaceChar;

    boolean mExternalStorageAvailable = false, mExternalStorageWriteable = false;

    String quesShow,passageShow,zipfile;

    /**
     * Index of the displayed question within its section's question_array, set at the start of
     * questionView().
     */
    int currentQuestion = 0;
    public static final String TAG = "TESTVIEW";

    /**
     * Stores the context and creates the ProgressDialog and storage path that the image download
     * task uses later.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        pd = new ProgressDialog(context);
        path=CommonUtilities.externalPath(context);
    }

    public TestViewFragment() {
    }


    protected Document testDoc;
    String[] ansGrid;
    protected int ansLength;
    ProgressDialog pd;
    CallAddr imagepathfile;

    /**
     * Starts loading the test when it is not read only from local data. With
     * "no_entry_in_database" set, the test JSON is fetched first (LOAD_TEST) and getWebResponse()
     * then asks for the user's answers; otherwise the answers are fetched directly
     * (TEST_ATTEMPTED). The no_network view's click handler calls this again to retry.
     */
    public void getInfo() {
        if (getActivity() == null)
            return;

        FragmentActivity activity = getActivity();


            bundle = getArguments();
            dbHelper = CommonUtilities.getDBObject(activity);

            // The test JSON is missing locally, so it must be downloaded and stored before the
            // answer request can be made.
            if (bundle.getBoolean("no_entry_in_database")) {
                params=new FormBody.Builder();
                params.add("test_id", bundle.getString("test_id"));
                params.add("isChallenge", "false");
                params.add("user_id", SharedPrefManager.getPrefVal(activity, "user_id"));

                if (NetworkStatus.getInstance(activity).isConnectedToInternet()) {

                    loadTest = new CallAddr(activity,
                            CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/test_json",
                            params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, this);
                    // Content stays hidden behind the loading indicator until getWebResponse()
                    // makes parent visible again.
                    parent.setVisibility(View.GONE);

                    CommonUtilities.showLoading(getContext(),"Loading",null,false);
                    no_network.setVisibility(View.GONE);
                    subscribed.setVisibility(View.GONE);
                    loadTest.execute();

                } else {
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.VISIBLE);
                    subscribed.setVisibility(View.GONE);
                }

            } else {


                try {
                    params = new FormBody.Builder();

                    // ttakenId identifies the earlier attempt whose answers are asked for;
                    // question_wise=analysis is sent with it.
                    params.add("ttakenid", bundle.getString("ttakenId"));
                    params.add("question_wise", "analysis");

                    if (NetworkStatus.getInstance(activity).isConnectedToInternet()) {
                        attemptedtest = new CallAddr(activity,
                                CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/get_user_answers",
                                params, CommonUtilities.SERVICE_TYPE.TEST_ATTEMPTED, this);
                        parent.setVisibility(View.GONE);

                        CommonUtilities.showLoading(getContext(),"Loading",null,false);
                        no_network.setVisibility(View.GONE);
                        attemptedtest.execute();
                    } else {
                        subscribed.setVisibility(View.GONE);
                        parent.setVisibility(View.GONE);
                        no_network.setVisibility(View.VISIBLE);
                        subscribed.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * saveToResume starts true, so ticks in attempting mode write resume rows from the first
     * second.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        saveToResume = true;
        dbhelper = CommonUtilities.getDBObject(this.getActivity());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.testnew_analysis, container, false);
        // champChump false lets questionView() update the flag colour and the Back button on each
        // redraw.
        champChump = false;
        return root;
    }

    /**
     * Binds the views, applies fonts, sets up passageWV, then decides whether functionality() can
     * run now. The views are bound before anything else because functionality() and questionView()
     * use them.
     */
    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);


        // Needed for onCreateOptionsMenu() to be called, which chooses the menu by mode.
        setHasOptionsMenu(true);



        parent=rootView.findViewById(R.id.test_view_fragment);
        subscribed=rootView.findViewById(R.id.subscribed);
        subscribe_txt_msg=rootView.findViewById(R.id.text_msg);
        subscribe_btn=rootView.findViewById(R.id.subscribe_btn);

        no_network=rootView.findViewById(R.id.no_network);
        no_network.setOnClickListener(TestViewFragment.this);

        next = rootView.findViewById(R.id.next);
        back = rootView.findViewById(R.id.back);
        secquesdialogView = rootView.findViewById(R.id.secquestiondetail);
        quedialogView = rootView.findViewById(R.id.quequestiondetail);
        menu = rootView.findViewById(R.id.optionmenu);
        questionNumber = rootView.findViewById(R.id.Question);
        pauselayout = rootView.findViewById(R.id.pauselayout);
        passageWV = rootView.findViewById(R.id.passWeb);

        fractionNum = rootView.findViewById(R.id.numerator);
        fraction = rootView.findViewById(R.id.fracans);
        fractionDen = rootView.findViewById(R.id.denominator);
        markQuestion = rootView.findViewById(R.id.mark_question);
        switchLanguage = rootView.findViewById(R.id.language);
        viewPass = rootView.findViewById(R.id.passageViewButton);
        descriptiveAns = rootView.findViewById(R.id.descriptiveAns);
        footerbuttons = rootView.findViewById(R.id.footerbuttons);
        ans_status = rootView.findViewById(R.id.answer_status);
        viewPass.setText(Html.fromHtml("<u>Directions/Passage</u>"));
        scribble_pad = rootView.findViewById(R.id.scribble_pad);

        user_id = SharedPrefManager.getPrefVal(getActivity(), "user_id");

        CommonUtilities.setTypeface(getActivity(),
                viewPass,
                CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI,
                Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(),
                fractionNum,
                CommonUtilities.VIEW_TYPE.EDITTEXT,
                CommonUtilities.TYPE_FACE.CALLIBRI,
                Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(),
                fractionDen,
                CommonUtilities.VIEW_TYPE.EDITTEXT,
                CommonUtilities.TYPE_FACE.CALLIBRI,
                Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(),
                descriptiveAns,
                CommonUtilities.VIEW_TYPE.EDITTEXT,
                CommonUtilities.TYPE_FACE.CALLIBRI,
                Typeface.NORMAL);
        markQuestion.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        scribble_pad.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        menu.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

        // "boolFlag" in the arguments chooses between taking the test (true) and reviewing it
        // (false, the default).
        attempting = getArguments().getBoolean("boolFlag", false);
        if (attempting) {


            //show custom action bar

            ViewGroup actionBarLayout = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.actionbar_testplatform, null);
            // The custom action bar carries the countdown text and the test name. timer_txt and
            // test_name are bound only here, so the rest of the code uses them only while
            // attempting.
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setDisplayShowTitleEnabled(false);
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setHomeButtonEnabled(false);
            getActionBar().setDisplayShowCustomEnabled(true);
            Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            getActionBar().setHomeAsUpIndicator(drawable);
            getActionBar().setCustomView(actionBarLayout);
            timer_txt = getActionBar().getCustomView().findViewById(R.id.ques_timer);
            timer_txt.setCustomTypeface(CommonUtilities.TYPE_FACE.BEBAS, Typeface.NORMAL);
            test_name = getActionBar().getCustomView().findViewById(R.id.test_name);
            test_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
            test_name.setSelected(true);

        }

        // Question-type inputs start hidden; questionView() shows the descriptive box or the
        // fraction fields when the question type needs them.
        viewPass.setVisibility(View.GONE);
        fraction.setVisibility(View.GONE);
        descriptiveAns.setVisibility(View.GONE);
        back.setClickable(false);
        // The generated question HTML depends on JavaScript for its click handlers, so scripts
        // must be enabled before any page loads.
        passageWV.getSettings().setJavaScriptEnabled(true);
        passageWV.getSettings().setBuiltInZoomControls(true);
        // Software layer for the WebView on API 11 and later; earlier versions have no layer
        // types.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            passageWV.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // The interface name Android_Normal_Test must match the scripts built in questionView(),
        // which call setSelectedOption, setCheckedOption, insertAns and showToast on it.
        passageWV.addJavascriptInterface(new JavaScriptInterface(getActivity(), this), "Android_Normal_Test");
        // Placeholder dialogs so these fields are not null; timeCheck, finishAlert and backAlert
        // are rebuilt before they are shown.
        timeCheck = new AlertDialog.Builder(getActivity()).create();
        finishAlert = new AlertDialog.Builder(getActivity()).create();
        backAlert = new AlertDialog.Builder(getActivity()).create();
        testId = getArguments().getString("test_id");

        // Resume data is keyed by test and user. quote() escapes each value, so an id holding a
        // single quote stays one SQL literal.
        resumeCheck = dbhelper.getFullCount("resume_test", "test_id like " + quote(testId) + " AND user_id = " + quote(user_id));
        timeLeft = dbhelper.getValue("resume_test", "time_left", "test_id = " + quote(testId) + " AND user_id = " + quote(user_id));
        String[] col = dbhelper.getValues(false, "resume_test", "time", "test_id = " + quote(testId) + " AND user_id = " + quote(user_id), "id");
        if (col != null) {

            for (int i = 0; i < col.length; i++) {
            }
        }

        // Flagging and the scribble pad exist only while taking the test.
        if (!attempting) {
            markQuestion.setVisibility(View.GONE);
            scribble_pad.setVisibility(View.GONE);
        } else {
            markQuestion.setVisibility(View.VISIBLE);
            scribble_pad.setVisibility(View.VISIBLE);
        }

        if (attempting) {
            timer_txt.setText(setTime);
        }
        if (attempting) {

            // In attempting mode, the host activity may pass the server's answer reply as the
            // "testattempted" extra.
            testattempted=  getActivity().getIntent().getStringExtra("testattempted");
            // The argument is inverted, so a missing "languageFlag" argument (default true) gives
            // languageFlag false and the default-language fields.
            languageFlag = !getArguments().getBoolean("languageFlag", true);
        }


        // Run now when taking the test, or when an answer reply is already held. In review mode
        // testattempted is still "" at this point, so functionality() is reached later from the
        // GET_FILE_DOWNLOADLINK reply in getWebResponse().
        if (attempting || !testattempted.isEmpty()) {
                functionality();

        }


    }

    /**
     * Raw JSON reply of get_user_answers; non-empty means answers come from the server rather than
     * the local test_details table.
     */
    String testattempted="";

    /**
     * Turns a value into an SQL string literal: sqlEscapeString wraps it in single quotes and
     * doubles any inner quote, so O'Neil becomes 'O''Neil'. Null becomes the bare keyword NULL,
     * and since a comparison with NULL is never true in SQL, that clause matches no row.
     */
    private static String quote(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    /**
     * Builds the in-memory test from the stored JSON and starts the right mode. An ".html" test id
     * loads a local page and stops there. Otherwise it sizes the per-question arrays, decodes the
     * answers, then either sets up the timer and the start dialog, or fills answers for review
     * from test_details or the server reply. Listeners are attached last.
     */
    private void functionality() {
        // An empty test id cannot be looked up, so the host activity is closed.
        if (testId == null || testId.equals(""))
           {CommonUtilities.showSnack(parent,"Invalid testId found");
          getActivity().finish();}
        else if (testId.contains(".html"))
    {
        analyticWriting = true;
    }

        if (analyticWriting) {

            /** Hiding the footer navigation buttons **/
            footerbuttons.setVisibility(View.GONE);


            // Only the name is taken from test_list; the page is loaded from the external storage
            // path plus the test id.
            TestViewFragment.testname = dbhelper.getValue("test_list", "test_name", "test_id like " + quote(testId));
            awa_data=CommonUtilities.externalPath(getActivity())+ File.separator+testId;
            passageWV.loadUrl("file://"+awa_data);
            return;
        }

        try {

            // The full test JSON, stored by insertTestJson() when the test was downloaded.
            String testJson = dbhelper.getValue("test_json", "Jsonstring", "test_id = " + quote(testId) + " AND user_id = " + quote(SharedPrefManager.getPrefVal(getActivity(),"user_id")));

            // A parse failure here is caught below, leaving totalQuestions and sectionArr unset
            // for the array setup that follows.
            testObj = new JSONObject(testJson);

            TestViewFragment.testname = testObj.getString("test_name");
            totalQuestions = testObj.getInt("totalquestions");
            totaltime = testObj.getLong("total_time_in_sec");
            sectionArr = testObj.getJSONArray("sections");
            totalSections = sectionArr.length();

            // Resume: the remaining seconds saved by saveScore() replace the full length, so a
            // test paused at 420 s left restarts its countdown from 420 s.
            if (resumeCheck > 0) {
                totaltime = Long.valueOf(timeLeft);
            }
            // test_name exists only in attempting mode, where onViewCreated() binds it.
            if (attempting) {
                test_name.setText(TestViewFragment.testname);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Display numbers run straight through all sections: with 3 + 2 questions, serialNumber is
        // [1,2,3,4,5] and totalsno is 5.
        sno = 1;
        int sectionSlNo = 1;
        serialNumber = new int[totalQuestions];
        for (int i = 0; i < serialNumber.length; i++) {
            serialNumber[i] = sectionSlNo++;

        }



        totalsno = serialNumber[totalQuestions - 1];
        // Every per-question array uses the same global index that ansCounter points into.
        selectedOption = new String[totalQuestions];
        ansArray = new String[totalQuestions];
        timePerQuestion = new int[totalQuestions];
        resultant = new int[totalQuestions];
        markQues = new boolean[totalQuestions];
        correctMarks = new double[totalQuestions];
        inCorrectMarks = new double[totalQuestions];
        sectionIdArr = new int[totalQuestions];
        questionId = new String[totalQuestions];
        questionType = new String[totalQuestions];

        // Both buttons stay off until the start dialog or the review setup picks the first
        // question.
        back.setEnabled(false);
        next.setEnabled(false);
        // ansArray must be filled before any questionView() call, because the review drawing and
        // the type helpers read the correct answers from it.
        saveAnswers();

        if (attempting) {
            // Counts down totaltime in 1 s ticks; 600 s gives about 600 ticks. Each tick adds a
            // second to the current question, refreshes the clock, writes every answer to
            // resume_test through saveScore(), and keeps the seconds left for that write. The
            // timer starts only when the user presses Start Now.
            timeRecorder = new CountDownTimer(totaltime * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // The check keeps a tick from writing past the array when ansCounter has run
                    // past the last question.
                    if (ansCounter < totalQuestions) {
                        timePerQuestion[ansCounter]++;
                    }
                    setTime = CommonUtilities.timeCalculate(millisUntilFinished);
                    timer_txt.setText(setTime);

                    saveScore(ansCounter);
                    // Stored in seconds, the unit functionality() expects when it reads time_left
                    // back as totaltime.
                    timeLeftStore = millisUntilFinished / 1000;
                }

                // Time out: navigation is disabled and the test is scored without the confirmation
                // dialog.
                public void onFinish() {
                    back.setEnabled(false);
                    next.setEnabled(false);
                    CommonUtilities.showSnack(parent,"Your time is over. Evaluate now");
                    result();
                    saveScore(ansCounter);
                }
            };
            // Start dialog showing the full time. Later cancels the timer and closes the screen;
            // Start Now sets up state, shows the first question and starts the timer.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View dialogView = inflater.inflate(R.layout.dialog_view, null);
            dialogView.findViewById(R.id.dialog_view_title).setVisibility(View.GONE);
            TextView dialogMessage = dialogView.findViewById(R.id.dialog_message);
            Button btnPositive = dialogView.findViewById(R.id.dialog_pos_btn);
            Button btnNegative = dialogView.findViewById(R.id.dialog_neg_btn);

            // timeCalculate() takes milliseconds, so the seconds are multiplied by 1000.
            dialogMessage.setText("Time to complete is " + CommonUtilities.timeCalculate(totaltime * 1000) + " min");
            btnPositive.setText("Start Now");
            btnNegative.setText("Later");

            builder.setView(dialogView);
            timeCheck = builder.create();

            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timeRecorder.cancel();
                    timeCheck.dismiss();
                    getActivity().finish();
                }
            });
            btnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    timeCheck.dismiss();

                    // Back stays disabled here; questionView() turns it off again at the first
                    // question, and Next enables it.
                    next.setEnabled(true);
                    sectionCounter = 0;
                    ansCounter = 0;
                    inSectionCounter = 0;
                    // Every question starts unanswered, with no result and no flag, before any
                    // saved answers are loaded.
                    for (int i = 0; i < totalQuestions; i++) {
                        selectedOption[i] = "u";
                        resultant[i] = 0;//0 unattempted
                        markQues[i] = false;
                    }

                    try {
                        // k walks the global index while i and j walk sections and questions, so
                        // section marks and ids land in the same slots as selectedOption.
                        int k = 0;
                        for (int i = 0; i < totalSections; i++) {
                            // Loads this section's marks and question array into the shared fields
                            // that the inner loop reads.
                            questionInSection(i);
                            for (int j = 0; j < sectionQuesArr.length(); j++) {
                                selectedOption[j] = "u";
                                sectionIdArr[k] = i + 1;
                                correctMarks[k] = correctMark;
                                // Maximum score: the sum of every question's correct mark. Two
                                // sections of 3 questions at 1 mark and 2 at 2 marks give 7. The
                                // cast drops any fraction at each step.
                                totalscore = (int) (totalscore + correctMarks[k]);
                                inCorrectMarks[k] = incorrectMark;
                                questionId[k] = sectionQuesArr.getJSONObject(j).getString("question_id");
                                questionType[k] = sectionQuesArr.getJSONObject(j).getString("ques_type");
                                // if question id present in local db, get them
                                if (dbhelper.getTableRecords("resume_test", new String[]{"test_id", "time", "section_no", "answer_given"},
                                        "test_id = " + quote(testId) + " AND question_id = " + quote(questionId[k]) + " AND user_id = " + quote(user_id),
                                        "id").getCount() > 0) {
                                    // Resume: answer_given is read for all of this test's rows,
                                    // ordered by row id, and replaces the whole array. This fits
                                    // global order because saveScore() first inserts the rows in a
                                    // loop over indexes 0 to totalQuestions - 1.
                                    selectedOption = dbhelper.getValues(false, "resume_test", "answer_given",
                                            "test_id like " + quote(testId) + " AND user_id = " + quote(user_id), "id");
                                }
                                k++;
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Start time of the attempt, stored by result() as the test_info stamptime.
                    SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    stamptime = dateFormatLocal.format(new Date());
                    // set first question
                    questionInSection(sectionCounter);
                    // The first question is drawn before the timer starts, so the first tick
                    // already has a question to count time for.
                    questionView(sectionCounter, inSectionCounter);
                    timeRecorder.start();

                }
            });


            // Nothing more happens until a button in this dialog is pressed.
            timeCheck.show();
        } else {
            // Review mode: no timer. Answers come from local test_details rows, or from the server
            // reply held in testattempted.
            if (!attempting) {


                sectionCounter = 0;
                inSectionCounter = 0;
                ansCounter = 0;

                next.setEnabled(true);
                // No server reply: the answers and results saved by result() are read back by row
                // position.
                if (testattempted.equalsIgnoreCase("")){

                    for (int i = 0; i < totalQuestions; i++) {
                        try {
                            // Each pass runs both queries again and takes the i-th row, so row
                            // order must match global question order. A missing row throws, the
                            // exception is caught, and that slot stays unset.
                            selectedOption[i] = dbhelper.getValues(false, "test_details", "answer_given", "test_id like " + quote(testId) + " AND user_id = " + quote(user_id), null)[i];
                            String resultText = dbhelper.getValues(false, "test_details", "result", "test_id like " + quote(testId) + " AND user_id = " + quote(user_id), null)[i];
                            // result is stored as 0, 1 or 2, matching the resultant codes.
                            resultant[i] = Integer.parseInt(resultText);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }


                    questionInSection(sectionCounter);
                    questionView(sectionCounter, inSectionCounter);

                } else{

                    // Questions the reply leaves out keep "u" and result 0.
                    for (int i = 0; i < totalQuestions; i++) {
                        selectedOption[i] = "u";
                        resultant[i] = 0;//0 unattempted
                        markQues[i] = false;
                    }


                    try {
                        // "resume" maps question ids to objects holding "answer" and "answered"
                        // (the result code).
                        jsonanswer = new JSONObject(testattempted).getJSONObject("resume");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        int questionNo = 0;
                        for (int i = 0; i < totalSections; i++) {
                            questionInSection(i);
                            for (int j = 0; j < sectionQuesArr.length(); j++) {
                                JSONObject object;
                                // A fresh iterator for each question, because each question is
                                // compared against every key of the reply.
                                keys = jsonanswer.keys();
                                // questionNo counts every question, so a question the response leaves
                                // out keeps "u" and the ones after it keep their own places
                                questionNo++;
                                // copy the answers of matching questions from the server response
                                while (keys.hasNext()) {
                                    try {
                                        String keyValue = keys.next();
                                        object = jsonanswer.getJSONObject(keyValue);
                                        String queId = sectionQuesArr.getJSONObject(j).getString("question_id");

                                        if (queId.equals(keyValue)) {
                                            selectedOption[questionNo - 1] = object.getString("answer");
                                            // "answered" is parsed as the 0/1/2 result code, so
                                            // "2" marks the question wrong in the list and status.
                                            resultant[questionNo - 1] = Integer.parseInt(object.getString("answered"));
                                            ContentValues cv = new ContentValues();
                                            cv.put("user_id", user_id);
                                            cv.put("test_id", testId);
                                            cv.put("question_id", sectionQuesArr.getJSONObject(j).getString("question_id"));
                                            cv.put("answer_given", selectedOption[questionNo - 1]);
                                            cv.put("result", resultant[questionNo - 1]);
                                            // The server answers are also stored locally, giving
                                            // later reviews test_details rows.
                                            dbhelper.insertContentVals("test_details", cv);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // sectionCounter and inSectionCounter are still 0 here, so each pass
                            // redraws the first question; the last pass shows it with all answers
                            // filled in.
                            questionView(sectionCounter, inSectionCounter);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                }
            }
        }


        // Applied after the first page so the saved size preference holds for the first question.
        setFontSize();
        next.setOnClickListener(this);
        back.setOnClickListener(this);
        menu.setOnClickListener(this);
        viewPass.setOnClickListener(this);
        markQuestion.setOnClickListener(this);
        scribble_pad.setOnClickListener(this);
        passageWV.setScrollbarFadingEnabled(false);
        passageWV.setVerticalScrollBarEnabled(true);


        // Toggling the language redraws the current question from the other set of fields.
        switchLanguage.setOnCheckedChangeListener(this);


    }



    /**
     * Assumes the host is an AppCompatActivity with a support action bar.
     */
    public ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * No menu for HTML-only tests. Review gets only the font menu; taking the test gets the test
     * menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        if(!analyticWriting){
        if(!attempting){
            menuInflater.inflate(R.menu.font_menu,menu);
        }
        else menuInflater.inflate(R.menu.testviewmenu,menu);}

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Save-and-exit and the home arrow both go through the activity's back handling, which
            // leads to backButtonPressed() for the exit prompt.
            case R.id.save_and_exit:
            case android.R.id.home:
                getActivity().onBackPressed();
                break;
            // Saves any typed answer before the confirmation dialog.
            case R.id.evaluate_test:
                //evaluate
                finishTest();
                break;
            case R.id.font:
                showFontDialog();
                break;
            case R.id.mark_question:
                mark();
                break;
            case R.id.scribble_pad:
                //toggle scribble pad (the old platform, testplatform.TestPlatform, hosts this fragment too)
                if (getActivity() instanceof TestPlatform) ((TestPlatform) getActivity()).toggleScribblePad();
                else ((com.TalviMex.android.Bank.testplatform.TestPlatform) getActivity()).toggleScribblePad();
                break;
            default:break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Lets the user pick one of four sizes (0 smallest to 3 largest) stored under "selected_font".
     * Choosing one saves it, applies it right away through setFontSize() and closes the dialog.
     */
    private void showFontDialog() {
        // Closing an open copy first keeps only one font dialog on screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.show_font_dialog, null);
        CustomTextviews crossIcon = dialogView.findViewById(R.id.cross_icon);
        crossIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        RadioGroup fontGroup = dialogView.findViewById(R.id.font_group);
        RadioButton verySmall = dialogView.findViewById(R.id.very_small);
        RadioButton small = dialogView.findViewById(R.id.small);
        RadioButton normal = dialogView.findViewById(R.id.normal);
        RadioButton large = dialogView.findViewById(R.id.large);

        // The stored 0..3 value decides which radio button starts checked; any other value leaves
        // none checked.
        int selectedFontSize = SharedPrefManager.getIntPrefVal(getActivity(), "selected_font");
        if (selectedFontSize == 0) {
            verySmall.setChecked(true);
        } else if (selectedFontSize == 1) {
            small.setChecked(true);
        } else if (selectedFontSize == 2) {
            normal.setChecked(true);
        } else if (selectedFontSize == 3) {
            large.setChecked(true);
        }


        builder.setView(dialogView);
        dialog = builder.create();
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        fontGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.very_small:
                        SharedPrefManager.setIntPrefVal(getActivity(), "selected_font", 0);
                        setFontSize();
                        dialog.dismiss();
                        break;
                    case R.id.small:
                        SharedPrefManager.setIntPrefVal(getActivity(), "selected_font", 1);
                        setFontSize();
                        dialog.dismiss();
                        break;
                    case R.id.normal:
                        SharedPrefManager.setIntPrefVal(getActivity(), "selected_font", 2);
                        setFontSize();
                        dialog.dismiss();
                        break;
                    case R.id.large:
                        SharedPrefManager.setIntPrefVal(getActivity(), "selected_font", 3);
                        setFontSize();
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });

        dialog.show();
    }

    /**
     * Handles footer navigation, the list toggle, retry, flagging, the scribble pad and the
     * passage link. Next and Back first save answers typed into native fields, because only
     * WebView answers reach selectedOption on their own through the script interface.
     */
    @Override
    public void onClick(View view) {
        // Reloads the current section first, so totalQuestionsInSection below matches the section
        // on screen and not the last one another method loaded.
        questionInSection(sectionCounter);

        switch (view.getId()) {
            case R.id.optionmenu:
                // More than one section opens the section picker; otherwise the question list for
                // section 0 is shown.
                if (totalSections > 1) {
                    sectionTrack();
                } else {
                    questionTrack(0);
                }

                // The same button opens and closes the list by sliding the footer up or down.
                if (isBottom) {
                    SlideToAbove();
                    isBottom = false;
                } else {
                    SlideToDown();
                    isBottom = true;
                }
                break;
            case R.id.back:
                // Closes the question list if it was opened.
                if (count > 0) {
                    SlideToDown();
                    isBottom = true;
                    count = 0;
                }
                // Radio, checkbox and list answers are already stored by the page scripts;
                // descriptive (3) and fraction (10) answers must be copied from the native inputs
                // here.
                switch (typeQues) {

                    case 1://Check box
                        break;
                    case 0://MCQ
                        break;
                    case 3:

                        String descAns = descriptiveAns.getText().toString();
                        if (descAns.length() == 0) {
                            selectedOption[ansCounter] = "u";
                        } else {
                            selectedOption[ansCounter] = descAns;
                        }
                        break;
                    case 10:
                        String numerator = fractionNum.getText().toString().trim();
                        String denominator = fractionDen.getText().toString().trim();
                        // Stored as "num^den": 3 and 4 give "3^4". Only both fields empty counts
                        // as unanswered, so a lone numerator 3 is stored as "3^".
                        String fractionAnswer = numerator + "^" + denominator;


                        if (numerator.length() == 0 && denominator.length() == 0) {
                            selectedOption[ansCounter] = "u";
                        } else {
                            selectedOption[ansCounter] = fractionAnswer;
                        }
                        break;
                }

                // Three cases: inside the first section step back one; at the start of a later
                // section jump to the previous section's last question; inside a later section
                // step back one. At the very first question nothing changes.
                if ((inSectionCounter > 0) && (sectionCounter == 0)) {
                    inSectionCounter--;
                    ansCounter--;
                } else if ((sectionCounter > 0) && (inSectionCounter == 0)) {
                    // With sections of 3 and 2, going back from section 1 position 0 (ansCounter
                    // 3) loads section 0's size, so inSectionCounter becomes 2 and ansCounter 2.
                    sectionCounter--;
                    questionInSection(sectionCounter);
                    inSectionCounter = totalQuestionsInSection - 1;
                    ansCounter--;
                } else if (((inSectionCounter > 0) && (sectionCounter > 0))) {
                    inSectionCounter--;
                    ansCounter--;
                }
                questionView(sectionCounter, inSectionCounter);
                // New content starts scrolled to the top.
                passageWV.scrollTo(0, 0);
                break;
            case R.id.next:
                if (count > 0) {
                    SlideToDown();
                    isBottom = true;
                    count = 0;
                }
                // Same saving as for Back, so a typed answer is kept whichever way the user leaves
                // the question.
                switch (typeQues
                ) {

                    case 0:
                        break;
                    case 1:
                        break;
                    case 3:
                        String descAnsNext = descriptiveAns.getText().toString();
                        if (TextUtils.isEmpty(descAnsNext)) {
                            this.selectedOption[ansCounter] = "u";
                        } else {
                            this.selectedOption[ansCounter] = descAnsNext;
                        }
                        break;
                    case 10:
                        String numerator = fractionNum.getText().toString().trim();
                        String denominator = fractionDen.getText().toString().trim();
                        String fractionAnswer = numerator + "^" + denominator;
                        if (numerator.length() == 0 && denominator.length() == 0) {
                            selectedOption[ansCounter] = "u";
                        } else {
                            selectedOption[ansCounter] = fractionAnswer;
                        }
                        break;
                }
                // At the end of a section, move to position 0 of the next; otherwise step forward.
                // With sections of 3 and 2, Next from section 0 position 2 (ansCounter 2) goes to
                // section 1 position 0 (ansCounter 3). At the last question questionView() has
                // already disabled Next.
                if (inSectionCounter == totalQuestionsInSection - 1) {
                    if (sectionCounter < totalSections) {
                        inSectionCounter = 0;
                        sectionCounter++;
                        ansCounter++;
                    }
                } else if (inSectionCounter < totalQuestionsInSection - 1) {
                    inSectionCounter++;
                    ansCounter++;
                } else if ((inSectionCounter == totalQuestionsInSection - 1) && (sectionCounter == totalSections - 1)) {
                    finishInBetween();
                }
                // Any forward move leaves a previous question, so Back becomes usable.
                back.setEnabled(true);
                questionView(sectionCounter, inSectionCounter);
                passageWV.scrollTo(0, 0);
                break;
            // Retry after the no_network view was shown.
            case R.id.no_network:
              getInfo();
                break;
            case R.id.mark_question:
                mark();
                break;
            case R.id.scribble_pad:
                //toggle scribble pad (the old platform, testplatform.TestPlatform, hosts this fragment too)
                if (getActivity() instanceof TestPlatform) ((TestPlatform) getActivity()).toggleScribblePad();
                else ((com.TalviMex.android.Bank.testplatform.TestPlatform) getActivity()).toggleScribblePad();
                break;
            // passageShow is the current question's passage, loaded by the last questionView()
            // call.
            case R.id.passageViewButton:
                passageDialog(passageShow);
                break;
        }
    }


    /**
     * Copies a typed descriptive or fraction answer into selectedOption, then asks for
     * confirmation through finishInBetween(). HTML-only tests have no answers to copy.
     */
    public void finishTest() {
        /** Saving the selected answers **/
        if (!analyticWriting) {
            switch (typeQues) {
                case 3:

                    String descAns = descriptiveAns.getText().toString();
                    if (descAns.length() == 0) {
                        selectedOption[ansCounter] = "u";
                    } else {
                        selectedOption[ansCounter] = descAns;
                    }
                    break;
                case 10:
                    String numerator = fractionNum.getText().toString().trim();
                    String denominator = fractionDen.getText().toString().trim();
                    String fractionAnswer = numerator + "^" + denominator;

                    if (numerator.length() == 0 && denominator.length() == 0) {
                        selectedOption[ansCounter] = "u";
                    } else {
                        selectedOption[ansCounter] = fractionAnswer;
                    }
                    break;
            }
        }
        finishInBetween();
    }

    /**
     * Flips the flag for the question at ansCounter and recolours the icon to match (red flagged,
     * white not). The options menu is then rebuilt.
     */
    public void mark() {
        if (!markQues[ansCounter]) {
            markQues[ansCounter] = true;
            CommonUtilities.showToast(getActivity(), "Question Flagged");
            markQuestion.setTextColor(getResources().getColor(R.color.red));
        } else {
            markQues[ansCounter] = false;
            CommonUtilities.showToast(getActivity(), "Question Unflagged");
            markQuestion.setTextColor(getResources().getColor(R.color.white));
        }
        ((AppCompatActivity) (getActivity())).supportInvalidateOptionsMenu();
    }


    /**
     * Handles back navigation. With a server answer reply, only the "no_entry_in_database" case
     * goes to finishInBetween(), whose dialog shows only while attempting, and the method returns
     * without the exit prompt. Otherwise it builds an exit dialog that is shown only while
     * attempting; Save & Exit stops the timer and closes the activity.
     */
    public void backButtonPressed() {
        Bundle extras = null;
        if(!testattempted.equalsIgnoreCase("")) {
            extras=getActivity().getIntent().getExtras();
            if (extras.getBoolean("no_entry_in_database")) {
                finishInBetween();
            }
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_view, null);
        View titleLayout = dialogView.findViewById(R.id.dialog_view_title);
        //setting title
        CustomTextviews title = titleLayout.findViewById(R.id.dialog_title_text);
        CustomTextviews crossIcon = titleLayout.findViewById(R.id.cross_icon);
        crossIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

        //message
        TextView dialogMessage = dialogView.findViewById(R.id.dialog_message);

        Button btnPositive = dialogView.findViewById(R.id.dialog_pos_btn);
        Button btnNegative = dialogView.findViewById(R.id.dialog_neg_btn);

        title.setText("Exit");
            // Wording depends on the mode; the answers saved each tick let a left test be resumed.
            if (!attempting) {
                dialogMessage.setText("Want to Exit?");
                btnPositive.setText("Yes");
            } else{
                dialogMessage.setText("Save & Resume the test anytime");
                btnPositive.setText("Save & Exit");
            }

        btnNegative.setText("Cancel");
        builder.setView(dialogView);

        backAlert = builder.create();
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAlert.dismiss();
                // HTML-only tests never create timeRecorder, so it is cancelled only for question
                // tests.
                if (attempting&&!analyticWriting) {
                    timeRecorder.cancel();
                }
                getActivity().finish();
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAlert.dismiss();
            }
        });
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAlert.dismiss();
            }
        });
        // In review mode the dialog is built but not shown.
        if (attempting) {
            backAlert.show();
        }

    }




    /**
     * When true, questionView() skips the flag colour and the Back-button update.
     */
    protected boolean champChump = false;


    /**
     * Fills the inline question list for section j and makes it current. Tapping a row jumps to
     * that question by setting both counters from the section's first global index. The close icon
     * and Close button slide the footer back down.
     */
    public void questionTrack(final int j) {
        // Marks the list as open so the next Next or Back slides it closed.
        count++;
        secquesdialogView.setVisibility(View.GONE);
        sectionCounter = j;
        // firstQuestionIndex() leaves the shared section fields on section j, and
        // questionInSection() reloads them before totalQuestionsInSection is read.
        int questionNo = firstQuestionIndex(sectionCounter);
        questionInSection(sectionCounter);
        // Global 1-based numbers: section 1 of sizes 3 and 2 starts at index 3, so slNo is [4,5].
        int[] slNo = new int[totalQuestionsInSection];
        for (int i = 0; i < totalQuestionsInSection; i++) {
            questionNo++;
            slNo[i] = questionNo;
        }
        View dialogTitle = quedialogView.findViewById(R.id.list_dialog_title);
        CustomTextviews title = dialogTitle.findViewById(R.id.dialog_title_text);
        CustomTextviews crossIcon = dialogTitle.findViewById(R.id.cross_icon);
        title.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        crossIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        Button submit = quedialogView.findViewById(R.id.dialog_list_submit);
        Button cancel = quedialogView.findViewById(R.id.dialog_list_cancel);

        CommonUtilities.setTypeface(getActivity(), submit, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), cancel, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        submit.setText("Finish");
        if(attempting){
            submit.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
        }

        cancel.setText("Close");
        cancel.setVisibility(View.GONE);
        submit.setVisibility(View.GONE);
        ListView listView = quedialogView.findViewById(R.id.dialog_list);
        title.setText("Select Question");
        // Rows show an attempted, correct or wrong icon, an optional flag and "Question N", as
        // built by getQuestionInfo().
        TrackingAdapter trackingAdapter = new TrackingAdapter(getActivity(),
                getQuestionInfo(sectionCounter));
        listView.setAdapter(trackingAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {
                SlideToDown();
                isBottom = true;
                inSectionCounter = position;
                // Global index from section start plus row: sizes 3 and 2, section 1, row 1 gives
                // ansCounter 4.
                ansCounter = firstQuestionIndex(sectionCounter) + inSectionCounter;
                back.setEnabled(true);
                questionView(sectionCounter, inSectionCounter);

            }
        });
        crossIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SlideToDown();
                isBottom = true;
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishTest();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SlideToDown();
                isBottom = true;

            }
        });


    }


    /**
     * Slides the footer up by five of its own heights over 200 ms. When it ends, the animation is
     * cleared and the bar is re-laid out at the parent's top, so its real position matches where
     * it was drawn; clearing first keeps the offset from applying twice.
     */
    public void SlideToAbove() {
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -5.0f);

        slide.setDuration(200);
        // Fill-after holds the end frame until onAnimationEnd() swaps in the new layout params.
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        footerbuttons.startAnimation(slide);

        slide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                footerbuttons.clearAnimation();
                // Keeps the measured size while changing only the alignment rule.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        footerbuttons.getWidth(), footerbuttons.getHeight());
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                footerbuttons.setLayoutParams(lp);

            }

        });
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The timer is made with the views in onViewCreated and ends with them.
        if (timeRecorder != null) {
            timeRecorder.cancel();
        }
        super.onDestroyView();
    }

    /**
     * Mirror of SlideToAbove(): moves the footer down 5.2 of its heights, then pins it to the
     * parent's bottom.
     */
    public void SlideToDown() {
        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 5.2f);

        slide.setDuration(200);
        slide.setFillAfter(true);
        slide.setFillEnabled(true);
        footerbuttons.startAnimation(slide);

        slide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                footerbuttons.clearAnimation();
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        footerbuttons.getWidth(), footerbuttons.getHeight());
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                footerbuttons.setLayoutParams(lp);

            }

        });
    }



    /**
     * Maps the stored 0..3 preference to a default font dimension and a WebView text-size step.
     * questionView() sets the default font size to web_text on every redraw, so after the next
     * question only the text-size step chosen here stays.
     */
    void setFontSize() {
        int selectedFontSize = SharedPrefManager.getIntPrefVal(getActivity(), "selected_font");
        switch (selectedFontSize) {
            case 0:
                passageWV.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.very_small_size));
                passageWV.getSettings().setTextSize(WebSettings.TextSize.SMALLEST);
                break;
            case 1:
                passageWV.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.small_size));
                passageWV.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
                break;
            case 2:
                passageWV.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.normal_size));
                passageWV.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
                break;
            case 3:
                passageWV.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.large_size));
                passageWV.getSettings().setTextSize(WebSettings.TextSize.LARGER);
                break;
        }
    }


    /**
     * Dialog listing the sections with attempted counts. Picking one closes it and opens that
     * section's question list through questionTrack(). Finish scores at once through result();
     * Cancel closes the activity.
     */
    public void sectionTrack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.list_dialog_view, null);
        View dialogTitle = dialogView.findViewById(R.id.list_dialog_title);
        TextView title = dialogTitle.findViewById(R.id.dialog_title_text);
        CustomTextviews crossIcon = dialogTitle.findViewById(R.id.cross_icon);
        crossIcon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);


        ListView listView = dialogView.findViewById(R.id.dialog_list);
        Button submit = dialogView.findViewById(R.id.dialog_list_submit);
        Button cancel = dialogView.findViewById(R.id.dialog_list_cancel);
        submit.setText("Finish");
        if(attempting){
            submit.setVisibility(View.VISIBLE);
            cancel.setVisibility(View.VISIBLE);
        }

        builder.setView(dialogView);
        // moveto is kept so the list and icon handlers can close this dialog.
        moveto = builder.create();

        title.setText("Select Section");
        TrackingAdapter trackingAdapter = new TrackingAdapter(getActivity(),
                getSectionInfo());
        listView.setAdapter(trackingAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int position,
                                    long arg3) {
                moveto.dismiss();
                questionTrack(position);

            }
        });

        crossIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                moveto.dismiss();

            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();

            }
        });
        moveto.show();
    }

    /**
     * Builds one row per section: a bold "Section N" label and a green "Attempted a/b" line, where
     * a counts non-"u" answers within the section's global range. With sizes 3 and 2 and answers
     * u,2,u,1,u, the rows read 1/3 and 1/2.
     */
    private ArrayList<SaveCurrentState> getSectionInfo() {
        ArrayList<SaveCurrentState> listArray = new ArrayList<SaveCurrentState>();
        String[] section = new String[totalSections];
        String[] attemptno = new String[totalSections];
        int attemptNo[] = new int[totalSections];
        try {
            // Each section's range runs from firstQuestionIndex(i) for totalQuestionsInSection
            // entries. Exceptions are swallowed, so counts already gathered are kept.
            for (int i = 0; i < selectedOption.length; i++) {
                section[i] = "Section " + (i + 1);
                questionInSection(i);
                int limit = (firstQuestionIndex(i) + totalQuestionsInSection);
                for (int j = firstQuestionIndex(i), k = firstQuestionIndex(i); j < limit; j++, k++) {
                    if (selectedOption[k].equalsIgnoreCase("u")) {
                        attemptNo[i] += 0;
                    } else {
                        attemptNo[i]++;
                    }

                }
            }
        } catch (Exception ignored) {
        }
        int i = 0;


        while (i < totalSections) {

            SaveCurrentState saveCurrentState = new SaveCurrentState();

            section[i] = "<b>" + section[i] + "</b>";
            saveCurrentState.setSectionNumber(section[i]);

            // Reloads section i, because the counting loop left the shared fields on another
            // section.
            questionInSection(i);
            attemptno[i] = "<font color=\"green\">" + "Attempted " + String.valueOf(attemptNo[i])
                    + "/"

                    + String.valueOf(totalQuestionsInSection) + "</font>";

            saveCurrentState.setAttempt(attemptno[i]);

            listArray.add(saveCurrentState);
            i++;
        }

        return listArray;
    }

    /**
     * Builds the question-list rows for one section. Taking the test, the icon shows only answered
     * or not; in review it shows resultant's 0/1/2 as unattempted, check or wrong. Labels use
     * global 1-based numbers, so section 1 of sizes 3 and 2 lists "Question 4" and "Question 5".
     */
    private ArrayList<SaveCurrentState> getQuestionInfo(int sectionCounter) {
        ArrayList<SaveCurrentState> listArray = new ArrayList<SaveCurrentState>();
        int sectionNo;
        questionInSection(sectionCounter);
        String[] question = new String[totalQuestionsInSection];
        int start = 0;
        // sectionNo counts up to the global label; start offsets into the global arrays.
        sectionNo = firstQuestionIndex(sectionCounter);
        start = firstQuestionIndex(sectionCounter);


        try {
            int i = 0;
            while (i < totalQuestionsInSection) {
                SaveCurrentState saveCurrentState = new SaveCurrentState();
                // The icons are named inside img tags so the adapter can map them to drawables.
                if (attempting) {
                    if (selectedOption[start + i].equalsIgnoreCase("u")) {
                        saveCurrentState.setAttempt("<img src=\"unattempted\">");
                    } else {
                        saveCurrentState.setAttempt("<img src=\"attempted\">");
                    }
                    if (markQues[start + i]) {
                        saveCurrentState.setImage(R.drawable.flag);
                    } else {
                        saveCurrentState.setImage(0);
                    }

                } else {
                    if (resultant[start + i] == 0) {
                        saveCurrentState.setAttempt("<img src=\"unattempted\">");
                    } else {
                        if (resultant[start + i] == 1) {
                            saveCurrentState.setAttempt("<img src=\"check\">");
                        } else if (resultant[start + i] == 2) {
                            saveCurrentState.setAttempt("<img src=\"wrong\">");
                        }
                    }
                    if (markQues[start + i]) {
                        saveCurrentState.setImage(R.drawable.flag);
                    } else {
                        saveCurrentState.setImage(0);
                    }

                }
                sectionNo++;
                listArray.add(saveCurrentState);
                question[i] = "Question " + sectionNo;
                saveCurrentState.setSectionNumber(question[i]);


                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        firstQuestionIndex(sectionCounter);
        return listArray;
    }

    // index of the first question of the given section
    public int firstQuestionIndex(int secNo) {
        // Starts from the total and subtracts the size of every section from the last down to
        // secNo. Sizes 3 and 2: secNo 1 gives 5-2 = 3, and secNo 0 gives 5-2-3 = 0. On return the
        // shared section fields describe secNo when it is a valid section, so callers that need
        // another section must reload it.
        int sum = totalQuestions;
        int sec = totalSections - 1;
        while (sec >= secNo) {
            questionInSection(sec);
            sum = sum - totalQuestionsInSection;
            sec--;
        }
        return sum;
    }

    /**
     * Hides an input left visible by the last question when the new type does not use it. Only one
     * of the two is checked per call, in the order descriptive then fraction.
     */
    protected void hideShowComponents(int typeQues) {
        if (descriptiveAns.isShown() && typeQues != 3) {
            descriptiveAns.setVisibility(View.GONE);
        } else if (fraction.isShown() && typeQues != 10) {
            fraction.setVisibility(View.GONE);
        }
    }

    /**
     * The toggle's checked state is the language choice; redrawing the current question swaps in
     * the matching fields.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        languageFlag=b;
        questionView(sectionCounter, inSectionCounter);
    }


    /**
     * Redraws one question. It updates Next, the flag colour, Back and the counter label, decodes
     * the correct answer, picks language fields and builds HTML by type: radio (0), checkbox (1),
     * descriptive (3), blanks (8), fraction (10), inline choice (11). In review it adds the
     * status, correct answer and explanation before loading the page. Reads ansCounter, so callers
     * set it first.
     */
    public void questionView(int sectionCounter, final int inSectionCounter) {
        currentQuestion = inSectionCounter;
        // Makes the shared section fields describe the section being shown.
        questionInSection(sectionCounter);
        if (totalQuestions > 0) {
            // At the last question Next turns grey, says "Finish" and is disabled; finishing then
            // goes through the menu or the list's Finish button.
            if (ansCounter == totalQuestions - 1) {
                next.setText("Finish");
                next.setTextColor(Color.parseColor("#666666"));

                next.setEnabled(false);

            } else {
                next.setText("Next");
                next.setEnabled(true);
                next.setTextColor(Color.parseColor("#222222"));
            }
        }


        try {
            String languageSuffix=languageFlag?"_hindi":"";
            if (!champChump) {

                if (!markQues[ansCounter]) {

                    markQuestion.setTextColor(getResources().getColor(R.color.white));
                } else {

                    markQuestion.setTextColor(getResources().getColor(R.color.red));
                }
                // At the first question there is nothing to go back to.
                if (ansCounter == 0) {
                    back.setEnabled(false);
                }

            }
            int correctVal;

            JSONArray questionArray = sectionArr.getJSONObject(sectionCounter).getJSONArray("question_array");

            JSONObject questionObj = questionArray.getJSONObject(currentQuestion);
            typeQues = questionObj.getInt("ques_type");

            // Answers are stored Base64-encoded. correctVal takes only all-digit answers: "3"
            // gives 3, while "2^4" or text gives 0.
            byte[] data = Base64.decode(questionArray.getJSONObject(currentQuestion).getString("answer"), Base64.DEFAULT);
            String answerText = new String(data, "UTF-8");
            correctVal = answerText.matches("\\d+") ? Integer.parseInt(answerText) : 0;


            // Hides an input kept from the last question before this type's inputs are shown.
            hideShowComponents(typeQues);


            JSONArray optionTexts = null;

            // The "_hindi" fields are used only when the question has "question_hindi"; otherwise
            // the default fields are read even with the flag on.
            if (languageFlag && questionObj.has("question"+languageSuffix)) {
                languageSuffix="_hindi";
            }
            else languageSuffix="";

            // Used in the element ids and click calls of blank questions, keeping their ids unique
            // per question.
            quesId = questionObj.getLong("question_id");
            quesShow = questionObj.getString("question" + languageSuffix);
            passageShow = questionObj.getString("passage" + languageSuffix);


            passageWV.getSettings().setDefaultFontSize((int) getResources().getDimension(R.dimen.web_text));
            fullQues = "";
            replaceChar = ",";

            // Counter text such as "4 of 10", taken from the serial number at ansCounter and the
            // total.
            String totquestion = "" + serialNumber[ansCounter];
            String num = totquestion + " of " + totalsno;
            questionNumber.setText(num);
            fullQues = ("<font face=Arial size=2>" + quesShow + "</font><br/><br/>");

            // A passage of only "&nbsp;" counts as none, so the passage link is hidden.
            if (!passageShow.trim().equalsIgnoreCase("&nbsp;")) {
                viewPass.setVisibility(View.VISIBLE);
            } else {
                viewPass.setVisibility(View.GONE);
            }
            // One entry per option group: radio and inline questions use one group, blank
            // questions one per blank.
            JSONArray options = questionObj.getJSONArray("options"+languageSuffix);
            for (int j = 0; j < options.length(); j++) {
                switch (typeQues) {
                    case 0: //MCQ
                        optionTexts = options.getJSONObject(j).getJSONArray("options");
                        for (int k = 0; k < optionTexts.length(); k++) {
                            // Review: the correct option gets a check icon and green bold label; a
                            // different selected option gets a wrong icon; the rest get a disabled
                            // radio. With correctVal 2 and choice 3, option 2 is checked and
                            // option 3 is marked wrong.
                            if (!attempting) {
                                if ((k + 1) == correctVal) {
                                    op = "<img src='file:///android_asset/check.png' height='22px' width='28px'/>" + "<label style='font-weight:bold; color:#3d8822' ";
                                } else if ((k + 1) == selectedRadioOption() && correctVal != selectedRadioOption()) {
                                    op = "<img src='file:///android_asset/wrong.png' height='22px' width='28px'/>" + "<label";
                                } else {
                                    op = "<input type='radio' disabled height= '150px'>" + "<label";
                                }
                            } else {
                                // Live radio with value k+1, pre-checked when it matches the saved
                                // choice, reporting clicks through getCheckedValue().
                                op = "<input value='" + (k + 1) + "' name='option' id='" + (k + 1) + "'" + " type='radio'";
                                if ((k + 1) == selectedRadioOption()) {
                                    op += " checked ";

                                }
                                op += " onclick='getCheckedValue(this)'>";

                                op += "<label for=" + "'" + (k + 1) + "'";
                            }
                            // Every variant ends the label the same way, so each branch above
                            // leaves its tag open.
                            op += ">" + "&nbsp;" + optionTexts.getString(k) + "</label>" + "<br/>" + "<br/>";
                            fullQues += op;


                        }
                        // Clicking the same radio a second time in a row unchecks it and reports
                        // "u"; any other click reports the radio's value. tempVar holds the last
                        // clicked id and flag records that the last click cleared it.
                        fullQues += "<script type=\"text/javascript\" charset=\"utf-8\">" +
                                "var tempVar;" +
                                "var flag = false;" +
                                "function getCheckedValue(radioObj){" +
                                "if(tempVar==radioObj.id && flag==false){" +
                                "radioObj.checked=false;" +
                                "flag = true;" +
                                "setSelectedOption(\"u\");" +
                                "}else{" +
                                "radioObj.checked=true;" +
                                "flag = false;" +
                                "setSelectedOption(radioObj.value);" +
                                "}" +
                                "tempVar=radioObj.id;" +
                                "}" +
                                "function showAndroidToast(toast) {" +
                                "Android_Normal_Test.showToast(toast);" +
                                "}" +
                                "function setSelectedOption(string){" +
                                "Android_Normal_Test.setSelectedOption(string);" +
                                "}" +
                                "function getSelectedOption(){" +
                                "var x;" +
                                "x = Android_Normal_Test.getSelectedOption(string);" +
                                "return x;" +
                                "}" +
                                "</script>";


                        break;
                    // Checkbox question: the answer is the checked option numbers joined, so
                    // checking boxes 1 and 3 gives "13". correctCheckOption() and
                    // selectedCheckOptions() split such strings back into single digits.
                    case 1://MCQ_checkbox
                        optionTexts = options.getJSONObject(j).getJSONArray("options");
                        for (int k = 0; k < optionTexts.length(); k++) {
                            if (!attempting) {
                                // Review: an option listed among the correct digits gets a check
                                // icon; otherwise it gets a wrong icon if the user picked it, or a
                                // disabled box if not.
                                for (int l = 0; l < correctCheckOption().length; l++) {
                                    if ((k + 1) == correctCheckOption()[l]) {
                                        op = "<img src='file:///android_asset/check.png' height='22px' width='28px'/>" + "<label" + " style='font-weight:bold; color:#3d8822'";

                                        break;
                                    } else if ((k + 1) != correctCheckOption()[l]) {
                                        boolean optionCorrectW = true, optionCorrectWrong = true;
                                        for (int m = 0; m < selectedCheckOptions().length; m++) {
                                            if ((k + 1) == selectedCheckOptions()[m]) {
                                                if ((k + 1) == correctCheckOption()[l]) {
                                                    optionCorrectW = false;
                                                }
                                                optionCorrectWrong = false;
                                            }
                                        }
                                        if (optionCorrectW) {
                                            if (!optionCorrectWrong) {
                                                op = "<img src='file:///android_asset/wrong.png' height='22px' width='28px'/>" + "<label";
                                            } else if (optionCorrectWrong) {
                                                op = "<input type='checkbox' disabled>" + "<label";
                                            }

                                        }

                                    }
                                }

                            } else {
                                // Live checkbox with id "option<k+1>", the id the script below
                                // reads; pre-checked when its number is among the saved digits.
                                op = "<input value='" + (k + 1) + "' name='option' id='" + "option" + (k + 1) + "' type='checkbox'";

                                if (!selectedOption[ansCounter].equals("u")) {
                                    for (int l = 0; l < selectedCheckOptions().length; l++) {
                                        if ((k + 1) == selectedCheckOptions()[l]) {
                                            op += " checked ";
                                        }
                                    }
                                }
                                op += " onclick='getCheckedValue(this)'>" + "<label for=" + "'option" + (k + 1) + "'";
                            }
                            op += ">" + optionTexts.getString(k) + "</label>" + "<br/>" + "<br/>";
                            fullQues += op;
                        }
                        // On every click the script joins the values of all checked boxes from 1
                        // to n in order, so the string always lists options in ascending order, as
                        // result() compares it with the correct answer.
                        fullQues += "<script type=\"text/javascript\" charset=\"utf-8\">" +
                                "function showAndroidToast(toast) {" +
                                "Android_Normal_Test.showToast(toast);" +
                                "}" +
                                "function setCheckedOption(string){" +
                                "Android_Normal_Test.setCheckedOption(string);" +
                                "}" +
                                "function getCheckedValue(chk){" +
                                "var str='';" +
                                "for(i=1;i<=" + optionTexts.length() + "; i++){" +
                                "if(document.getElementById('option'+i).checked){str += document.getElementById('option'+i).value;}}" +
                                "setCheckedOption(str);}" +
                                "</script>";
                        break;
                    // Descriptive answers live in the native EditText, filled from the saved
                    // answer unless it is "u". In review the box is hidden and the correct text is
                    // shown in the page.
                    case 3: // Descriptive - edittext should show
                        descriptiveAns.setVisibility(View.VISIBLE);
                        descriptiveAns.setText("");
                        if (!this.selectedOption[ansCounter].equalsIgnoreCase("u"))
                            descriptiveAns.setText(this.selectedOption[ansCounter]);

                        if (!attempting) {
                            fullQues += "<div style='margin-bottom:10px; margin-top:10px; font-weight:bold; font-family:arial; font-size:16px; line-height:30px; padding-left:10px; padding-right:10px; height:30px; clear:both;color:#3d8822; background-color:#e6f8e0;'>" +
                                    "<span style='float:left'><b>Correct Answer: " + ansArray[ansCounter] + "</b></span></div>";
                            descriptiveAns.setVisibility(View.GONE);
                        }
                        else descriptiveAns.setEnabled(true);
                        break;
                    // Fill in the blanks: each option group j is one blank, shown as a column
                    // titled with a roman numeral (the table runs from i to x, so up to ten
                    // blanks). Each choice is a div with id "Ques<quesId>-<j>-<k>". The answer
                    // joins the 1-based pick of each blank with '^', 0 meaning none chosen, as in
                    // "2^0^1".
                    case 8: // fill in the blanks - one group of options per blank
                        optionTexts = options.getJSONObject(j).getJSONArray("options");
                        String[] romanNumerals = {"i", "ii", "iii", "iv", "v", "vi", "vii", "viii", "ix", "x"};
                        fullQues += "<div style=\"margin-right:2%;width:48%;float:left;\"><div style=\"text-align:center; line-height:25px; font-size:15px; color:#333333; padding-bottom:7px\">Blank("+romanNumerals[j]+")</div>";
                        for (int k = 0; k < (optionTexts.length()); k++) {
                            // Review with an answer: the correct choice of this blank is green, a
                            // wrong pick red, the rest white. Without an answer, only the correct
                            // choice is green. The l loop only lets the entry with l == j style
                            // the div.
                            if (!attempting) {
                                for (int l = 0; l < (options.length()); l++) {
                                    if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                        if ((k + 1) == correctBlankOptions()[j] && j == l) {
                                            fullQues += "<div style=\"line-height:25px; background:#427929; border:1px solid #427929; font-size:12px; text-align:center; color:#ffffff; font-weight:bold;\"";
                                            break;
                                        } else if ((k + 1) == selectedBlankOptions()[j]) {
                                            if (correctBlankOptions()[j] != selectedBlankOptions()[j] && j == l) {
                                               fullQues += "<div style=\"line-height:25px; background:#ff0000; border:1px solid #ff0000; font-size:12px; text-align:center; color:#ffffff; font-weight:normal;\"";
                                                break;
                                            }
                                        } else if ((k + 1) != selectedBlankOptions()[j] && j == l) {
                                            fullQues += "<div style=\"line-height:25px; background:#ffffff;  border:1px solid #cccccc; font-size:12px; text-align:center; color:#000000; font-weight:normal;\"";
                                           break;
                                        }
                                    } else if(selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                        if ((k + 1) == correctBlankOptions()[j] && j == l) {
                                                fullQues += "<div style=\"line-height:25px; background:#427929; font-size:12px; text-align:center; color:#ffffff; font-weight:bold;\"";
                                                break;
                                        } else if ((k + 1) != correctBlankOptions()[j] && j == l) {
                                                fullQues += "<div style=\"line-height:25px; background:#ffffff;  border:1px solid #cccccc; font-size:12px; text-align:center; color:#000000; font-weight:normal;\"";
                                                break;
                                        }

                                    }


                                }
                            }
                            else if (attempting){
                                // Live: the saved pick of each blank is green and the rest white;
                                // with no answer every choice starts white.
                                if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                    for (int l = 0; l < selectedBlankOptions().length; l++) {
                                        if ((k + 1) == selectedBlankOptions()[l] && j == l) {
                                            fullQues += "<div style=\"line-height:25px; background:#427929; border:1px solid #427929; font-size:12px; text-align:center; color:#ffffff; font-weight:bold;\"";
                                            break;
                                        } else if ((k + 1) != selectedBlankOptions()[l] && j == l) {
                                           fullQues += "<div style=\"line-height:25px; background:#ffffff; border:1px solid #cccccc;  font-size:12px; text-align:center; color:#000000;\"";
                                            break;
                                        }
                                    }
                                } else if (selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                    fullQues += "<div style=\"line-height:25px; background:#ffffff; border:1px solid #cccccc;  font-size:12px; text-align:center; color:#000000;\"";
                                }
                            }
                            fullQues += " id=" + "Ques" + quesId + "-" + j + "-" + k;
                            // Choices are clickable only while taking the test.
                            if(attempting)
                                fullQues += " onclick='FillBlank(" + quesId + ", " + j + ", " + k + ")' ";
                            fullQues += ">"+ "&nbsp;&nbsp;<font size=\"2\">" + optionTexts.getString(k) + "</font>" + "</div>" ;
                        }
                        fullQues += "</div>";
                        // The script is added once, after the last blank's column, so it can see
                        // every blank.
                        if (j == (options.length() - 1) && attempting) {
                            fullQues += "<script type=\"text/javascript\" charset=\"utf-8\">" +
                                    "var arr = new Array();";
                            //create array of selected values and set positions and if no value set 0
                            if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                                // arr starts from the saved picks split on '^', or all zeros, so
                                // FillBlank knows what is already chosen per blank.
                                fullQues += "for(var i=0; i<" + (options.length()) + "; i++){" +
                                        "arr[i]='" + selectedOption[ansCounter] + "'.split('^'"
                                        + ")[i];" +
                                        "}";
                            } else {
                                fullQues += "for(var i=0; i<" + (options.length()) + "; i++){" +
                                        "arr[i]= 0;" +
                                        "}";
                            }

                            //onclick highlight the chosen option of the blank, unhighlight the previous one and report the '^'-joined selection
                            fullQues += "function FillBlank(qid, optgrp, opt){" +
                                    "var id = 'Ques'+qid+'-'+optgrp;" +
                                    "if(arr[optgrp]==0){" +
                                    "document.getElementById(id + \"-\" + opt).style.background = '#427929';" +
                                    "document.getElementById(id + \"-\" + opt).style.color = '#ffffff';" +
                                    "document.getElementById(id + \"-\" + opt).style.fontWeight='bold';" +
                                    "arr[optgrp] = opt+1;" +
                                    "}else if(arr[optgrp] == opt+1){" +
                                    "document.getElementById(id + \"-\" + opt).style.background = '#ffffff';" +
                                    "document.getElementById(id + \"-\" + opt).style.color = '#000000';" +
                                    "document.getElementById(id + \"-\" + opt).style.fontWeight='normal';" +
                                    "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.border='1px solid #cccccc';" +
                                    "arr[optgrp] = 0;" +
                                    "}else if(arr[optgrp] != opt+1){" +
                                    "document.getElementById(id + \"-\" + opt).style.background = '#427929';" +
                                    "document.getElementById(id + \"-\" + opt).style.color = '#ffffff';" +
                                    "document.getElementById(id + \"-\" + opt).style.fontWeight='bold';" +
                                    "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.background = '#ffffff';" +
                                    "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.color = '#000000';" +
                                    "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.fontWeight='normal';" +
                                    "document.getElementById(id + \"-\" + (arr[optgrp]-1)).style.border='1px solid #cccccc';" +
                                    "arr[optgrp] = opt+1;}" +
                                    "var string = '';" +
                                    "var x = '0';" +
                                    "for(var j=0; j<" + (options.length()) + ";j++){" +
                                    "if(j != 0){string += '^'+arr[j];}else{string += arr[j];}" +
                                    "}" +
                                    "if(parseInt(string.replace(/\\^/g,'')) == 0){" +
                                    "setCheckedOption('u');" +
                                    "}else{" +
                                    "setCheckedOption(string);" +
                                    "}" +
                                    "}function showAndroidToast(toast) {" +
                                    "Android_Normal_Test.showToast(toast);" +
                                    "}" +
                                    "function setCheckedOption(string){" +
                                    "Android_Normal_Test.insertAns(string);" +
                                    "}" +
                                    "</script>";


                        }

                        break;
                    case 9:
                        break;
                    case 10: // fractional expression - fraction layout should show
                        // Fraction answers are shown with '/' in place of the stored '^'.
                        replaceChar = "/";
                        fraction.setVisibility(View.VISIBLE);
                        // The saved "num^den" is split back into the two native fields; "3^4"
                        // fills 3 and 4.
                        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
                            fractionNum.setText(selectedOption[ansCounter].split("\\^")[0]);//First part is Numerator
                            fractionDen.setText(selectedOption[ansCounter].split("\\^")[1]);//Second part is Denominator

                    } else {
                            fractionNum.setText("");
                            fractionDen.setText("");
                        }
                        if (!attempting) {
                            fraction.setVisibility(View.GONE);
                            // Review shows the correct fraction with '^' changed to '/', so "3^4"
                            // appears as 3/4.
                            fullQues += "<div style='margin-bottom:10px; margin-top:10px; font-weight:bold; font-family:arial; font-size:16px; line-height:30px; padding-left:10px; padding-right:10px; height:30px; clear:both;color:#3d8822; background-color:#e6f8e0;'>" +
                                    "<span style='float:left'><b>Correct Answer: " + ansArray[ansCounter].replace("^", "/") + "</b></span></div>";

                        } else {
                            fractionNum.setEnabled(true);
                            fractionDen.setEnabled(true);
                        }
                        break;
                    // Inline choice: options are spans in one paragraph. Review shows the correct
                    // one green and a different selected one red. Live spans carry id k+1 and
                    // report that id when clicked.
                    case 11:// options shown inline as selectable spans
                        optionTexts = options.getJSONObject(j).getJSONArray("options");
                        fullQues += "<p style='line-height:30px'>";
                        int optionsLength = optionTexts.length();
                        for (int k = 0; k < optionsLength; k++) {
                            if (!attempting) {
                                if ((k + 1) == correctRadioOption()) {
                                    op = "<span style='color:#ffffff; background:#427929; font-weight:bold;'";
                                } else if ((k + 1) == selectedRadioOption()) {
                                    if (correctRadioOption() != selectedRadioOption()) {
                                        op = "<span style='color:#ffffff; background:#ff0000;' ";
                                    }
                                }
                                else {
                                    op="<span";
                                }
                            } else {
                                op = "<span id='" + (k + 1) + "'";
                                if ((k + 1) == selectedRadioOption()) {
                                    op += " style='color:#ffffff; background:#427929; font-weight:bold;' ";
                                }

                                if(attempting){
                                    op += " onclick='getCheckedValue(this)'";
                                }
                            }
                            op += ">" + optionTexts.getString(k) + "&nbsp;" + "</span>";
                            fullQues += op;
                        }
                        fullQues += "</p><script type=\"text/javascript\" charset=\"utf-8\">" +
                                "var tempVar, vartemp=\"u\";" +
                                "var flag = false;" ;
                            // vartemp starts at the saved choice so the script can clear its
                            // highlight when another span is clicked.
                            if(!selectedOption[ansCounter].equalsIgnoreCase("u")){
                              fullQues+= "vartemp='" + selectedOption[ansCounter] + "';";
                            }
                               // A second click on the same span clears it and reports "u"; any
                               // other click clears the previous highlight, highlights this span
                               // and reports its id.
                               fullQues+= "function getCheckedValue(spanobj){" +
                                "if(tempVar==spanobj.id && flag==false){" +
                                "spanobj.style.color='#000000';" +
                                "spanobj.style.fontWeight='normal';" +
                                "spanobj.style.background='#ffffff';" +
                                "flag = true;" +
                                "setSelectedOption(\"u\");" +
                                "}else{" +
                                "if(vartemp!=\"u\" && vartemp!=null){"  +
                                "document.getElementById(vartemp).style.color='#000000';" +
                                "document.getElementById(vartemp).style.fontWeight='normal';" +
                                "document.getElementById(vartemp).style.background='#ffffff';" +
                                "}" +
                                "spanobj.style.color='#ffffff';" +
                                "spanobj.style.fontWeight='bold';" +
                                "spanobj.style.background='#427929';" +
                                "flag = false;" +
                                "vartemp=spanobj.id;" +
                                "setSelectedOption(spanobj.id);" +
                                "}" +
                                "tempVar=spanobj.id;" +
                                "}" +
                                "function showAndroidToast(toast) {" +
                                "Android_Normal_Test.showToast(toast);" +
                                "}" +
                                "function setSelectedOption(string){" +
                                "Android_Normal_Test.setSelectedOption(string);" +
                                "}" +
                                "</script>";
                        break;

                }

            }
            // Clears the floats of the blank columns so later content starts below them.
            fullQues += "<div style='clear:both'>&nbsp;</div>";


            // Review status: resultant 1 shows Correct; an answer other than "u" that differs from
            // correctVal shows Incorrect; "u" shows Unattempted.
            if (!attempting) {
                reviewHeader="";
                if (resultant[ansCounter] == 1) {
                    ans_status.setText("Correct");
                    ans_status.setTextColor(Color.parseColor("#3d8822"));
                    ans_status.setVisibility(View.VISIBLE);
                } else if (!selectedOption[ansCounter].equalsIgnoreCase(String.valueOf(correctVal)) && !selectedOption[ansCounter].equalsIgnoreCase("u")) {
                    ans_status.setText("Incorrect");
                    ans_status.setTextColor(Color.parseColor("#ff0000"));
                    ans_status.setVisibility(View.VISIBLE);
                } else if (selectedOption[ansCounter].equalsIgnoreCase("u")) {
                    ans_status.setTextColor(Color.parseColor("#e16100"));
                    ans_status.setText("Unattempted");
                    ans_status.setVisibility(View.VISIBLE);
                }
            }


            if (!attempting) {
                // Review adds the correct answer text and, when it is not empty, the explanation
                // from the question's "explanation" object.
                JSONObject obj = questionObj.getJSONObject("explanation");
                String ans_text = replaceChars(obj.getString("ans_text"));
                String ans_explanation = replaceChars(obj.getString("ans_explanation"));
                String content = "";
                if (ans_explanation.equalsIgnoreCase("")) {
                    content = " <p> Correct Answer: " + ans_text + "</p> ";

                } else {
                    content = " <p> Correct Answer: " + ans_text + " </p>  <p> Explanation : " + ans_explanation + "</p> ";
                }
                completeQues = reviewHeader + fullQues + content;

            } else {
                completeQues = fullQues;
            }

            // Escaped quotes and image paths are rewritten once over the whole page before
            // loading.
            completeQues=replaceChars(completeQues);
            passageWV.loadDataWithBaseURL("",
                    completeQues + "<br/>",
                    "text/html",
                    null,
                    "");


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public String replaceChars(String string){
        return string.replace("\\\"", "\"").replace("\\'", "'").replace("\\'", "'")
                .replace("/onlinetest/onlinetest", "/onlinetest")
                .replace("/onlinetest/../..", "/onlinetest").replace("src=/","src=file://"+CommonUtilities.externalPath(getActivity())).replace("src=http://www.examprep.example/","src=file://"+CommonUtilities.externalPath(getActivity()))
                .replace("src=/", "src=file://"+CommonUtilities.externalPath(getActivity())).replace("src=\"/", "src=\"file://"+CommonUtilities.externalPath(getActivity()));
    }

    /**
     * Shows the passage in a dialog with its own zoomable WebView, titled with the current
     * question's display number. The Close button needs no code, because AlertDialog buttons
     * dismiss the dialog themselves.
     */
    public void passageDialog(String quesShow) {
        String question = replaceChars(quesShow);
        AlertDialog.Builder imageDialog = new AlertDialog.Builder(getActivity());
        imageDialog.setCancelable(true);
        wv = new WebView(getActivity());
        imageDialog.setView(wv);

        wv.getSettings().setBuiltInZoomControls(true);
        wv.loadDataWithBaseURL("",
                question + "<br/>",
                "text/html",
                null,
                "");

        imageDialog.setPositiveButton("Close",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                });
        AlertDialog ad = imageDialog.create();
        ad.setTitle("Passage for Question No. " + serialNumber[ansCounter]);
        ad.show();
    }

    /**
     * Correct answer of the current question as one number, 0 when it is "u". "3" gives 3; a
     * non-numeric answer throws NumberFormatException to the caller.
     */
    public int correctRadioOption() {
        int option = 0;
        if (ansCounter >= 0 && !ansArray[ansCounter].equalsIgnoreCase("u"))
            option = Integer.parseInt(ansArray[ansCounter]);
        return option;
    }

    /**
     * Same as correctRadioOption() for the user's choice: "u" gives 0, and 0 matches no option
     * because options are numbered from 1.
     */
    public int selectedRadioOption() {
        int check = 0;
        if (ansCounter >= 0 && !selectedOption[ansCounter].equalsIgnoreCase("u"))
            check = Integer.parseInt(selectedOption[ansCounter]);
        return check;
    }

    /**
     * Splits a checkbox answer into digits, most significant first: "13" (or "1^3", '^' removed)
     * becomes 13, then [1,3]. "u" becomes 0, giving [0], which matches no option. Each option
     * fills one digit, so the format covers options 1 to 9.
     */
    public int[] correctCheckOption() {
        int correctCheck = 0;
        if (!ansArray[ansCounter].equalsIgnoreCase("u")) {
            correctCheck = Integer.parseInt(ansArray[ansCounter].replace("^", ""));
        }
        int[] m = new int[String.valueOf(correctCheck).length()];
        for (int i = m.length - 1; i >= 0; i--) {
            m[i] = (correctCheck % 10);
            correctCheck = correctCheck / 10;
        }
        return m;
    }

    /**
     * Same digit split as correctCheckOption(), applied to the user's answer at ansCounter.
     */
    public int[] selectedCheckOptions() {
        int c = 0;
        if (!selectedOption[ansCounter].equalsIgnoreCase("u")) {
            c = Integer.parseInt(selectedOption[ansCounter].replace("^", ""));
        }
        int[] m = new int[String.valueOf(c).length()];
        for (int i = m.length - 1; i >= 0; i--) {
            m[i] = (c % 10);
            c = c / 10;
        }
        return m;
    }

    /**
     * Parses a '^'-joined blank answer into per-blank picks: "2^0^1" gives [2,0,1]. "u" does not
     * parse, so callers check for "u" first.
     */
    public int[] selectedBlankOptions() {
        String[] options = selectedOption[ansCounter].split("\\^");
        int[] position = new int[options.length];
        for (int i = 0; i < position.length; i++) {
            position[i] = Integer.parseInt(options[i]);
        }
        return position;
    }

    /**
     * Same split as selectedBlankOptions(), applied to the correct answer at ansCounter.
     */
    public int[] correctBlankOptions() {
        String[] options = ansArray[ansCounter].split("\\^");
        int[] position = new int[options.length];
        for (int i = 0; i < position.length; i++) {
            position[i] = Integer.parseInt(options[i]);
        }
        return position;
    }





    /**
     * Scores every question, stops the timer, stores the attempt, queues an upload when online and
     * opens RateTest. A match adds that question's correct mark and a wrong answer subtracts its
     * incorrect mark. For example, with marks 1 and 0.25 and answers right, wrong, "u": score
     * 0.75, attempted 2, correct 1, resultant [1,2,0]. All work sits in one try, so any exception
     * stops the rest quietly.
     */
    public void result() {
        try {
            correct = 0;
            score = 0;

            attempted = 0;

            for (int a = 0; a < totalQuestions; a++) {
                boolean condition = false;

                if ((selectedOption[a] != null) && !selectedOption[a].equalsIgnoreCase("u")) {
                    condition = true;

                }

                if (condition) {
                    attempted++;
                }

                // Correct means a case-insensitive string match with a known answer. Checkbox
                // strings list options in ascending order, so "13" matches "13", and blank strings
                // must match part for part.
                if (selectedOption[a].equalsIgnoreCase(ansArray[a]) && !ansArray[a].equalsIgnoreCase("u") && !selectedOption[a].equalsIgnoreCase("u")) {
                    correct++;
                    resultant[a] = 1;
                    score = (float) (score + correctMarks[a]);
                } else if (!selectedOption[a].equalsIgnoreCase("u") && !selectedOption[a].equalsIgnoreCase(ansArray[a])) {
                    resultant[a] = 2;
                    score = (float) (score - inCorrectMarks[a]);
                }
            }

            // Stops the countdown so no later tick writes resume rows after scoring.
            if (timeRecorder != null) {
                savedTime = setTime;
                timeRecorder.cancel();
            }

            // Defaults: not a challenge, and ttakenId "0" until a branch below sets it.
            String is_challenge = "N";
            String ttakenId="0";

            // With a server answer reply and "no_entry_in_database", the score, maximum score,
            // ttakenId and stamptime come from the intent extras instead of the values worked out
            // above.
            if (!testattempted.equalsIgnoreCase("")) {
                no_db = getActivity().getIntent().getExtras().getBoolean("no_entry_in_database");
                if (no_db) {
                    totalscore=(int) getActivity().getIntent().getExtras().getDouble("tot_score");
                    score = (int) getActivity().getIntent().getExtras().getDouble("score");
                     ttakenId = getActivity().getIntent().getExtras().getString("ttakenId");
                     stamptime = getActivity().getIntent().getExtras().getString("stamptime");
                     is_challenge = "Y";
                }
                else {
                    ttakenId = "0";
                }
            } else

                ttakenId = getActivity().getIntent().getExtras().getString("ttakenId");


            //check if test is not in database already inserted
            int presentInTestInfo = dbhelper.getFullCount("test_info", "test_id like " + quote(testId) + " AND user_id = " + quote(user_id));
            // test_info gets one row per test and user; an existing row is kept as it is.
            if (presentInTestInfo <= 0) {
                ContentValues cv = new ContentValues();
                cv.put("user_id", user_id);
                cv.put("testxmlid", 6574);
                cv.put("test_id", testId);
                cv.put("test_name", testname);
                cv.put("totalsections", totalSections);
                cv.put("totalquestions", totalQuestions);
                cv.put("totalscore", totalscore);
                cv.put("attempted", attempted);
                cv.put("correct", correct);
                cv.put("score", score);
                // test_type 1 marks a user attempt; test_attempted "Y" marks it as taken.
                cv.put("test_type", 1);//user
                cv.put("stamptime", stamptime);
                cv.put("test_attempted", "Y");
                cv.put("ttakenId",ttakenId);
                cv.put("language", languageFlag ? "hindi" : "english");
                cv.put("DTflag",is_challenge);
                dbhelper.insertContentVals("test_info", cv);
            }

            int presentInTestDetails = dbhelper.getFullCount("test_details", "test_id like " + quote(testId) + " AND user_id = " + quote(user_id));
            // Per-question rows are written only when none exist for this test and user, one
            // insertTestDetails() call per question in global order.
            if (presentInTestDetails > 0) {

            } else {
                for (int i = 0; i < totalQuestions; i++) {
                    int result = resultant[i];
                    String quest_type = questionType[i];
                    String question_id = questionId[i];
                    String answerGiven = selectedOption[i];
                    int section_id = sectionIdArr[i];
                    int time = timePerQuestion[i];
                    String correct_ans = ansArray[i];
                    dbhelper.insertTestDetails(user_id, testId, section_id, quest_type, question_id, answerGiven, correct_ans, result, time);
                }

            }

            // Sets DTflag to "Y" on every detail row of this test and user, whether just inserted
            // or already present.
            ContentValues cv=new ContentValues();
            cv.put("DTflag", "Y");
            dbhelper.updateDTFlag("test_details", cv, "test_id = " + quote(testId) + " AND user_id = " + quote(user_id), null);

            // Upload is queued only when online; offline, the rows stay local.
            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                Intent uploadIntent = new Intent(getActivity(), BackgroundUploading.class);
                BackgroundUploading.enqueueWork(getActivity(), uploadIntent);
            }
                // finish() does not end the activity at once, so getActivity() is still usable for
                // the intent below.
                getActivity().finish();
                Intent intent = new Intent(getActivity(), RateTest.class);
                // Sectional analysis is requested only for tests with more than one section.
                if (totalSections > 1) {
                    intent.putExtra("show_sectional_analysis", true);
                } else {
                    intent.putExtra("show_sectional_analysis", false);
                }
                intent.putExtra("test_id", testId);
                intent.putExtra("ttakenId", ttakenId);
                intent.putExtra("lang", getArguments().getInt("lang"));
                intent.putExtra("main_cat_id", SharedPrefManager.getPrefVal(getActivity(), "main_cat_id"));
                // CLEAR_TOP brings an existing RateTest to the top, closing activities above it,
                // instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("test_name", TestViewFragment.testname);
                intent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy").format(new java.util.Date()));
            startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Decodes every question's Base64 "answer" into ansArray, walking sections and then questions
     * so the index matches the global order of the other arrays.
     */
    public void saveAnswers() {
        String ans = "";
        try {
            int index = 0;
            for (int i = 0; i < sectionArr.length(); i++) {

                JSONArray jsonarr = sectionArr.getJSONObject(i).getJSONArray("question_array");
                for (int j = 0; j < jsonarr.length(); j++) {
                    try {
                        byte[] data = Base64.decode(jsonarr.getJSONObject(j).getString("answer"), Base64.DEFAULT);
                        ans = new String(data, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // index counts across sections, so the first question of section 2 follows the
                    // last of section 1.
                    ansArray[index] = ans;
                    index++;
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a confirmation dialog that the back button and outside taps cannot close. Yes scores
     * the test through result(), or closes HTML-only tests. It is shown only while attempting.
     */
    public void finishInBetween() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View dialogView = inflater.inflate(R.layout.dialog_view, null);
        View titleLayout = dialogView.findViewById(R.id.dialog_view_title);
        //setting title

        TextView title = titleLayout.findViewById(R.id.title);
        CustomTextviews crossIcon = titleLayout.findViewById(R.id.cross_icon);

        TextView dialogMessage = dialogView.findViewById(R.id.dialog_message);

        Button btnPositive = dialogView.findViewById(R.id.dialog_pos_btn);
        Button btnNegative = dialogView.findViewById(R.id.dialog_neg_btn);
        titleLayout.setVisibility(View.GONE);

        btnNegative.setText("No");

        // Message by mode: review asks to end reviewing, attempting asks to evaluate, HTML-only
        // asks to exit.
        if (!analyticWriting) {
            if (!attempting) {
                dialogMessage.setText(" Want to end reviewing the test analysis?");

            } else if (attempting) {
                dialogMessage.setText("Want to evaluate this test?");
            }
        }  else dialogMessage.setText("Want to Exit?");



        btnPositive.setText("Yes");

        builder.setView(dialogView);

        finishAlert = builder.create();

        //to prevent dialog box from getting dismissed on outside touch and on back button
        finishAlert.setCancelable(false);
        // Only Yes, No or the cross icon can close it, so the choice is never skipped by accident.
        finishAlert.setCanceledOnTouchOutside(false);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAlert.dismiss();
                if (!analyticWriting)
                    result();
                else
                    getActivity().finish();
                // Cleared after use so a later call takes the normal scoring path.
                analyticWriting = false;
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAlert.dismiss();
            }
        });
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishAlert.dismiss();
            }
        });
        if (attempting) {
            finishAlert.show();
        }
    }


    /**
     * Fills sectionIdArr with each section's own "section_no" from the JSON, one entry per
     * question in global order.
     */
    protected void sectionId() {
        int k = 0;
        for (int i = 0; i < totalSections; i++) {
            questionInSection(i);
            for (int j = 0; j < totalQuestionsInSection; j++) {
                sectionIdArr[k] = section_no;
                k++;
            }
        }
    }

    /**
     * Copies one section's name, time, number, marks, question count and question array into
     * shared fields, which other methods then read. An index outside the array makes
     * getJSONObject() throw; the exception is caught, and the fields keep the last section loaded.
     */
    protected void questionInSection(int sectionCounter) {
        try {

            JSONObject sectionObj;

            sectionObj = sectionArr.getJSONObject(sectionCounter);

            if (sectionCounter < totalSections) {
                sectionName = sectionObj.getString("name");
                testtime = sectionObj.getLong("time_sec");
                section_no = sectionObj.getInt("section_no");
                correctMark = sectionObj.getDouble("correct");
                incorrectMark = sectionObj.getDouble("incorrect");
                // Section time as text; timeCalculate() takes milliseconds, so seconds are
                // multiplied by 1000.
                time = CommonUtilities.timeCalculate(testtime * 1000);
                // "questions" is trusted as the section size for all index arithmetic, so it must
                // match the length of question_array.
                totalQuestionsInSection = sectionObj.getInt("questions");
                sectionQuesArr = sectionObj.getJSONArray("question_array");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes every question's answer, time spent and the seconds left into resume_test for this
     * user and test. It updates existing rows and inserts missing ones. It runs on every timer
     * tick and only while attempting with saveToResume set.
     */
    public void saveScore(int num) {
        try {
            if (saveToResume) {
                if (attempting) {
                    ContentValues cv;
                    cv = new ContentValues();
                    // The first pass inserts rows in global order, which the resume read in
                    // functionality() relies on to line answers up with questions.
                    for (int i = 0; i < totalQuestions; i++) {
                        int itemCont = dbhelper.getFullCount("resume_test",
                                "test_id like " + quote(testId) + " and question_id like " + quote(questionId[i]) + " AND user_id = " + quote(user_id));
                        // One count query per question decides update or insert, so each tick
                        // costs a query and a write for each question.
                        if (itemCont > 0) {
                            cv = new ContentValues();
                            cv.put("answer_given", selectedOption[i]);
                            cv.put("time", timePerQuestion[i]);
                            // time_left sits on every row; functionality() reads it back as the
                            // resume length in seconds.
                            cv.put("time_left", "" + timeLeftStore);
                            dbhelper.updateRecords("resume_test", cv, "test_id like " + quote(testId) + " and question_id like " + quote(questionId[i]) + " AND user_id = " + quote(user_id), null);
                        } else {
                            cv = new ContentValues();
                            cv.put("user_id", user_id);
                            cv.put("test_id", testId);
                            cv.put("question_id", questionId[i]);
                            cv.put("answer_given", selectedOption[i]);
                            cv.put("time", timePerQuestion[i]);
                            cv.put("time_left", "" + timeLeftStore);
                            cv.put("language", languageFlag ? "hindi" : "english");
                            dbhelper.insertContentVals("resume_test", cv);
                        }
                    }
                } else {
                    return;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }



    /**
     * Form fields of the latest request, reused in error reports.
     */
    FormBody.Builder params;



    /**
     * Handles the three chained replies: LOAD_TEST stores the test JSON and asks for the user's
     * answers; TEST_ATTEMPTED checks access, sets the language toggle, keeps the reply and asks
     * for the image archive link; GET_FILE_DOWNLOADLINK starts the download and runs
     * functionality(). Empty replies show an error dialog that closes the activity.
     */
    @Override
    public void getWebResponse(String results, CommonUtilities.SERVICE_TYPE service_type) {
        // A reply can arrive after the fragment left its activity; view updates then would have no
        // host.
        if (getActivity() == null)
            return;
        if(isDetached())
            return;
        if (isAdded()) {

            switch (service_type) {
                case LOAD_TEST:
                    if (results.isEmpty())
                    {

                        CommonUtilities.showDialog(context,"Error","Something went wrong. Please try later", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtilities.dialog.dismiss();
                        getActivity().finish();
                    }
                },1);
                    return;}
                    try{
                        JSONObject jsonObject=new JSONObject(results);
                        // The total time is kept both as display text and as raw seconds for the
                        // stored row.
                        String totaltime=CommonUtilities.convertTime(""+jsonObject.getLong("total_time_in_sec"));
                        String testName=jsonObject.getString("test_name");
                        totalQuestions=Integer.parseInt(jsonObject.getString("totalquestions"));
                       // Stores the whole reply so functionality() can later read it from
                       // test_json by test and user.
                       dbhelper.insertTestJson(SharedPrefManager.getPrefVal(context, "user_id"), testId, results, bundle.getInt("isMock"), bundle.getInt("lang"), testName, totalQuestions, totaltime,jsonObject.getLong("total_time_in_sec"), 1);



                        // Second request of the chain: the user's answers for the attempt in
                        // ttakenId.
                        params = new FormBody.Builder();

                        params.add("ttakenid", bundle.getString("ttakenId"));
                        params.add("question_wise", "analysis");

                        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                            attemptedtest = new CallAddr(context,
                                    CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/get_user_answers",
                                    params, CommonUtilities.SERVICE_TYPE.TEST_ATTEMPTED, this);
                            parent.setVisibility(View.GONE);
                            subscribed.setVisibility(View.GONE);
                            no_network.setVisibility(View.GONE);
                            CommonUtilities.showLoading(getContext(),"Loading",null,false);


                            attemptedtest.execute();
                        }
                        else {
                            subscribed.setVisibility(View.GONE);
                            parent.setVisibility(View.GONE);
                            no_network.setVisibility(View.VISIBLE);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                        CommonUtilities.sendErrorReport(getActivity(),service_type,params,results,e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;

                case TEST_ATTEMPTED:

                    // The list view is shown again before the reply is checked, whatever the
                    // result.
                    parent.setVisibility(View.VISIBLE);
                    CommonUtilities.hideLoading();

                    if (results.isEmpty()) {

                        CommonUtilities.showDialog(context, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CommonUtilities.dialog.dismiss();
                                getActivity().finish();
                            }
                        }, 1);
                        return;
                    }
                    try {
                        JSONObject jsonObject = new JSONObject(results);

                        // success 0 is an error; 2 shows the server message with no subscribe
                        // button; user_subscribed 0 shows the message; anything else continues.
                        if (jsonObject.getInt("success") == 0 ) {
                            CommonUtilities.showDialog(context, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    CommonUtilities.dialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1);
                        }
                        else if (jsonObject.getInt("success") == 2) {
                            CommonUtilities.hideLoading();
                            subscribed.setVisibility(View.VISIBLE);
                            parent.setVisibility(View.GONE);
                            subscribe_txt_msg.setText(Html.fromHtml(jsonObject.getString("message")));
                            subscribe_btn.setVisibility(View.GONE);

                        }
                        else if (jsonObject.getInt("user_subscribed")==0){
                            CommonUtilities.hideLoading();
                            subscribed.setVisibility(View.VISIBLE);
                            parent.setVisibility(View.GONE);
                            subscribe_txt_msg.setText(jsonObject.getString("message"));
                            subscribe_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });

                              }
                        else {
                            int langId=jsonObject.getInt("lang_id");
                            // Only tests with the "lang" argument 2 show the toggle; lang_id 1
                            // starts on the default fields, any other value on the "_hindi"
                            // fields.
                            if(getArguments().getInt("lang")==2) {
                                    switchLanguage.setVisibility(View.VISIBLE);
                                    if(langId==1) languageFlag=false;
                                    else languageFlag=true;
                                    switchLanguage.setChecked(languageFlag);
                                }
                            else
                                 switchLanguage.setVisibility(View.GONE);

                            // Keeping the reply makes functionality() take the server-answer
                            // branch.
                            testattempted=results;
                            subscribed.setVisibility(View.GONE);
                            // Third request: the link to the question-image archive for this test.
                            params = new FormBody.Builder();
                            params.add("lang_id","2");
                            params.add("test_id", bundle.getString("test_id"));
                            if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
                                imagepathfile = new CallAddr(context,
                                        CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/zip_images",
                                        params, CommonUtilities.SERVICE_TYPE.GET_FILE_DOWNLOADLINK, this);
                                parent.setVisibility(View.GONE);
                                no_network.setVisibility(View.GONE);
                                subscribed.setVisibility(View.GONE);

                                CommonUtilities.showLoading(getContext(),"Loading",null,false);
                                imagepathfile.execute();
                            }
                            else {
                                parent.setVisibility(View.GONE);
                                subscribed.setVisibility(View.GONE);
                                no_network.setVisibility(View.VISIBLE);

                            }

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(getActivity(),service_type,params,results,e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case GET_FILE_DOWNLOADLINK:


                    // An empty reply stops the chain with an error dialog before functionality()
                    // runs.
                    if (results.isEmpty()) {
                        parent.setVisibility(View.VISIBLE);
                        CommonUtilities.hideLoading();

                        CommonUtilities.showDialog(context, "Error", "Something went wrong. Please try later", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {


                                CommonUtilities.dialog.dismiss();
                                getActivity().finish();
                            }
                        }, 1);
                        return;
                    }
                    try {

                        JSONObject jsonObject = new JSONObject(results);

                        // No link: the message is shown unless it contains "No images", so a test
                        // without images goes on without a dialog.
                        if(jsonObject.getInt("success") == 0){
                            if(!jsonObject.getString("message").contains("No images")){
                                CommonUtilities.showDialog(context,"","" +
                                        Html.fromHtml(jsonObject.getString("message")),View.GONE);
                            }
                        }
                        else{
                            zipfile = jsonObject.getString("link");

                            // The download runs in the background; functionality() below does not
                            // wait for it.
                            new downloadimagesfile().execute();
                        }

                        functionality();


                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(getActivity(),service_type,params,results,e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The view is shown and the loading indicator removed whatever happened
                        // above.
                        parent.setVisibility(View.VISIBLE);
                        CommonUtilities.hideLoading();
                    }
                    break;
            }
        }
    }


    /**
     * Maps the storage state to two flags: mounted gives read and write, mounted read-only gives
     * read only, any other state neither. The download task checks both before writing.
     */
    protected void externalStorageCheck () {
        boolean mExternalStorageAvailable = false;
        boolean mExternalStorageWriteable = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            mExternalStorageAvailable = mExternalStorageWriteable = true;
            this.mExternalStorageAvailable = mExternalStorageAvailable;
            this.mExternalStorageWriteable = mExternalStorageWriteable;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;

            this.mExternalStorageAvailable = mExternalStorageAvailable;
            this.mExternalStorageWriteable = mExternalStorageWriteable;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
            this.mExternalStorageAvailable = mExternalStorageAvailable;
            this.mExternalStorageWriteable = mExternalStorageWriteable;
        }
    }
    /**
     * Set by the download task when storage is unusable or the download fails; onPostExecute()
     * then deletes the archive.
     */
    boolean error=false;

/**
 * Downloads the archive named by zipfile into the storage path, reporting percent progress to pd.
 * onPostExecute() unpacks it into the same path, where replaceChars() points the question images.
 * The file is deleted when the download failed or unzipping fails.
 */
class downloadimagesfile extends AsyncTask<String,Integer,String> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Horizontal style so onProgressUpdate() can show a percentage.
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("Caching images");
        pd.setCancelable(false);

    }

    @Override
    protected String doInBackground(String... Strings) {
        try {
            int count;

            // Refreshes the storage flags before anything is written.
            externalStorageCheck();


            if (!mExternalStorageAvailable || !mExternalStorageWriteable)
                error=true;
            else {
                URL url = new URL(zipfile);
                // Content length is taken from one connection and the data read from a second one
                // opened by openStream().
                int lengthOfFile = url.openConnection().getContentLength();
                InputStream input = new BufferedInputStream(url.openStream());
                // The file is saved under the last segment of the link, so ".../img/test.zip" is
                // saved as test.zip.
                String filename[]=zipfile.split("/");
                String imagefile=filename[filename.length-1];
                // zipfile now holds only the file name, which onPostExecute() joins to path to
                // find the archive.
                zipfile=imagefile;
                if (imagefile.contains(".zip")){
                    imagespath=zipfile;
                }
                File dir = new File(path);
                if (!dir.isDirectory()) {
                    dir.mkdirs();
                }

                // Saved as path plus file name with no separator added, so path must end with one.
                OutputStream output = new FileOutputStream(path + imagefile);

                byte data[] = new byte[4096];
                long total = 0;

                // Copies in 4096-byte blocks; with a length of 8192, progress reads 50 after the
                // first block and 100 after the second.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress((int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                // A non-empty result marks success; "" comes back for unusable storage or an
                // exception.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("message", "success");
                return jsonObject.toString();
            }
            return "";
        }catch (Exception e){error=true;
                e.printStackTrace();
                return "";
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        // Percent from doInBackground() goes straight to the dialog's bar.
        pd.setProgress(values[0]);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        pd.dismiss();

        // Built from path and the file name that doInBackground() left in zipfile.
        String inputfile=path+zipfile;
        String outputPath=path;
        // Unzips into the storage path, where replaceChars() rewrites the image src paths to
        // point.
        Unzip unzip=new Unzip(inputfile,outputPath);
        // a failed download or an archive that can't be unpacked is removed, so it is fetched again
        if (error || !unzip.unzip()) {
            new File(inputfile).delete();
        }

    }
}


}
