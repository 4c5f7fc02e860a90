/*
 * Shows a test's score card. onCreateView inflates the layout, init looks up and labels the views,
 * and setData runs next. setData clears the stored resume rows for this test and user, then posts
 * the ttakenId to one of two endpoints depending on the isMock argument. One endpoint is a GMAT
 * score card and the other a general score card. Both requests answer through getWebResponse,
 * which hides the loader and fills either the verbal/quantitative table or the summary figures. It
 * may also open a rating dialog. Tapping the no-network image reruns setData.
 */
package com.TalviMex.android.Bank.analytics;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.database.DBHelper;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *     <code>BriefAnalysisFragment</code> is a fragment where it
 *     displays the brief analysis report of the test
 * </p>
 *
 *
 */
public class BriefAnalysisFragment extends Fragment implements OnWebServiceResult{
    TextView score_val,score_txt,accuracy_val,accuracy_txt,percentage_val,percentage_txt,percentile_txt,percentile_val,tot_que,
            tot_que_txt,attempt_val,attempt_txt,correct_val,correct_txt,avg_time_pque_val,getAvg_time_pque_txt;

    CustomTextviews stats_icon,star_icon,trophy_icon,thumbsup_icon;

    DBHelper dbhelper;
    Bundle bundle;
    String testname,stamptime,dtflag,ttaken_id,test_id,user_id;
    int totalQuestions,attempt_count,correct_count,incorrect_count,time=0;
    Float accuracy,percentage_acquired,avg_time_pq=0.0f;
    Double scored,totalScore,totalSections;
    String percentage_str;
    View title,score,attempt,correct,scaledScore;
    TextView titleTextView, verbalTitle, quantTitle, verbalScore, quantScore, verbalAttempted,
            quantAttempted, scoreLabel, attemptedLabel, verbalCorrect, quantCorrect, correctLabel,
            verbalScaledScore, quantScaledScore, scaledScoreLabel, total;

    String str_score;
    private int rateTest = 0;

    //new rating screen id's
    ImageView no_network;
    RelativeLayout parent;
    LinearLayout one_three_rate,four_five_rate,gre_gmat_section;
    Button subscribe_btn,share_btn;
    RadioGroup radioGroup_one_rate,radioGroup_four_rate;
    RelativeLayout rate_test,subscribed;
    TextView subscribe_txt_msg;
    AlertDialog add_dialog;
    String comment="";
    int rate,val_four,val_one;
    String value_of_radio_one="",value_of_radio_two="";

    /**
     * This field is static, so every instance shares it. setData replaces it on each call with a
     * pattern that keeps at most two decimals, e.g. 3.14159 becomes 3.14.
     */
    static DecimalFormat scoreFormat;
    TestRating testRating;

    View v;
    LayoutInflater inflater;
    CallAddr attemptedtest;
    Context context;
    ScrollView scrollView;

    /**
     * Holds the form fields of whichever request last built it. The TEST_TYPE branch hands it to
     * the error report.
     */
    FormBody.Builder params;

    public static ArrayList<String> trackRating = new ArrayList<String>();

