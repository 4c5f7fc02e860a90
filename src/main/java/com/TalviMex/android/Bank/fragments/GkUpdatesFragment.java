/*
 * Shows one day's posts grouped under category headers, fetched from a remote PHP endpoint, and
 * lets the user move between days with back and next arrows or a date picker. onCreateView wires
 * the views and calls sendRequest, which calls loadData. loadData records the date in datedata,
 * sets the arrow states and the shown date, and runs a CallAddr request with this fragment as
 * listener. getWebResponse turns the reply into the flat arrgkhandler list of headers, each
 * followed by its posts; on the first empty answer it instead retries once for yesterday.
 * selected_date, datedata, first_cal and params are shared between these steps, and ItemClicked
 * indexes the same list the adapter shows.
 */
package com.TalviMex.android.Bank.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.adapters.GkUpdateAdapter;
import com.TalviMex.android.Bank.classes.GkDailyPost;
import com.TalviMex.android.Bank.classes.GkUpdatesDatewise;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.handlers.GKUpdateCategoryHeader;
import com.TalviMex.android.Bank.handlers.GkUpdatesHandler;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;
import com.github.clans.fab.FloatingActionButton;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the arrows, date labels, offline image and floating button, as
 * the network result callback, and as the adapter's item listener, so all three paths meet in the
 * shared fields below.
 */
public class GkUpdatesFragment extends Fragment implements View.OnClickListener, OnWebServiceResult, GkUpdateAdapter.ClickListener {
    /**
     * Day the arrows step from, in yyyy-MM-dd. It stays null until the yesterday retry, a picker
     * choice or an arrow step sets it.
     */
    String selected_date;

    TextView date_txt, no_item_text;
    RecyclerView gk_list;
    RelativeLayout exam_alert_footer;
    FloatingActionButton fab;
    LinearLayout parent;
    TextView current_date;
    ImageView no_network;
    ImageButton next, back;
    CustomTextviews no_item;
    DatePicker dPicker;
    Calendar calendar;
    GkUpdateAdapter adapter;

    AlertDialog dialog;
    /**
     * Flat list shown by the adapter, in which each header entry is followed by that category's
     * posts, so adapter positions index this list directly. It outlives the view, which lets
     * sendRequest skip reloading.
     */
    List<GkUpdatesHandler> arrgkhandler = new ArrayList<GkUpdatesHandler>();
    CallAddr service_gkupdate;

    /**
     * params holds the last day-wise or weekly request body and is also sent with error reports;
     * param is used only by getAllPost.
     */
    FormBody.Builder param, params;
    /**
     * Date of the last requested day, reused by sendRequest when the view is made again over a
     * kept list.
     */
    String datedata;

    View list;

    long lastClickTime = 0;
    /**
     * Milliseconds, compared against SystemClock.elapsedRealtime: a second tap 800 ms after the
     * first is ignored, and one 1200 ms after goes through.
     */
    final long MIN_CLICK_INTERVAL_TIME = 1000;
    /**
     * True until a reply for a requested day is handled; while it is true, an empty reply triggers
     * the one-time fallback to yesterday.
     */
    Boolean first_cal = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonUtilities.getClassNameFragment(this);

        View view = inflater.inflate(R.layout.gk_updates_fragment, container, false);

