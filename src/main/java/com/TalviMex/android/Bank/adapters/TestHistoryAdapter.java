/*
 * Shows past test reports as expandable rows in a RecyclerView. Each row has a name, an initial in
 * a coloured circle, a date and score line, and a hidden options panel with analysis, share and
 * take-similar actions. Whether a row is expanded is stored on its report through setVisible, so
 * recycled views can restore it. Depending on each report's handle, analysis and take-similar
 * either start a native screen or open a server page in WebLink. A handle-1 take-similar posts a
 * form through CallAddr, and the adapter, as its own OnWebServiceResult, handles the reply in
 * getWebResponse using the link and test_name fields set by the tap.
 */
package com.TalviMex.android.Bank.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.analytics.GeneralAnalysis;
import com.TalviMex.android.Bank.classes.WebLink;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.database.DBHelper;
import com.TalviMex.android.Bank.fragments.TestHistoryFragment;
import com.TalviMex.android.Bank.handlers.MyReportHandlerNew;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.testplatform_new.TestInfo;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class TestHistoryAdapter extends RecyclerView.Adapter<TestHistoryAdapter.TestHistoryViewHolder> implements OnWebServiceResult {

    /**
     * Static, so every adapter instance and any outside code using TestHistoryAdapter.data share
     * one list. Each constructor call replaces it with a new empty list, which also empties what
     * an earlier adapter displays.
     */
    public static ArrayList<MyReportHandlerNew> data;
    Context context;
    MyReportHandlerNew myReportHandler;
    /**
     * Three row colours, picked in turn by position % 3 in onBindViewHolder.
     */
    int colors[];
    /**
     * Holds the last web URL built by a click. getWebResponse opens it when the similar-test reply
     * has handle 0.
     */
    String link;
    String cat_id,test_name;
    /**
     * Used only to check whether the test_json table already has a saved entry for a report before
     * opening native analysis.
     */
    private DBHelper dbHelper;

    /**
     * Kept as a field so that getWebResponse can pass the posted form to sendErrorReport when the
     * reply fails to parse.
     */
    FormBody.Builder formBuilder;

    public TestHistoryAdapter(Context context) {
        this.context = context;
        this.data = new ArrayList<>();
        // Colours are resolved once here against the context, so binding only indexes this array.
        this.colors = new int[]{
                ContextCompat.getColor(context, R.color.th1),
                ContextCompat.getColor(context, R.color.th2),
                ContextCompat.getColor(context, R.color.th3)
        };
        // DBHelper is obtained through getInstance rather than a new object per adapter.
        dbHelper = DBHelper.getInstance(context);
    }

    @Override
    public TestHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's layout params are read.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.test_history_row, parent, false);
        return new TestHistoryViewHolder(view);
    }

    /**
     * Rebinds every row. The animated path uses insertItem instead.
     */
    public void addItem(MyReportHandlerNew report) {
        data.add(report);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final TestHistoryViewHolder holder, int position) {

        // This field is overwritten on every bind. The click handlers below therefore read
        // data.get(holder.getAdapterPosition()) instead, since by tap time the field holds
        // whichever row was bound last.
        myReportHandler = data.get(position);
        holder.test_name.setText(myReportHandler.getTest_name());
        // charAt(0) needs a non-empty test name, because an empty one throws
        // StringIndexOutOfBoundsException here.
        holder.first_letter.setText(myReportHandler.getTest_name().charAt(0) + "");

        // The first_letter background must be a LayerDrawable whose circle_bg layer is a
        // GradientDrawable, or the casts throw. Only that layer is recoloured.
        GradientDrawable bgShapeDrawable = (GradientDrawable) ((LayerDrawable) holder.first_letter.getBackground()).findDrawableByLayerId(R.id.circle_bg);
        // For example, positions 0, 1, 2, 3, 4 get th1, th2, th3, th1, th2.
        bgShapeDrawable.setColor(colors[position % 3]);

        CommonUtilities.setTypeface(context, holder.test_name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, holder.testdate, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(context, holder.scoretext, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        holder.scoretext.setText(myReportHandler.getMax_score() + "");
        // The date line carries the score after a bar, while the separate score text shows the
        // maximum score.
        holder.testdate.setText(myReportHandler.getAdded_date() + " | " + myReportHandler.getScore());
        holder.test_options.setTag(position);

        holder.analysis.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        holder.share.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        holder.take_similar.setCustomTypeface(CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        // Recycled holders keep the last row's visibility, so each bind sets both the panel and
        // the arrow icon from the model's flag.
        if (myReportHandler.isVisible()) {
            holder.test_options.setVisibility(View.VISIBLE);
            // setBackground exists only from API 16. Older devices use setBackgroundResource with
            // the same drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.options.setBackground(ContextCompat.getDrawable(context, R.drawable.arrowup));
            } else {
                holder.options.setBackgroundResource(R.drawable.arrowup);
            }
        } else {
            holder.test_options.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                holder.options.setBackground(ContextCompat.getDrawable(context, R.drawable.arrowdown));
            } else {
                holder.options.setBackgroundResource(R.drawable.arrowdown);
            }
        }

        // An empty share string hides the share button. The string must be non-null, since equals
        // is called on it.
        if (data.get(position).getTest_share().equals(""))
            holder.share.setVisibility(View.GONE);
        else
            holder.share.setVisibility(View.VISIBLE);

        // A tap flips the model's visible flag and then rebinds every row. The rebind is what
        // swaps the arrow between up and down, because the listener only changes the panel's
        // visibility.
        holder.main_layer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.test_options.isShown()) {
                    holder.test_options.setVisibility(View.GONE);
                    data.get(holder.getAdapterPosition()).setVisible(false);
                    notifyDataSetChanged();
                } else {
                    holder.test_options.setVisibility(View.VISIBLE);
                    data.get(holder.getAdapterPosition()).setVisible(true);
                    notifyDataSetChanged();
                }
            }
        });

        // The arrow icon toggles exactly as a tap on the row body does, so either target expands
        // or collapses the row.
        holder.options.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holder.test_options.isShown()) {
                    holder.test_options.setVisibility(View.GONE);
                    data.get(holder.getAdapterPosition()).setVisible(false);
                    notifyDataSetChanged();
                } else {
                    holder.test_options.setVisibility(View.VISIBLE);
                    data.get(holder.getAdapterPosition()).setVisible(true);
                    notifyDataSetChanged();
                }
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plain-text share sent through the system chooser. The test's share string is
                // added after the app's download URL.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
                        context.getString(R.string.share_text));
                sharingIntent.putExtra(Intent.EXTRA_TEXT,
                        "Hey! Just took a test on ExamHub. Cool Experience.\n" +
                                "Want to try it?\n" +
                                "Download ExamHub App:" + CommonUtilities.getDomainFourUrl(context) + "\n" +
                                "Test:" + data.get(holder.getAdapterPosition()).getTest_share());
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the adapter's context is not
                // an Activity.
                sharingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(Intent.createChooser(sharingIntent, "Share Via"));
            }
        });

        holder.analysis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Handle 1 opens native analysis with the report's category and IDs. Any other
                // handle builds a server URL and opens it in WebLink.
                if (data.get(holder.getAdapterPosition()).getHandle() == 1) {
                    cat_id = data.get(holder.getAdapterPosition()).getCategory_id();
                    Intent intent = new Intent(context, GeneralAnalysis.class);
                    intent.putExtra("boolFlag", false);
                    intent.putExtra("testattempted", "");
                    intent.putExtra("main_cat_id", data.get(holder.getAdapterPosition()).getCategory_id());
                    intent.putExtra("main_cat_name", data.get(holder.getAdapterPosition()).getCat_name());
                    // Counts saved test_json rows for this test and the current user. Both values
                    // go through sqlEscapeString, so they become quoted SQL literals. A count of 0
                    // sets no_entry_in_database to true.
                    if (dbHelper.getFullCount("test_json", "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(data.get(holder.getAdapterPosition()).getTestid())) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(SharedPrefManager.getPrefVal(context, "user_id")))) > 0)
                        intent.putExtra("no_entry_in_database", false);
                    else
                        intent.putExtra("no_entry_in_database", true);
                    intent.putExtra("test_name", data.get(holder.getAdapterPosition()).getTest_name());
                    // The language is always passed as 1 on this path.
                    intent.putExtra("lang", 1);
                    intent.putExtra("ttakenId", data.get(holder.getAdapterPosition()).getTtakenid());
                    intent.putExtra("test_id", data.get(holder.getAdapterPosition()).getTestid() + "");
                    context.startActivity(intent);
                } else {
                    // `link` and `test_name` are fields, which a take-similar tap sets again before
                    // getWebResponse reads them for a handle-0 answer.
                    link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id="
                            + data.get(holder.getAdapterPosition()).getTestid()
                            + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&platform=android&app_name=gk&version=" + CommonUtilities.getAppVersion(context)
                            + "&t_taken_id=" + data.get(holder.getAdapterPosition()).getTtakenid()
                            + "&device_id=" + CommonUtilities.deviceID(context);
                    test_name = data.get(holder.getAdapterPosition()).getTest_name();

                    // header_text is the row's test name, which becomes the title of the WebLink
                    // screen.
                    Intent i = new Intent(context, WebLink.class);
                    i.putExtra("link", link);
                    i.putExtra("header_text", data.get(holder.getAdapterPosition()).getTest_name());
                    context.startActivity(i);
                }


            }
        });
        // The URL and test_name are stored before the handle is checked, so they are ready both
        // for the direct WebLink path and for a later handle-0 reply.
        holder.take_similar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This URL differs from the analysis one only in app_name. It is kept for every
                // row, because a server reply with handle 0 to generateSimilar opens it too.
                link = CommonUtilities.getDomainTwoUrl(context) + "/app/test_platform/html.php?test_id="
                        + data.get(holder.getAdapterPosition()).getTestid()
                        + "&category_id=" + SharedPrefManager.getPrefVal(context, "main_cat_id") + "&user_id=" + SharedPrefManager.getPrefVal(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtilities.getAppVersion(context)
                        + "&t_taken_id=" + data.get(holder.getAdapterPosition()).getTtakenid()
                        + "&device_id=" + CommonUtilities.deviceID(context);
                test_name = data.get(holder.getAdapterPosition()).getTest_name();
                // Handle 1 asks the server to generate a similar test. Any other handle opens the
                // stored link directly.
                if (data.get(holder.getAdapterPosition()).getHandle() == 1) {
                    // Both arguments come from the row: its test ID is sent as testids and its
                    // category ID as whichCategory.
                    generateSimilar(data.get(holder.getAdapterPosition()).getTestid(), data.get(holder.getAdapterPosition()).getCategory_id());

                } else {
                    Intent i = new Intent(context, WebLink.class);
                    i.putExtra("link", link);
                    i.putExtra("header_text", data.get(holder.getAdapterPosition()).getTest_name());
                    context.startActivity(i);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    private ClickListener clickListener;

    public void setClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Looks up each row's child views once per holder. Analysis, take_similar and share are
     * searched inside the options panel rather than the whole row.
     */
    public class TestHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView test_name, first_letter, testdate, scoretext;
        RelativeLayout main_layer;
        View test_options;
        ImageView options;
        CustomTextviews analysis, take_similar, share;
        View view;

        public TestHistoryViewHolder(View v) {
            super(v);
            options = v.findViewById(R.id.options);
            test_name = v.findViewById(R.id.test_name);
            first_letter = v.findViewById(R.id.first_letter);
            testdate = v.findViewById(R.id.test_date);
            scoretext = v.findViewById(R.id.score_txt);
            test_options = v.findViewById(R.id.test_options);
            main_layer = v.findViewById(R.id.main_layer);
            this.view = v.findViewById(R.id.view);
            this.analysis = test_options.findViewById(R.id.analysis);
            take_similar = test_options.findViewById(R.id.take_similar);
            share = test_options.findViewById(R.id.share);
        }
    }

    /**
     * The index after removal is where the item lands. For example, in [A,B,C] moving 0 to 2
     * removes A to give [B,C], then adds it at 2 to give [B,C,A].
     */
    public void moveItem(int fromPosition, int toPosition) {
        final MyReportHandlerNew model = data.remove(fromPosition);
        data.add(toPosition, model);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The order matters: removals first, then insertions, then moves. For example, data [A,B,C]
     * and models [C,A,D]: B is removed giving [A,C]; D is inserted at 2 giving [A,C,D]; A moves
     * from 0 to 1 giving [C,A,D].
     */
    public void animateTo(List<MyReportHandlerNew> models) {
        applyAndAnimateRemovals(models);
        applyAndAnimateAdditions(models);
        applyAndAnimateMovedItems(models);
    }

    /**
     * Returns the removed report and issues a single-item notification, so only that row animates
     * out.
     */
    public MyReportHandlerNew removeItem(int position) {
        final MyReportHandlerNew model = data.remove(position);
        notifyItemRemoved(position);
        return model;
    }


    private void applyAndAnimateRemovals(List<MyReportHandlerNew> newModels) {
        // Walks backwards so each removal shifts only indices already checked. Membership uses the
        // report's equals through contains.
        for (int i = data.size() - 1; i >= 0; i--) {
            final MyReportHandlerNew model = data.get(i);
            if (!newModels.contains(model)) {
                removeItem(i);
            }
        }
    }

    private void applyAndAnimateAdditions(List<MyReportHandlerNew> newModels) {
        // Each missing model is inserted at its index in the new list. Earlier new models are
        // already present by then, so that index is never beyond the current size when the new
        // list has no duplicates.
        for (int i = 0, count = newModels.size(); i < count; i++) {
            final MyReportHandlerNew model = newModels.get(i);
            if (!data.contains(model)) {
                insertItem(i, model);
            }
        }
    }

    /**
     * Used by the animated path, which notifies one inserted row instead of rebinding them all.
     */
    public void insertItem(int position, MyReportHandlerNew model) {
        data.add(position, model);
        notifyItemInserted(position);
    }

    private void applyAndAnimateMovedItems(List<MyReportHandlerNew> newModels) {
        // Fills target slots from the end back. Each model is moved from its current index to its
        // target only when they differ, and -1 from indexOf is skipped.
        for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
            final MyReportHandlerNew model = newModels.get(toPosition);
            final int fromPosition = data.indexOf(model);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveItem(fromPosition, toPosition);
            }
        }
    }


    public interface ClickListener {
        void ReportClicked(View view, int position);
        void AnswerSheetsClicked(View view, int position);
    }

    protected void generateSimilar(String testIds, String whichCustomCategory) {
        // Offline, no request is built. A no-network message is shown on the fragment's parent
        // view instead.
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {

            // A new builder is made for each request, so the field always holds the form of the
            // latest call for error reporting.
            formBuilder = new FormBody.Builder();
            formBuilder.add("testids", testIds);
            formBuilder.add("user_id", SharedPrefManager.getPrefVal(context, "user_id"));
            formBuilder.add("mode", "app");
            formBuilder.add("whichCategory", whichCustomCategory);

            // GEN_SIMILAR tags the call so that getWebResponse routes the reply to its matching
            // case, with this adapter as the listener.
            CallAddr callAddr = new CallAddr(context, CommonUtilities.getDomainTwoUrl(context) + "/CreaTest/gensetSimilarSoftware.php", formBuilder, CommonUtilities.SERVICE_TYPE.GEN_SIMILAR, this);
            CommonUtilities.showLoading(context, "Loading", callAddr, false);
            // The fragment's static parent view is hidden while loading. The GEN_SIMILAR case
            // shows it again once a reply arrives.
            TestHistoryFragment.parent.setVisibility(View.GONE);
            callAddr.execute();
        } else {
            CommonUtilities.noNetwork(TestHistoryFragment.parent);
        }

    }


    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE service_type) {
        switch (service_type) {
            case GEN_SIMILAR:
                // Loading is hidden and the parent shown before any parsing, so both happen
                // whether the reply succeeds, fails or throws.
                CommonUtilities.hideLoading();
                TestHistoryFragment.parent.setVisibility(View.VISIBLE);
                // The response must be non-null, because isEmpty() is called on it. An empty body
                // shows a snackbar instead of being parsed.
                if (response.isEmpty()) {
                    CommonUtilities.showSnack(TestHistoryFragment.parent, "Something went wrong. Please try later");
                } else {
                    try {
                        JSONObject reply = new JSONObject(response);
                        // A success above 0 continues. Handle 0, as in {"success":1,"handle":0},
                        // opens the link stored at tap time; any other handle starts TestInfo with
                        // the testid, lang and isMock from the reply.
                        if (reply.getInt("success") > 0) {
                            if (reply.getInt("handle") == 0) {
                                Intent i = new Intent(context, WebLink.class);
                                i.putExtra("link", link);
                                i.putExtra("header_text", test_name);
                                context.startActivity(i);
                            } else {
                                Intent i = new Intent(context, TestInfo.class);
                                i.putExtra("test_id", reply.getString("testid"));
                                CommonUtilities._Log(CommonUtilities.logs.e, "TestHistoryAdapter ", "Constants.TEST_ID " + reply.getString("testid"));
                                i.putExtra("btn", "Start");
                                i.putExtra("lang", reply.getInt("lang"));
                                i.putExtra("isMock", reply.getInt("isMock"));
                                context.startActivity(i);
                            }
                        } else {
                            // The msg field may hold HTML. Appending "" turns the parsed Spanned
                            // into a plain String, so the dialog shows text without markup.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                CommonUtilities.showDialog(context, "", Html.fromHtml(reply.getString("msg"), Html.FROM_HTML_MODE_LEGACY) + "", 1, View.VISIBLE);
                            } else {
                                CommonUtilities.showDialog(context, "", Html.fromHtml(reply.getString("msg")) + "", 1, View.VISIBLE);
                            }

                        }

                    } catch (JSONException e) {
                        // Only JSON parse failures are reported, along with the form and the raw
                        // response. Any other exception is just printed.
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(context, service_type, formBuilder, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }

    }

}