    /**
     * Acts only on a broadcast whose action equals "No internet connection!", ignoring case. It
     * closes add_dialog and the loader if the dialog is showing, hides the report, and shows a
     * loader with no call attached. The isShowing check runs inside try, so a failure there is
     * logged and the remaining steps still run.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("No internet connection!")) {
                try {
                    if (add_dialog.isShowing()) {
                        CommonUtilities.hideLoading();
                        add_dialog.dismiss();
                    }
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "BriefAnalysisFragment ", "Exception " + e.toString());
                }
                parent.setVisibility(View.GONE);
                CommonUtilities.showLoading(context, "Loading", null, false);
                no_network.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the host context. setData and onReceive use their own local context values instead
        // of this field.
        this.context = context;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        v = inflater.inflate(R.layout.brief_analysis, container, false);

        // init must run before setData, because setData and getWebResponse use the views it looks
        // up.
        init(v);

        setData();

        return v;
    }

    private void init(View v) {
        no_network = v.findViewById(R.id.no_network);
        // A tap repeats the whole of setData, including the connectivity check and the request.
        no_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setData();
            }
        });
        parent = v.findViewById(R.id.brief_analysis_section);
        subscribed = v.findViewById(R.id.subscribed);
        subscribe_txt_msg = v.findViewById(R.id.text_msg);
        subscribe_btn = v.findViewById(R.id.subscribe_btn);
        share_btn = v.findViewById(R.id.share);

        score_val = v.findViewById(R.id.score_value);
        score_txt = v.findViewById(R.id.score_txt);
        accuracy_val = v.findViewById(R.id.accuracy_value);
        accuracy_txt = v.findViewById(R.id.accuracy_txt);
        percentage_val = v.findViewById(R.id.percentage_val);
        percentage_txt = v.findViewById(R.id.percentage_txt);
        percentile_txt = v.findViewById(R.id.percentile_txt);
        percentile_val = v.findViewById(R.id.percentile_value);

        tot_que = v.findViewById(R.id.total_que);
        tot_que_txt = v.findViewById(R.id.total_que_txt);
        attempt_val = v.findViewById(R.id.attempt_count);
        attempt_txt = v.findViewById(R.id.attempted_txt);
        correct_val = v.findViewById(R.id.correct_val);
        correct_txt = v.findViewById(R.id.correct_txt);
        avg_time_pque_val = v.findViewById(R.id.avg_time_per_que_val);
        getAvg_time_pque_txt = v.findViewById(R.id.avg_time_per_que);

        stats_icon = v.findViewById(R.id.stat_icon);
        star_icon = v.findViewById(R.id.star_icon);
        trophy_icon = v.findViewById(R.id.trophy_icon);
        thumbsup_icon = v.findViewById(R.id.thumbsup_icon);

        star_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP,Typeface.NORMAL);
        stats_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP,Typeface.NORMAL);
        trophy_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP,Typeface.NORMAL);
        thumbsup_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP,Typeface.NORMAL);

        dbhelper = CommonUtilities.getDBObject(getActivity());

        title = v.findViewById(R.id.row_title);
        score = v.findViewById(R.id.row_score);
        attempt = v.findViewById(R.id.row_attempted);
        correct = v.findViewById(R.id.row_correct);
        scaledScore = v.findViewById(R.id.row_scaled_score);

        total = v.findViewById(R.id.total_scorecard);
        gre_gmat_section = v.findViewById(R.id.gre_gmat_section);
        // All five rows reuse one layout with tv_1, tv_2 and tv_3. tv_1 is the verbal column, tv_2
        // the row label, and tv_3 the quantitative column.
        verbalTitle = title.findViewById(R.id.tv_1);
        titleTextView = title.findViewById(R.id.tv_2);
        quantTitle = title.findViewById(R.id.tv_3);

        verbalScore = score.findViewById(R.id.tv_1);
        scoreLabel = score.findViewById(R.id.tv_2);
        quantScore = score.findViewById(R.id.tv_3);

        verbalAttempted = attempt.findViewById(R.id.tv_1);
        attemptedLabel = attempt.findViewById(R.id.tv_2);
        quantAttempted = attempt.findViewById(R.id.tv_3);

        verbalCorrect = correct.findViewById(R.id.tv_1);
        correctLabel = correct.findViewById(R.id.tv_2);
        quantCorrect = correct.findViewById(R.id.tv_3);

        verbalScaledScore = scaledScore.findViewById(R.id.tv_1);
        scaledScoreLabel = scaledScore.findViewById(R.id.tv_2);
        quantScaledScore = scaledScore.findViewById(R.id.tv_3);

        verbalTitle.setText("Verbal");

        verbalTitle.setTypeface(null, Typeface.BOLD);
        quantTitle.setTypeface(null, Typeface.BOLD);

        // INVISIBLE, unlike GONE, keeps the middle cell's space in the title row.
        titleTextView.setVisibility(View.INVISIBLE);
        quantTitle.setText("Quantitative");


        scoreLabel.setText("Score");
        attemptedLabel.setText("Attempted");
        correctLabel.setText("Correct");
        scaledScoreLabel.setText("Scaled Score");

        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // test_id here is the argument value that setData reads.
                String shareBody = "Hey! Just took a test on QuizNest. Cool Experience.\nWant to try it?\nDownload QuizNest App:app.quiznest.example\n" +"Test:"+test_id;
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivity().startActivity(Intent.createChooser(sharingIntent, "Share Via"));
            }
        });
    }

    public void setData() {

        // Returns when the fragment has no activity, since every later step needs a Context.
        if(getActivity() == null)
            return;

        Context context = getActivity();

        inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        scoreFormat = new DecimalFormat("#.##");
        dbhelper = CommonUtilities.getDBObject(context);

        user_id = SharedPrefManager.getPrefVal(context, "user_id");

        // The arguments supply test_id, isMock and ttakenId, plus main_cat_id for the rating
        // dialog. A fragment created without arguments fails on the next line.
        bundle = getArguments();

        test_id = bundle.getString("test_id");

        // Clear any saved resume state for this test
        dbhelper.deleteRecords("resume_question", "test_id like ? AND user_id = ?", new String[]{test_id, user_id});
        // Both tables are cleared before the score card is fetched. test_id is matched with like
        // and user_id with equality, so no stored resume state remains for this test and user.
        dbhelper.deleteRecords("resume_test", "test_id like ? AND user_id = ?", new String[]{test_id, user_id});

        String[] params_select = new String[]{"testxmlid", "test_id",
                "test_name", "totalsections", "totalquestions",
                "totalscore", "attempted", "correct", "score",
                "stamptime", "test_attempted", "ttakenId", "DTflag"};

        // getInt returns 0 when isMock is absent. Only an explicit 1 takes the GMAT path; any
        // other value, e.g. 0 or 2, takes the general one.
        int mock_type = bundle.getInt("isMock");

        if(mock_type == 1) {
            getMockData(context);
        }
        else {
            getBriefAnalysis(context);
        }


    }

    private void getMockData(Context context){
        // Without a connection no request is made. The report and subscription panels are hidden
        // and only the retry image is shown.
        if(NetworkStatus.getInstance(context).isConnectedToInternet()){
            params = new FormBody.Builder();
            // Sends the ttakenId argument as ttaken_id along with test_id. The general path below
            // sends the same id as test_taken_id.
            params.add("ttaken_id",bundle.getString("ttakenId"));
            params.add("test_id", bundle.getString("test_id"));

            CallAddr scoreCardCall = new CallAddr(context, CommonUtilities.getDomainTwoUrl(getActivity())+"/app/exam_prep_app_upgraded/exam_prep.php/score_card_gmat",params,
                    CommonUtilities.SERVICE_TYPE.SCORE_CARD_GMAT, BriefAnalysisFragment.this);
            no_network.setVisibility(View.GONE);
            // The report stays hidden until getWebResponse makes it visible again.
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(context, "Loading", scoreCardCall, false);

            // The subscription panel is hidden here because only the general response can show it.
            subscribed.setVisibility(View.GONE);

            scoreCardCall.execute();

        }else{
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
            subscribed.setVisibility(View.GONE);
        }
    }

    private void getBriefAnalysis(Context context) {
        params = new FormBody.Builder();
        params.add("test_taken_id",bundle.getString("ttakenId"));

        // Same offline handling as the GMAT path, except the subscription panel is left as it is.
        if(NetworkStatus.getInstance(context).isConnectedToInternet()){
            attemptedtest = new CallAddr(context, CommonUtilities.getDomainTwoUrl(getActivity())+"/app/exam_prep_app_upgraded/exam_prep.php/score_card",
                    params, CommonUtilities.SERVICE_TYPE.BRIEF_ANALYSIS, BriefAnalysisFragment.this);
            no_network.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(context, "Loading", attemptedtest, false);
            attemptedtest.execute();
        }else{
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Called when a request finishes. The response is dropped if the fragment has no activity, is
     * detached or is no longer added, because the views and getActivity() calls below need a live
     * host.
     */
    @Override
    public void getWebResponse(String res, CommonUtilities.SERVICE_TYPE type) {
        if(getActivity() == null)
            return;
        if(isDetached()) {
            return;
        }

        if(!isAdded())
            return;

        // The report is shown and the loader hidden before the response is checked. Any error
        // dialog therefore appears over the visible report.
        parent.setVisibility(View.VISIBLE);
        CommonUtilities.hideLoading();
        switch (type) {

            case SCORE_CARD_GMAT:

                // An empty body shows an error dialog whose button closes the hosting activity.
                if (res.isEmpty()) {
                    CommonUtilities.showDialog(getActivity(), "", "Something went wrong. Please try later",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtilities.dialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1);
                } else {

                    try {
                        JSONObject jobj = new JSONObject(res);
                        // A success of 0 shows the server's HTML message as plain text and closes
                        // the activity on dismiss. Any other value is read as a score card.
                        if (jobj.getInt("success") == 0) {
                            CommonUtilities.showDialog(getActivity(), "",""+Html.fromHtml(jobj.getString("message")),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CommonUtilities.dialog.dismiss();
                                            getActivity().finish();
                                        }
                                    }, 1);
                        } else {
                            JSONArray scoreArray = jobj.getJSONArray("score");
                            // Only the first element of the score array is used. An empty array
                            // throws before the table section is made visible, and the catch only
                            // prints the trace.
                            JSONObject scoreObj = scoreArray.getJSONObject(0);

                            gre_gmat_section.setVisibility(View.VISIBLE);
                            // get(...).toString() accepts either a number or a string for each
                            // field. A missing key throws JSONException, which leaves any earlier
                            // fields already filled.
                            total.setText(scoreObj.get("total").toString());
                            verbalScore.setText(scoreObj.get("verbal_score").toString());
                            quantScore.setText(scoreObj.get("quantitative_score").toString());

                            verbalAttempted.setText(scoreObj.get("verbal_attempted").toString());
                            quantAttempted.setText(scoreObj.get("quantitative_attempted").toString());

                            verbalCorrect.setText(scoreObj.get("verbal_correct").toString());
                            quantCorrect.setText(scoreObj.get("quantitative_correct").toString());

                            verbalScaledScore.setText(scoreObj.get("verbal_scaled_score").toString());
                            quantScaledScore.setText(scoreObj.get("quantitative_scaled_score").toString());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;

            case BRIEF_ANALYSIS:

                if (res.isEmpty()) {
                    CommonUtilities.showDialog(getActivity(), "", "Something went wrong. Please try later",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtilities.dialog.dismiss();
                                    getActivity().finish();
                                }
                            }, 1);
                } else {

                    try {
                        JSONObject jobj = new JSONObject(res);
                        // A success of 0 shows an error dialog. A value of 2 hides the report and
                        // shows the server message in the subscription panel with the subscribe
                        // button hidden. Any other value fills the summary figures.
                        if (jobj.getInt("success") == 0) {
                            CommonUtilities.showDialog(getActivity(), "",""+Html.fromHtml(jobj.getString("message")),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            CommonUtilities.dialog.dismiss();
                                            getActivity().finish();
                                        }
                                    }, 1);
                        } else if (jobj.getInt("success") == 2) {
                            parent.setVisibility(View.GONE);
                            subscribe_btn.setVisibility(View.GONE);
                            subscribed.setVisibility(View.VISIBLE);
                            subscribe_txt_msg.setText(Html.fromHtml(jobj.getString("message")));
                            subscribe_txt_msg.setVisibility(View.VISIBLE);
                        } else {
                            score_val.setText(jobj.getString("score"));
                            accuracy_val.setText(jobj.getString("accuracy"));
                            percentage_val.setText(jobj.getString("percentage"));
                            // getInt also accepts numeric strings, e.g. "42" gives 42. The + ""
                            // then hands setText text rather than a resource id.
                            percentile_val.setText(jobj.getInt("percentile") + "");
                            tot_que.setText(jobj.getInt("total_que") + "");
                            attempt_val.setText(jobj.getInt("attempt") + "");
                            correct_val.setText(jobj.getInt("correct") + "");
                            avg_time_pque_val.setText(jobj.getString("avg_time_per_que"));
                        }
                        // The rating check runs for every success value, including 0 and 2. A
                        // rating of 0 opens the rate dialog with the test id, category id and
                        // ttakenId from the arguments; a missing rating key skips it.
                        if (jobj.has("rating")) {
                            rateTest = jobj.getInt("rating");
                            if (rateTest == 0) {
                                testRating = new TestRating(getActivity(), bundle.getString("test_id"), bundle.getString("main_cat_id"), bundle.getString("ttakenId"), false);
                                testRating.showRateTestDialog();
                            }
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;

            case TEST_TYPE:
                // A success of 1 shows the HTML message as a toast and closes add_dialog. On API
                // 24 and later it uses the FROM_HTML_MODE_LEGACY overload, because the
                // one-argument form is deprecated there.
                CommonUtilities.hideLoading();
                if (!res.isEmpty()) {
                    try {
                        JSONObject jobj = new JSONObject(res);
                        if (jobj.getInt("success") == 1) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showToast(getActivity(), "" + Html.fromHtml(jobj.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            }
                            else {
                                CommonUtilities.showToast(getActivity(), "" + Html.fromHtml(jobj.getString("message")));
                            }
                            add_dialog.dismiss();
                        } else {
                            // Any other success value closes the dialog, shows scrollView again,
                            // and toasts the raw message without HTML conversion.
                            add_dialog.dismiss();
                            scrollView.setVisibility(View.VISIBLE);
                            CommonUtilities.showToast(getActivity(), jobj.getString("message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure is reported with the service type, the last request's
                        // fields and the raw body, and then the dialog is closed.
                        CommonUtilities.sendErrorReport(getActivity(), type, params, res, e);
                        add_dialog.dismiss();
                    } catch (Exception ex){
                        ex.printStackTrace();
                        add_dialog.dismiss();
                    }
                } else {
                    // An empty body leaves add_dialog open, shows scrollView, and posts a snackbar
                    // anchored on rate_test.
                    scrollView.setVisibility(View.VISIBLE);
                    CommonUtilities.showSnack(rate_test, "Something went wrong. Please try later");
                }
        }
    }
}