        calendar = Calendar.getInstance();
        parent = view.findViewById(R.id.parent);
        fab = view.findViewById(R.id.fab_gk_updates);
        fab.setOnClickListener(this);
        fab.setVisibility(View.GONE);
        date_txt = view.findViewById(R.id.date_txt);
        date_txt.setOnClickListener(this);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
        String currentDateandTime = sdf.format(new Date());
        // Today's date shows here until a reply with posts replaces it with a post date from the
        // server.
        date_txt.setText("Date : " + currentDateandTime);
        list = view.findViewById(R.id.gk_list);
        no_network = view.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        next = view.findViewById(R.id.next_date);
        back = view.findViewById(R.id.prev_date);
        current_date = view.findViewById(R.id.current_date);
        CommonUtilities.setTypeface(getActivity(), current_date, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        // Adding zero days leaves the calendar at the current time, which is where the arrow steps
        // start when selected_date cannot be parsed.
        calendar.add(Calendar.DATE, 0);
        exam_alert_footer = view.findViewById(R.id.exam_alert_footer);
        exam_alert_footer.setVisibility(View.GONE);
        no_item_text = view.findViewById(R.id.no_item_text_new);
        CommonUtilities.hideLoading();
        // The list and its own empty-text view sit inside the included list layout, so they are
        // looked up from list rather than from the root view.
        gk_list = list.findViewById(R.id.common_list);

        no_item = list.findViewById(R.id.no_item_text);
        no_item.setVisibility(View.GONE);
        next.setOnClickListener(this);
        back.setOnClickListener(this);
        current_date.setOnClickListener(this);
        first_cal = true;
        // Null means there is no refresh icon to make visible.
        sendRequest(null);//api fetch


        return view;
    }

    public void sendRequest(ImageView iVRefresh) {
        // Returns early once the fragment is detached, since every later step needs the activity.
        if (getActivity() == null) {
            return;
        }
        CommonUtilities.hideKeyboard(getActivity());
        if (iVRefresh != null) {
            iVRefresh.setVisibility(View.VISIBLE);
        }
        // Only loads when nothing is shown yet, so returning to the fragment keeps the current
        // list. first_cal is reset so the fallback to yesterday applies again. A view made again
        // for a kept list loads the day that list showed.
        if (arrgkhandler.size() == 0) {
            first_cal = true;
            // Today in the yyyy-MM-dd form that loadData and the server request use.
            String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            loadData(date);
        } else if (gk_list.getAdapter() == null) {
            loadData(datedata);
        }
    }

