/*
 * Shows a list of tests, one row each with the test name, its question count and time in minutes,
 * and one action button. The button's colour and label come from the row model's unlocked and
 * attempted values, checked against local database rows for the current user, whose id is read
 * from shared preferences. A click on the button opens a join dialog, the native test screen
 * (resume or start), the analysis screen or an in-app web page, passing the test's details as
 * intent extras. The challenge flag is read once from the hosting activity's intent and shapes
 * both the label and the click path. Rows are appended through addItem.
 */
package com.TalviMex.android.Bank.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.analytics.GeneralAnalysis;
import com.TalviMex.android.Bank.classes.WebLink;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.database.DBHelper;
import com.TalviMex.android.Bank.handlers.TestListModel;
import com.TalviMex.android.Bank.testplatform_new.TestInfo;
import com.TalviMex.android.Bank.testplatform_new.TestPlatform;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows are plain models held in arr_topicsubcathandler, and their position is also their item id.
 */
public class TestListAdapter extends RecyclerView.Adapter<TestListAdapter.MyViewHolder> {

    /**
     * Holds the most recently built join dialog; its close listeners go through this field, so
     * each click on a locked row replaces it.
     */
    private AlertDialog dialog_testcases;
    Context context;
    LayoutInflater inflater;
    /**
     * Public and filled one item at a time through addItem; every bind and click reads it by
     * adapter position.
     */
    public List<TestListModel> arr_topicsubcathandler = new ArrayList<TestListModel>();
    private DBHelper dbHelper;
    /**
     * Set once in the constructor from the "ischallenge" extra; true swaps the "Take
     * Test"/"Resume" labels for "Challenge" and blocks the native start and resume paths on click.
     */
    private boolean ischallenge;
    /**
     * Reused across clicks; each click that starts a screen builds a fresh intent into it before
     * starting the activity.
     */
    private Intent testIntent;
    /**
     * Test-taken id of the last clicked row, copied from the model before branching and sent as
     * "ttakenId" only on the analysis paths.
     */
    private String ttaken_id;
    private boolean isanalysis = false;
    /**
     * The context must be an Activity whose launching intent carries extras, since the constructor
     * casts it and reads the "ischallenge" boolean from them. A missing key yields false.
     */
    public TestListAdapter(Context context) {
        this.context = context;
        Bundle extras = ((Activity) context).getIntent().getExtras();
        ischallenge = extras.getBoolean("ischallenge");
        inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // One database helper serves all the row and click lookups of this adapter.
        dbHelper = CommonUtilities.getDBObject(context);
    }

