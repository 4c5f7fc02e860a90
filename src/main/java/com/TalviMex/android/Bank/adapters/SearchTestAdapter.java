/*
 * Binds search results for tests into list rows and routes a tap on each row's action button to
 * the matching screen. The constructor reads the user id, a database helper and the host
 * activity's ischallenge extra once. Binding picks the button label and colour from the row's lock
 * type and attempt state. The click handler re-reads the same fields at tap time to choose between
 * a join dialog, resuming or starting the test, a web page or the analysis screen. Every route
 * that opens a test or analysis screen also finishes the host activity; the web page route does
 * not.
 */
package com.TalviMex.android.Bank.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.analytics.GeneralAnalysis;
import com.TalviMex.android.Bank.classes.WebLink;
import com.TalviMex.android.Bank.customviews.CommentsDialog;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.database.DBHelper;
import com.TalviMex.android.Bank.handlers.SearchResultDataSet;
import com.TalviMex.android.Bank.testplatform_new.TestInfo;
import com.TalviMex.android.Bank.testplatform_new.TestPlatform;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SearchTestAdapter extends RecyclerView.Adapter<SearchTestAdapter.SearchTestHolder> {
    Context context;
    ArrayList<SearchResultDataSet> data;
    /**
     * ttaken_id is shared by all rows and is overwritten on each tap of an unlocked row, just
     * before the analysis intents read it.
     */
    String userId, ttaken_id;
    boolean ischallenge;
    Intent testIntent;
    /**
     * One dialog field serves every row, so the click guard below can block a second tap while any
     * row's join dialog is showing.
     */
    AlertDialog dialog_testcases;
    DBHelper dbHelper;

    /**
     * The context must be an Activity whose launching intent carries extras, or the cast or
     * getExtras() call fails here. A missing ischallenge key reads as false.
     */
    public SearchTestAdapter(Context context, ArrayList<SearchResultDataSet> searchTestDataSets) {
        this.context = context;
        this.data = searchTestDataSets;
        userId = SharedPrefManager.getPrefVal(context, "user_id");
        dbHelper = CommonUtilities.getDBObject(context);
        ischallenge = ((Activity) context).getIntent().getExtras().getBoolean("ischallenge");
    }

    @Override
    public SearchTestAdapter.SearchTestHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null root means the row's own layout_ parameters are not applied
        // against the RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_list_row, null);
        return new SearchTestAdapter.SearchTestHolder(view);
    }

    @Override
    public void onBindViewHolder(final SearchTestHolder holder, int position) {
        holder.testName.setText(data.get(position).getTestName());
        holder.testDetail.setText(data.get(position).getTotalQuestions() + ", " + data.get(position).getTotalTime());
        // The rating arrives as text such as "3.5"; a non-numeric value makes parseFloat throw
        // while binding.
        holder.rating.setRating(Float.parseFloat(data.get(position).getRating()));
        holder.comment_count.setText("Comments: " + data.get(position).getComments());
        // Lock type above zero means unlocked and zero means locked. A negative value matches
        // neither branch, so the button keeps whatever the recycled holder last showed.
        int lock_type = Integer.parseInt(data.get(position).getLock_type());
        if (lock_type > 0) {
            // Attempt states 0 and 2 both show "Take Test", while 1 shows "Analysis". Any other
            // value leaves the label unchanged from the previous binding.
            if (data.get(position).getIsAttempt() == 0) {
                holder.action_btn.setText("Take Test");
                holder.action_btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.blue_btn_states));
                holder.action_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (data.get(position).getIsAttempt() == 2) {
                holder.action_btn.setText("Take Test");
                holder.action_btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.blue_btn_states));
                holder.action_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            } else if (data.get(position).getIsAttempt() == 1) {
                holder.action_btn.setText("Analysis");
                holder.action_btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.green_btn_states));
                holder.action_btn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        } else if (lock_type == 0) {
            holder.action_btn.setText("Unlock");
            holder.action_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
            holder.action_btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.red_btn_states));
        }
        // The listeners look up the row through getAdapterPosition() at tap time rather than the
        // bound position, so a row that has moved since binding still reads its current data.
        View.OnClickListener commentsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int commentCount = Integer.parseInt(data.get(holder.getAdapterPosition()).getComments());

                // A zero count opens nothing; the label is hidden in that case anyway.
                if (commentCount != 0) {
                    new CommentsDialog(context, holder.getAdapterPosition(), userId, data.get(holder.getAdapterPosition()), R.style.TransparentDialog).show();
                }
            }
        };
        // parseInt throws if the comment count is not a plain integer, so the service data must
        // supply digits here.
        if (Integer.parseInt(data.get(position).getComments()) == 0) {
            holder.comment_count.setVisibility(View.GONE);
        } else {
            holder.comment_count.setVisibility(View.VISIBLE);
        }
        holder.comment_count.setOnClickListener(commentsClickListener);
        holder.action_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An already showing join dialog swallows further taps, which stops stacked
                // dialogs from repeated clicks.
                if (dialog_testcases != null) {
                    if (dialog_testcases.isShowing()) {
                        return;
                    }
                }
                // A lock type of 0 means the test is locked: offer to join the test series
                if (Integer.parseInt(data.get(holder.getAdapterPosition()).getLock_type()) == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    LayoutInflater inflater = LayoutInflater.from(context);
                    View dialogLayout = inflater.inflate(R.layout.dialog_view, null);
                    View titleBar = dialogLayout.findViewById(R.id.dialog_view_title);
                    CustomTextviews dialog_title = titleBar.findViewById(R.id.dialog_title_text);
                    CustomTextviews icon = titleBar.findViewById(R.id.cross_icon);
                    dialog_title.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK_BOLD, Typeface.NORMAL);
                    TextView dialog_msg = dialogLayout.findViewById(R.id.dialog_message);
                    TextView dialog_pos_btn = dialogLayout.findViewById(R.id.dialog_pos_btn);
                    dialog_pos_btn.setBackgroundColor(ContextCompat.getColor(context, R.color.green));
                    dialog_pos_btn.setTextColor(ContextCompat.getColor(context, R.color.white));
                    TextView dialog_neg_btn = dialogLayout.findViewById(R.id.dialog_neg_btn);

                    CommonUtilities.setTypeface(context, dialog_msg, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                    CommonUtilities.setTypeface(context, dialog_pos_btn, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                    CommonUtilities.setTypeface(context, dialog_neg_btn, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

                    dialog_title.setText("Join Test Series");
                    CommonUtilities.setTypeface(context, icon, CommonUtilities.VIEW_TYPE.CUSTOMTEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
                    dialog_msg.setText("Do you want to join this Test Series?");
                    dialog_pos_btn.setText("Yes");
                    dialog_neg_btn.setText("No");


                    builder.setView(dialogLayout);
                    // The created dialog is kept in the field so that the guard above and the
                    // three dismiss handlers below all refer to the same instance.
                    dialog_testcases = builder.create();
                    dialog_pos_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog_testcases.dismiss();
                        }
                    });

                    dialog_neg_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog_testcases.dismiss();
                        }
                    });

                    icon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog_testcases.dismiss();
                        }
                    });

                    dialog_testcases.show();
                } else {
                    // The row's own ttaken id is kept for the analysis paths. The resume path
                    // instead looks one up in the local ttaken_table.
                    ttaken_id = data.get(holder.getAdapterPosition()).getTtaken();
                    if (data.get(holder.getAdapterPosition()).getIsAttempt() == 0) {
                        // A handle of 1 takes the in-app path. Any other value opens the test as a
                        // web page.
                        if (data.get(holder.getAdapterPosition()).getHandle() == 1) {
                            // When the host activity was opened as a challenge, an unattempted
                            // in-app test does nothing on tap.
                            if (!ischallenge) {

                                CommonUtilities._Log(CommonUtilities.logs.e, "Search Test Adapter", "lang=" + data.get(holder.getAdapterPosition()).getLanguage());
                                // Saved progress in resume_test for this test and user, matched
                                // with values quoted by sqlValue, decides whether the test resumes
                                // rather than starts.
                                int resumeCount = dbHelper.getFullCount("resume_test", "test_id like " + sqlValue(data.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));

                                if (resumeCount > 0) {
                                    String resumeLanguage = dbHelper.getValue("resume_test", "language", "test_id like " + sqlValue(data.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
                                    String tTakenId = dbHelper.getValue("ttaken_table", "ttakenId", "test_id = " + sqlValue(data.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
                                    testIntent = new Intent(context, TestPlatform.class);
                                    testIntent.putExtra("btn", "Resume");
                                    testIntent.putExtra("ttakenId", tTakenId);
                                    testIntent.putExtra("testattempted", "");
                                    testIntent.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                                    testIntent.putExtra("boolFlag", true);
                                    testIntent.putExtra("no_entry_in_database", false);
                                    // The stored resume language sets languageFlag to true only
                                    // for "english", compared ignoring case. Any other stored
                                    // value gives false.
                                    if (resumeLanguage.equalsIgnoreCase("english")) {
                                        testIntent.putExtra("languageFlag", true);
                                    } else {
                                        testIntent.putExtra("languageFlag", false);
                                    }

                                    testIntent.putExtra("isMock", (data.get(holder.getAdapterPosition()).getIsMock()));
                                    testIntent.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                    testIntent.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                                    // The date extra is today's date formatted as a month
                                    // abbreviation, two-digit day and four-digit year, unlike the
                                    // analysis paths, which pass the row's test date.
                                    testIntent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy").format(new Date()));
                                    context.startActivity(testIntent);
                                    ((Activity) context).finish();
                                } else {
                                    // With no saved progress, the stored attempted flag decides
                                    // what happens. "Y" opens the analysis (nothing for a test
                                    // played as a challenge, as below) and "N" opens TestInfo to
                                    // start the test. Any other value does nothing.
                                    String testAttempted = dbHelper.getTestAttemptedVal("" + data.get(holder.getAdapterPosition()).getTestId(), SharedPrefManager.getPrefVal(context, "user_id"));
                                    if (!testAttempted.equals(null) && testAttempted.equalsIgnoreCase("Y")) {
                                        if (data.get(holder.getAdapterPosition()).getPlayAsChallenge() != 0) {
                                            return;
                                        }
                                        testIntent = new Intent(context, GeneralAnalysis.class);
                                        // Sectional analysis is requested only when the test has
                                        // more than one section; for example, a count of 1 gives
                                        // false.
                                        if (data.get(holder.getAdapterPosition()).getSectionCount() > 1) {
                                            testIntent.putExtra("show_sectional_analysis", true);
                                        } else {
                                            testIntent.putExtra("show_sectional_analysis", false);
                                        }
                                        testIntent.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                                        testIntent.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                                        testIntent.putExtra("boolFlag", false);
                                        testIntent.putExtra("testattempted", "");
                                        testIntent.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                                        testIntent.putExtra("date", data.get(holder.getAdapterPosition()).getTestDate());
                                        // no_entry_in_database becomes true when test_json holds
                                        // no rows for this test and user.
                                        int count = dbHelper.getFullCount("test_json", "test_id = " + sqlValue(data.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
                                        if (count > 0) {
                                            testIntent.putExtra("no_entry_in_database", false);
                                        } else {
                                            testIntent.putExtra("no_entry_in_database", true);
                                        }
                                        testIntent.putExtra("ttakenId", ttaken_id);
                                        testIntent.putExtra("isMock", (data.get(holder.getAdapterPosition()).getIsMock()));
                                        testIntent.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                        testIntent.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                                        context.startActivity(testIntent);
                                        ((Activity) context).finish();
                                    } else if (testAttempted.equalsIgnoreCase("N")) {
                                        testIntent = new Intent(context, TestInfo.class);
                                        testIntent.putExtra("btn", "Start");
                                        testIntent.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                                        testIntent.putExtra("isMock", data.get(holder.getAdapterPosition()).getIsMock());
                                        testIntent.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                                        context.startActivity(testIntent);
                                        ((Activity) context).finish();
                                    }
                                }
                            }
                        } else {
                            // The query string is built by appending the raw values for test id,
                            // category, user, app version, ttaken id and device id. It is opened
                            // in WebLink with the test name as header, and the host activity stays
                            // open.
                            String url = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id=" + data.get(holder.getAdapterPosition()).getTestId() + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context) + "&t_taken_id=" + data.get(holder.getAdapterPosition()).getTtaken() + "&device_id=" + CommonUtilities.deviceID(context);
                            Intent webIntent = new Intent(context, WebLink.class);
                            webIntent.putExtra("link", url);
                            webIntent.putExtra("header_text", data.get(holder.getAdapterPosition()).getTestName());
                            context.startActivity(webIntent);
                        }
                    } else {

                        CommonUtilities._Log(CommonUtilities.logs.e, "Search Test Adapter", "else lang=" + data.get(holder.getAdapterPosition()).getLanguage());

                        // Rows already attempted open the analysis unless they were played as a
                        // challenge, in which case the tap does nothing. This path sends no date
                        // extra.
                        if (data.get(holder.getAdapterPosition()).getPlayAsChallenge() == 0) {
                            testIntent = new Intent(context, GeneralAnalysis.class);
                            if (data.get(holder.getAdapterPosition()).getSectionCount() > 1) {
                                testIntent.putExtra("show_sectional_analysis", true);
                            } else {
                                testIntent.putExtra("show_sectional_analysis", false);
                            }
                            testIntent.putExtra("main_cat_name", SharedPrefManager.getPrefVal(context, "main_cat_name"));
                            testIntent.putExtra("main_cat_id", SharedPrefManager.getPrefVal(context, "main_cat_id"));
                            testIntent.putExtra("boolFlag", false);
                            testIntent.putExtra("testattempted", "");
                            int count = dbHelper.getFullCount("test_json", "test_id = " + sqlValue(data.get(holder.getAdapterPosition()).getTestId()) + " AND user_id = " + sqlValue(SharedPrefManager.getPrefVal(context, "user_id")));
                            if (count > 0) {
                                testIntent.putExtra("no_entry_in_database", false);
                            } else {
                                testIntent.putExtra("no_entry_in_database", true);
                            }
                            testIntent.putExtra("test_name", data.get(holder.getAdapterPosition()).getTestName());
                            testIntent.putExtra("ttakenId", ttaken_id);
                            testIntent.putExtra("isMock", (data.get(holder.getAdapterPosition()).getIsMock()));
                            testIntent.putExtra("test_id", "" + data.get(holder.getAdapterPosition()).getTestId());
                            testIntent.putExtra("lang", data.get(holder.getAdapterPosition()).getLanguage());
                            ((Activity) context).finish();
                            context.startActivity(testIntent);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Turns any value into a single-quoted SQL literal with embedded quotes doubled. For example,
     * 42 becomes '42' and O'Neil becomes 'O''Neil'. A null value becomes the literal 'null', not
     * SQL NULL.
     */
    private static String sqlValue(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Holds the row's views, looked up once per inflated row so that binding does not repeat
     * findViewById.
     */
    public class SearchTestHolder extends RecyclerView.ViewHolder {
        TextView testName, testDetail, comment_count;
        RatingBar rating;
        Button action_btn;

        public SearchTestHolder(View itemView) {
            super(itemView);
            testName = itemView.findViewById(R.id.search_test_name);
            testDetail = itemView.findViewById(R.id.search_test_detail);
            rating = itemView.findViewById(R.id.search_test_rating);
            comment_count = itemView.findViewById(R.id.search_test_cmnts);
            action_btn = itemView.findViewById(R.id.action_btn);
            // setPadding takes pixels, so this padding does not scale with screen density.
            action_btn.setPadding(5, 5, 5, 5);
        }
    }
}