    /**
     * Requests the weekly list for the category saved under main_cat_id and is reached by tapping
     * the offline image. Unlike loadData it leaves datedata and the arrows alone, and it tags the
     * request GK_UPDATES, the only type getWebResponse parses.
     */
    public void getGkUpdates() {

        params = new FormBody.Builder();
        params.add("action", "week");
        params.add("category_id", SharedPrefManager.getPrefVal(getActivity(), "main_cat_id"));


        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            String url = CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/utils/gk-updates.php";
            service_gkupdate = new CallAddr(getActivity(), url, params, CommonUtilities.SERVICE_TYPE.GK_UPDATES, this);

            CommonUtilities.showLoading(getContext(), getString(R.string.loading), false);
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            service_gkupdate.execute();
        } else {
            CommonUtilities.hideLoading();
            // With items already shown, only the no-network notice on parent is used, so the old
            // list stays; otherwise the full-screen offline image replaces the content.
            if (arrgkhandler.size() > 0) {
                CommonUtilities.noNetwork(parent);
            } else {
                parent.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
                no_item_text.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Entry point for showing a day: stores the date in datedata, sets the arrows, shows the date,
     * then requests that day's posts. The date must be yyyy-MM-dd, or the label parse fails and
     * only a stack trace is printed.
     */
    private void loadData(String date) {
        params = new FormBody.Builder();
        params.add("action", "dateWise");
        params.add("date", date);
        datedata = date;
        String firstdate = "2014-10-25";
        // Back is disabled on the fixed first date and next on today; any other day enables both.
        // Both checks go through CommonUtilities.convertDate, so the string must be in a form it
        // accepts.
        if (CommonUtilities.convertDate(date) == CommonUtilities.convertDate(firstdate)) {
            back.setEnabled(false);
            next.setEnabled(true);
            back.setImageResource(R.drawable.gk_left_disabled);
            next.setImageResource(R.drawable.gk_right);
        } else if (CommonUtilities.convertDate(date) == CommonUtilities.convertDate(CommonUtilities.getCurrentDate())) {
            back.setEnabled(true);
            next.setEnabled(false);
            back.setImageResource(R.drawable.gk_left);
            next.setImageResource(R.drawable.gk_right_disabled);
        } else {
            next.setEnabled(true);
            back.setEnabled(true);
            next.setImageResource(R.drawable.gk_right);
            back.setImageResource(R.drawable.gk_left);
        }

        try {
            // Reformats the day for the label as a three-letter month, a two-digit day and the
            // year.
            Date ds = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
            String d = format.format(ds);
            current_date.setText(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            String url = CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/utils/gk-updates.php";
            service_gkupdate = new CallAddr(getActivity(), url, params, CommonUtilities.SERVICE_TYPE.GK_UPDATES, this);

            // The content is hidden while loading and made visible again at the start of
            // getWebResponse.
            CommonUtilities.showLoading(getContext(), "Please wait...", service_gkupdate, false);
            parent.setVisibility(View.GONE);
            service_gkupdate.execute();
        } else {
            CommonUtilities.hideLoading();
            // Offline, the current content stays and only the no-network notice is shown, although
            // datedata and the arrows have already moved to the new date.
            CommonUtilities.noNetwork(parent);
        }
    }

    /**
     * Gives yesterday in the same yyyy-MM-dd form that loadData takes. Calendar.add rolls across
     * month and year ends, so on the first of a month it gives the last day of the previous month.
     */
    private String getYesterdayDateString() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -1);
        return dateFormat.format(cal.getTime());
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.prev_date:
                CommonUtilities._Log(CommonUtilities.logs.e, "GKUF", "prev_date");

                // Steps the selected date back one day and reloads it.
                showPreviousDay();
                break;

            case R.id.next_date:
                // Steps selected_date forward one day. If it is null or cannot be parsed, the
                // exception is swallowed and calendar keeps its last time, so the step starts from
                // there.
                String date = selected_date;
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    calendar.setTime(sdf.parse(date));
                } catch (Exception e) {

                }
                // Adding to DAY_OF_MONTH rolls into the next month, so the last day of a month
                // steps to the first of the next.
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                date = sdf.format(calendar.getTime());
                selected_date = date;
                try {
                    Date ds = new SimpleDateFormat("yyyy-MM-dd").parse(date);
                    SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
                    String d = format.format(ds);
                    // Only current_date is updated here; date_txt keeps whatever the last reply or
                    // picker set.
                    current_date.setText(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                loadData(date);
                break;

            case R.id.no_network:
                // Tapping the offline image retries with the weekly request, not with the last
                // requested day.
                getGkUpdates();
                break;

            case R.id.fab_gk_updates:
                showDatePicker();
                break;

            case R.id.date_txt:
                CommonUtilities._Log(CommonUtilities.logs.e, "GKUF", "date_txt");
                long now = SystemClock.elapsedRealtime();
                // ignore repeated taps within the click interval
                if (now - lastClickTime > MIN_CLICK_INTERVAL_TIME) {
                    lastClickTime = now;
                    showDatePicker();

                }
                break;
            case R.id.current_date:
                CommonUtilities._Log(CommonUtilities.logs.e, "GKUF", "current_date");
                // Unlike date_txt, this label opens the picker without the tap-interval check.
                showDatePicker();
                break;

        }
    }

    /**
     * Works like the next-day branch but steps back one day. It also sets date_txt to the new day
     * and prints the stack trace when selected_date cannot be parsed.
     */
    private void showPreviousDay() {
        String date = selected_date;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        try {
            calendar.setTime(sdf.parse(date));
        } catch (Exception e) {
            e.printStackTrace();
        }
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        date = sdf.format(calendar.getTime());
        selected_date = date;
        try {
            Date ds = new SimpleDateFormat("yyyy-MM-dd").parse(date);
            SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
            String d = format.format(ds);
            current_date.setText(d);
            date_txt.setText(d);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        loadData(date);
    }


    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        // Ends the loading state and shows the content first; each branch below then chooses
        // between the list and no_item_text.
        CommonUtilities.hideLoading();
        parent.setVisibility(View.VISIBLE);

        String TAG = "GKUpdatesFragment";

        // An empty result hides a list that has items and shows a generic error in its place.
        if (result.isEmpty()) {
            if (arrgkhandler.size() > 0) {
                gk_list.setVisibility(View.GONE);
            }
            parent.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
            no_item_text.setVisibility(View.VISIBLE);

        } else {
            switch (service_type) {
                case GK_UPDATES:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // The list is cleared before success is checked, so every parsed reply
                        // replaces the previous day's items.
                        arrgkhandler.clear();

                        // An empty first load for today is retried once for yesterday, which the
                        // arrows then step from. first_cal is cleared once a day is answered, with
                        // posts or without, so a later empty day shows the server message instead
                        // of stepping back.
                        if (jsonObject.getInt("success") == 0) {
                            if (first_cal) {
                                first_cal = false;
                                selected_date = getYesterdayDateString();
                                loadData(selected_date);
                                // break leaves the switch, so nothing else is shown. The loading
                                // indicator started by the new loadData stays up until that reply
                                // arrives.
                                break;
                            } else {
                                CommonUtilities._Log(CommonUtilities.logs.e, TAG, "inside else");
                                parent.setVisibility(View.VISIBLE);
                                CommonUtilities.hideLoading();
                                no_item_text.setVisibility(View.VISIBLE);
                                // The server message may contain HTML; it is rendered and then
                                // joined to a plain string, which drops any styling.
                                no_item_text.setText("" + Html.fromHtml(jsonObject.getString("message")));
                                arrgkhandler.clear();
                                // Tells an existing adapter that the rows it shows were cleared.
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                CommonUtilities._Log(CommonUtilities.logs.e, TAG, "outside else");
                            }
                        } else {
                            first_cal = false;
                            parent.setVisibility(View.VISIBLE);
                            CommonUtilities.hideLoading();
                            date_txt.setVisibility(View.VISIBLE);
                            arrgkhandler.clear();
                            JSONArray jsonArrayone = jsonObject.getJSONArray("gk_updates");
                            for (int i = 0; i < jsonArrayone.length(); i++) {
                                JSONObject objectone = jsonArrayone.getJSONObject(i);
                                // Each category first adds a header entry. It then adds one entry
                                // per post, which carries the category title as its header name,
                                // and ItemClicked later passes that name on as the title.
                                GKUpdateCategoryHeader grphandler = new GKUpdateCategoryHeader();
                                grphandler.setId(objectone.getString("id"));
                                grphandler.setTitle(objectone.getString("title"));
                                GkUpdatesHandler labeldata = new GkUpdatesHandler();
                                labeldata.setHeaderDataObject(grphandler);
                                arrgkhandler.add(labeldata);
                                Log.e("Categories ", "id " + grphandler.getId() + " categiry " + grphandler.getTitle());

                                JSONArray jsonelementdata = objectone.getJSONArray("gk_updates");
                                for (int j = 0; j < jsonelementdata.length(); j++) {
                                    JSONObject childobject = jsonelementdata.getJSONObject(j);
                                    GkUpdatesHandler childdata = new GkUpdatesHandler();
                                    childdata.setHeadername(objectone.getString("title"));
                                    childdata.setId(childobject.getString("id"));
                                    childdata.setLogo(childobject.getString("logo"));
                                    childdata.setTitle(childobject.getString("title"));
                                    childdata.setDate(childobject.getString("date"));
                                    // The first post of each category sets date_txt, so with
                                    // several categories the label ends with the date of the first
                                    // post in the last one.
                                    if (j == 0) {
                                        date_txt.setText("Date : " + childobject.getString("date"));
                                    }
                                    arrgkhandler.add(childdata);
                                }
                            }
                            // A fresh adapter is attached for each reply. Its presence is also
                            // what sendRequest checks to tell a rebuilt view from a kept one.
                            adapter = new GkUpdateAdapter(getActivity(), arrgkhandler, 1);
                            adapter.setClickListener(this);
                            gk_list.setAdapter(adapter);
                            gk_list.setVisibility(View.VISIBLE);
                            no_item_text.setVisibility(View.GONE);
                            gk_list.setLayoutManager(new LinearLayoutManager(getActivity()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON is reported together with the current params and the raw
                        // result, so the report carries the last day-wise or weekly request body.
                        CommonUtilities.sendErrorReport(getActivity(), service_type, params, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any other failure hides the content and shows the generic error text.
                        parent.setVisibility(View.GONE);
                        no_item_text.setText("Something went wrong. Please try later");
                        no_item_text.setVisibility(View.VISIBLE);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds a new picker dialog on each call. Where the SDK check allows, the picker is limited
     * to the fixed first date through today.
     */
    public void showDatePicker() {
        dPicker = new DatePicker(getActivity());
        dialog = new AlertDialog.Builder(getActivity()).create();

        dialog.setTitle("Select Date");
        dialog.setView(dPicker);
        if (CommonUtilities.currentSDK() >= Build.VERSION_CODES.HONEYCOMB) {
            dPicker.setCalendarViewShown(false);
            dPicker.setMinDate(CommonUtilities.convertDate("2014-10-25"));
            dPicker.setMaxDate(CommonUtilities.getCurrDate());
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // getMonth is zero-based and single digits are padded, so month index 2 becomes 3
                // and then 03, and day 5 becomes 05.
                String month = (dPicker.getMonth() + 1) + "";
                if (month.length() != 2) {
                    month = "0" + month;
                }
                String day = dPicker.getDayOfMonth() + "";
                if (day.length() != 2) {
                    day = "0" + day;
                }
                String date = dPicker.getYear() + "-" + month + "-" + day;
                dialog.dismiss();
                // Extra check against a future date, which matters where the min and max limits
                // were not applied.
                if (CommonUtilities.convertDate(date) > CommonUtilities.getCurrDate()) {
                    CommonUtilities.showDialog(getActivity(), "", "Please select a date less than or equal to " + CommonUtilities.getCurrDate());
                } else {
                    // Setting selected_date makes the arrows step from the chosen day; date_txt
                    // gets the label here and loadData sets current_date.
                    selected_date = date;
                    try {
                        Date ds = new SimpleDateFormat("yyyy-MM-dd").parse(date);
                        SimpleDateFormat format = new SimpleDateFormat("MMM dd, yyyy");
                        String d = format.format(ds);
                        date_txt.setText(d);
                    } catch (Exception e) {

                    }
                    loadData(date);
                }
            }
        });

        dialog.show();
    }

    @Override
    public void ItemClicked(View view, int position, int from) {
        if (from == 1) {//for sub category header
            String headerid = arrgkhandler.get(position).getHeaderDataObject().getId();
            Intent detailsIntent = new Intent(getActivity(), GkUpdatesDatewise.class);
            detailsIntent.putExtra("function", 2);
            // Opens the category view for that header, passing function 2 and the header id.
            detailsIntent.putExtra("headid", arrgkhandler.get(position).getHeaderDataObject().getId());
            Log.e("Head ID", headerid + " Possition " + position);
            startActivity(detailsIntent);
        } else if (from == 2) {//for daily post
            Intent detailsIntent = new Intent(getActivity(), GkDailyPost.class);
            // Passes the post id, its date and its category title to the post screen.
            detailsIntent.putExtra("postId", arrgkhandler.get(position).getId());
            detailsIntent.putExtra("date", arrgkhandler.get(position).getDate());
            detailsIntent.putExtra("title", arrgkhandler.get(position).getHeadername());
            startActivity(detailsIntent);
        }
    }

    /**
     * Requests one post by id through the same endpoint and listener, tagged GK_UPDATES like the
     * other requests. It builds param rather than params, so a later error report carries the body
     * of an earlier request.
     */
    public void getAllPost(String id) {
        if (NetworkStatus.getInstance(getContext()).isConnectedToInternet()) {
            String url = CommonUtilities.getDomainTwoUrl(getContext()) + "/app/utils/gk-updates.php";
            param = new FormBody.Builder();
            param.add("action", "singlePost");
            param.add("postId", id);
            CommonUtilities.showLoading(getContext(), getString(R.string.loading), false);
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            service_gkupdate = new CallAddr(getContext(), url, param, CommonUtilities.SERVICE_TYPE.GK_UPDATES, this);
            service_gkupdate.execute();
        } else {
            // Offline, this always shows the full-screen offline image, whereas getGkUpdates keeps
            // a list that is already shown.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
            no_item_text.setVisibility(View.GONE);
        }
    }
}