    /**
     * Appends to the end and refreshes the whole list, so adding n items causes n full rebinds.
     */
    public void addItem(TestListModel item) {
        arr_topicsubcathandler.add(item);
        notifyDataSetChanged();
    }
    /**
     * Caches the row's name, count/time and lock-icon text views, the action button and the row
     * layout, so binding does no lookups.
     */
    class MyViewHolder extends RecyclerView.ViewHolder{
        CustomTextviews test_name,que_count_time,locked_test_icon;
        Button action_btn2;
        RelativeLayout row;
        MyViewHolder(View view){
            super(view);
            locked_test_icon =  view.findViewById(R.id.lockd_test_icon);
            test_name =  view.findViewById(R.id.test_name);
            que_count_time =  view.findViewById(R.id.quecount_time);
            action_btn2 =  view.findViewById(R.id.action_btn2);
            row =  view.findViewById(R.id.mRow);
        }
    }
    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView without attaching it, which RecyclerView does itself.
        View view = LayoutInflater.from(context).inflate(R.layout.tests_under_subtopics_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        // The button's look is chosen from the model: unlocked 0 means locked, otherwise attempted
        // 0 or 1 picks the unlocked state.
        final TestListModel test = arr_topicsubcathandler.get(position);
        CommonUtilities.setTypeface(context, holder.action_btn2, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        // Locked: red "Unlock" button with a lock drawable on the left and a greyed test name; the
        // separate lock icon view is hidden and takes no space.
        if (test.getUnlocked() == 0) {
            holder.action_btn2.setBackgroundResource(R.drawable.red_btn_states);
            holder.action_btn2.setText("Unlock");
            holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
            holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.locked_test_icon.setVisibility(View.GONE);
        } else {
            // Unlocked but not attempted per the model: blue button with no drawable. The label
            // then depends on local records and the challenge flag.
            if (test.getAttempted() == 0 && test.getUnlocked() > 0) {
                holder.action_btn2.setBackgroundResource(R.drawable.blue_btn_states);
                holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                if (!ischallenge) {
                    // A resume_test row for this test and user means a test was left in progress,
                    // so "Resume" takes priority over the local attempted value.
                    if (dbHelper.getFullCount("resume_test", "test_id like '" + arr_topicsubcathandler.get(position).getTestId() + "' AND " + "user_id = '" + SharedPrefManager.getPrefVal(context,"user_id") + "'") > 0) {
                        holder.action_btn2.setText("Resume");
                    } else {
                        // The local attempted value decides between a first attempt and a result:
                        // only "Y" (any case) gives "Analysis", while null or any other value
                        // gives "Take Test".
                        String attempted = dbHelper.getTestAttemptedVal("" + arr_topicsubcathandler.get(position).getTestId(), SharedPrefManager.getPrefVal(context,"user_id"));
                        if (attempted == null || !attempted.equalsIgnoreCase("Y")) {
                            holder.action_btn2.setText("Take Test");
                        } else {
                            holder.action_btn2.setText("Analysis");
                        }
                    }
                } else {
                    // In challenge mode no local lookup is made and the label is always
                    // "Challenge".
                    holder.action_btn2.setText("Challenge");
                }
                holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                // INVISIBLE keeps the lock icon's space so unlocked names line up, where the other
                // states use GONE.
                holder.locked_test_icon.setVisibility(View.INVISIBLE);
            } else if (test.getAttempted() == 1) {
                // Attempted 1 per the model: green "Analysis" button, regardless of local records
                // or challenge mode.
                holder.action_btn2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.action_btn2.setBackgroundResource(R.drawable.green_btn_states);
                holder.action_btn2.setText("Analysis");
                holder.test_name.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.locked_test_icon.setVisibility(View.GONE);
            }
        }
        holder.action_btn2.setFocusable(false);
        // The lock glyph text, colour and icon font are set on every bind; only its visibility
        // changes with the state above.
        holder.locked_test_icon.setText(context.getString(R.string.locked_icon));
        holder.locked_test_icon.setTextColor(ContextCompat.getColor(context, R.color.col999));
        holder.locked_test_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        holder.test_name.setText(arr_topicsubcathandler.get(position).getTestName());
        // The total time is divided by 60 for the minute figure, so 25 questions and a total time
        // of 1800 show as "Q 25 | 30  min".
        holder.que_count_time.setText("Q " + arr_topicsubcathandler.get(position).getTotalQuestions() + " | " + (arr_topicsubcathandler.get(position).getTotalTime() / 60) + "  min");
        // The listener reads the row through holder.getAdapterPosition() at click time rather than
        // the bound position, so it follows the item if rows shift after binding.
        holder.action_btn2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The click checks the same unlocked value as the bind: 0 opens the join dialog,
                // anything else goes on to the analysis, native or web path.
                if (arr_topicsubcathandler.get(holder.getAdapterPosition()).getUnlocked() == 0) {
                    // The dialog is built from a custom view with a title bar, message, two
                    // buttons and a close icon, all styled here before show().
                    AlertDialog.Builder builderSingle = new AlertDialog.Builder(context);
                    View convertView = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);
                    View titleBar = convertView.findViewById(R.id.dialog_view_title);
                    CustomTextviews title = titleBar.findViewById(R.id.dialog_title_text);
                    CustomTextviews cross_icon = titleBar.findViewById(R.id.cross_icon);
                    title.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
                    TextView message = convertView.findViewById(R.id.dialog_message);
                    TextView pos_btn = convertView.findViewById(R.id.dialog_pos_btn);
                    pos_btn.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                    pos_btn.setTextColor(ContextCompat.getColor(context, R.color.white));
                    TextView neg_btn = convertView.findViewById(R.id.dialog_neg_btn);
                    CommonUtilities.setTypeface(context, message, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                    CommonUtilities.setTypeface(context, pos_btn, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                    CommonUtilities.setTypeface(context, neg_btn, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                    title.setText("Join Test Series");
                    CommonUtilities.setTypeface(context, cross_icon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
                    message.setText("Do you want to join this Test Series?");
                    pos_btn.setText("Yes");
                    neg_btn.setText("No");
                    builderSingle.setView(convertView);
                    // The dialog is created before the listeners are attached so they can dismiss
                    // it through the field.
                    dialog_testcases = builderSingle.create();
                    pos_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_testcases.dismiss();
                        }
                    });
                    neg_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_testcases.dismiss();
                        }
                    });
                    cross_icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_testcases.dismiss();
                        }
                    });
                    // Each click on a locked row builds and shows a new dialog, with nothing
                    // opened or started from it.
                    dialog_testcases.show();
                } else {
                    // Captured before the branch so the analysis intents below use the model's id.
                    // The resume path instead reads its id from ttaken_table.
                    ttaken_id = arr_topicsubcathandler.get(holder.getAdapterPosition()).getTest_taken_id();
                    // Filled only on the resume path from the resume_test row's language column.
                    String resumeLanguage;
                    // Any non-zero attempted value in the model opens the analysis screen
                    // directly, with no local lookup; a test played as a challenge opens nothing.
                    if (arr_topicsubcathandler.get(holder.getAdapterPosition()).getAttempted() != 0) {
                        isanalysis = true;
                        // Any non-zero play-as-challenge value ends the click here with no screen
                        // opened.
                        if(arr_topicsubcathandler.get(holder.getAdapterPosition()).getPlayAsChallenge()!=0) {
                            return;
                        }
                        testIntent = new Intent(context, GeneralAnalysis.class);
                        // The sectional analysis view is requested only when the test has more
                        // than one section, so one section or zero gives false.
                        if (arr_topicsubcathandler.get(holder.getAdapterPosition()).getSectionCount() > 1) {
                            testIntent.putExtra("show_sectional_analysis", true);
                        } else {
                            testIntent.putExtra("show_sectional_analysis", false);
                        }
                        testIntent.putExtra("main_cat_name",SharedPrefManager.getPrefVal(context, "main_cat_name"));
                        testIntent.putExtra("main_cat_id",SharedPrefManager.getPrefVal(context, "main_cat_id"));
                        testIntent.putExtra("boolFlag", false);
                        testIntent.putExtra("testattempted", "");
                        // no_entry_in_database is true when there is no test_json row for this
                        // test and user, which tells the analysis screen whether local test data
                        // exists.
                        if (dbHelper.getFullCount("test_json", "test_id = '" + arr_topicsubcathandler.get(holder.getAdapterPosition()).getTestId() + "' AND " + "user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
                            testIntent.putExtra("no_entry_in_database", false);
                        } else {
                            testIntent.putExtra("no_entry_in_database", true);
                        }
                        testIntent.putExtra("test_name", arr_topicsubcathandler.get(holder.getAdapterPosition()).getTestName());
                        testIntent.putExtra("date", arr_topicsubcathandler.get(holder.getAdapterPosition()).getTestDate());
                        // This field was set at the top of the click, so it matches the row
                        // clicked.
                        testIntent.putExtra("ttakenId", ttaken_id);
                        testIntent.putExtra("isMock", arr_topicsubcathandler.get(holder.getAdapterPosition()).getIsMock());
                        testIntent.putExtra("test_id", "" + arr_topicsubcathandler.get(holder.getAdapterPosition()).getTestId());
                        testIntent.putExtra("lang", arr_topicsubcathandler.get(holder.getAdapterPosition()).getLanguage());
                        // The analysis intent carries "boolFlag" false, while the resume intent
                        // below carries true.
                        context.startActivity(testIntent);
                    } else {
                        // Only handle 1 is served by the native screens; any other value opens the
                        // web page in the else branch, even in challenge mode.
                        if (arr_topicsubcathandler.get(holder.getAdapterPosition()).getHandle()==1) {
                            // In challenge mode a natively handled, not-attempted test opens no
                            // screen on click.
                            if (!ischallenge) {
                                CommonUtilities._Log(CommonUtilities.logs.e, "Test List Adapter","lang="+arr_topicsubcathandler.get(holder.getAdapterPosition()).getLanguage());
                                // Same resume_test check as in the bind, so a row labelled
                                // "Resume" follows this branch.
                                if (dbHelper.getFullCount("resume_test", "test_id like '" + arr_topicsubcathandler.get(holder.getAdapterPosition()).getTestId() + "' AND " + "user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
                                    resumeLanguage = dbHelper.getValue("resume_test", "language", "test_id like '" + arr_topicsubcathandler.get(holder.getAdapterPosition()).getTestId() + "' AND " + "user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                                    // The resume intent's test-taken id comes from the local
                                    // ttaken_table row for this test and user, not from the model.
                                    String tTakenId = dbHelper.getValue("ttaken_table", "ttakenId", "test_id = '" + arr_topicsubcathandler.get(holder.getAdapterPosition()).getTestId() + "' AND " + "user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'");
                                    testIntent = new Intent(context, TestPlatform.class);
                                    testIntent.putExtra("ttakenId", tTakenId);
                                    testIntent.putExtra("btn", "Resume");
                                    testIntent.putExtra("testattempted", "");
                                    // The resumed language picks the flag: "english" in any case
                                    // gives true, and any other stored value gives false.
                                    if (resumeLanguage.equalsIgnoreCase("english")) {
                                        testIntent.putExtra("languageFlag", true);
                                    } else {
                                        testIntent.putExtra("languageFlag", false);
                                    }
                                    testIntent.putExtra("test_id", "" + arr_topicsubcathandler.get(holder.getAdapterPosition()).getTestId());
                                    testIntent.putExtra("boolFlag", true);
                                    testIntent.putExtra("no_entry_in_database", false);
                                    testIntent.putExtra("test_name", arr_topicsubcathandler.get(holder.getAdapterPosition()).getTestName());
                                    testIntent.putExtra("isMock", arr_topicsubcathandler.get(holder.getAdapterPosition()).getIsMock());
                                    testIntent.putExtra("lang", arr_topicsubcathandler.get(holder.getAdapterPosition()).getLanguage());
                                    // The resume date is today, formatted in English as a
                                    // three-letter month, two-digit day and four-digit year, such
                                    // as "Jan-05," followed by the year.
                                    testIntent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));
                                    context.startActivity(testIntent);
                                } else {
                                    // With no resume row, the local attempted value decides: "N"
                                    // opens the test info screen to start, "Y" opens analysis, and
                                    // null or any other value opens nothing.
                                    String attempted = dbHelper.getTestAttemptedVal("" + arr_topicsubcathandler.get(holder.getAdapterPosition()).getTestId(), SharedPrefManager.getPrefVal(context, "user_id"));
                                    if (attempted == null || !attempted.equalsIgnoreCase("Y")) {
                                        // The null check comes first so a missing local value
                                        // falls through without calling equalsIgnoreCase on null.
                                        if (attempted != null && attempted.equalsIgnoreCase("N")) {
                                            // The info screen gets only the "btn", test id, mock
                                            // flag and language extras, unlike the resume and
                                            // analysis intents.
                                            testIntent = new Intent(context, TestInfo.class);
                                            testIntent.putExtra("btn", "Start");
                                            testIntent.putExtra("test_id", "" + arr_topicsubcathandler.get(holder.getAdapterPosition()).getTestId());
                                            testIntent.putExtra("isMock", arr_topicsubcathandler.get(holder.getAdapterPosition()).getIsMock());
                                            testIntent.putExtra("lang", arr_topicsubcathandler.get(holder.getAdapterPosition()).getLanguage());
                                            context.startActivity(testIntent);
                                        }
                                    } else {
                                        // The local value says "Y" even though the model says not
                                        // attempted. The local record wins, and the analysis
                                        // screen opens with the same extras as above (nothing for
                                        // a test played as a challenge).
                                        isanalysis = true;
                                        if (arr_topicsubcathandler.get(holder.getAdapterPosition()).getPlayAsChallenge()!=0) {
                                            return;
                                        }
                                        // Built with the same extras, in the same way, as the
                                        // analysis intent in the model-attempted branch above.
                                        testIntent = new Intent(context, GeneralAnalysis.class);
                                        if (arr_topicsubcathandler.get(holder.getAdapterPosition()).getSectionCount() > 1) {
                                            testIntent.putExtra("show_sectional_analysis", true);
                                        } else {
                                            testIntent.putExtra("show_sectional_analysis", false);
                                        }
                                        testIntent.putExtra("main_cat_name",SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                        testIntent.putExtra("main_cat_id",SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                        testIntent.putExtra("boolFlag", false);
                                        testIntent.putExtra("testattempted", "");
                                        if (dbHelper.getFullCount("test_json", "test_id = '" + arr_topicsubcathandler.get(holder.getAdapterPosition()).getTestId() + "' AND " + "user_id = '" + SharedPrefManager.getPrefVal(context, "user_id") + "'") > 0) {
                                            testIntent.putExtra("no_entry_in_database", false);
                                        } else {
                                            testIntent.putExtra("no_entry_in_database", true);
                                        }
                                        testIntent.putExtra("test_name", arr_topicsubcathandler.get(holder.getAdapterPosition()).getTestName());
                                        testIntent.putExtra("date", arr_topicsubcathandler.get(holder.getAdapterPosition()).getTestDate());
                                        testIntent.putExtra("ttakenId", ttaken_id);
                                        testIntent.putExtra("isMock", arr_topicsubcathandler.get(holder.getAdapterPosition()).getIsMock());
                                        testIntent.putExtra("lang", arr_topicsubcathandler.get(holder.getAdapterPosition()).getLanguage());
                                        testIntent.putExtra("test_id", "" + arr_topicsubcathandler.get(holder.getAdapterPosition()).getTestId());
                                        context.startActivity(testIntent);
                                    }
                                }
                            }
                        } else {
                            // Tests not handled natively are opened in the web test platform
                            String link = CommonUtilities.getDomainTwoUrl(context)+"/app/test_platform/html.php?test_id="+arr_topicsubcathandler.get(holder.getAdapterPosition()).getTestId()+"&category_id="+SharedPrefManager.getPrefVal(context, "main_cat_id")
                                    +"&user_id="+SharedPrefManager.getPrefVal(context, "user_id")+"&platform=android&app_name=exam_prep&version="+ CommonUtilities.getAppVersion(context)
                                    +"&t_taken_id="+arr_topicsubcathandler.get(holder.getAdapterPosition()).getTest_taken_id()+"&device_id="+CommonUtilities.deviceID(context);
                            // The web screen receives the full link and uses the test name as its
                            // header text.
                            Intent webIntent=new Intent(context, WebLink.class);
                            webIntent.putExtra("link",link);
                            webIntent.putExtra("header_text",arr_topicsubcathandler.get(holder.getAdapterPosition()).getTestName());
                            context.startActivity(webIntent);
                        }
                    }
                }
            }
        });
        // The name's typeface is set last, after its text and colour were set by the branches
        // above.
        holder.test_name.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
    }

    @Override
    public int getItemCount() {
        // The count is the size of the backing list, so an empty list shows no rows.
        return arr_topicsubcathandler.size();
    }
    /**
     * The id is the row's position, so the same id refers to different tests whenever items move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
