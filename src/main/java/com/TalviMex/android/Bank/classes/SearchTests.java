/*
 * Shows a paged list of tests that match a search keyword, loaded from a web service, with a sort
 * dialog and a toolbar search box for entering a new keyword. onCreate reads the first keyword
 * from the intent and calls sortingCriteria, which clears the rows, cancels any pending request
 * and asks loadMoreData for page 1. loadMoreData posts the form through CallAddr with this
 * activity as listener, and getWebResponse parses the reply, appends rows to model and re-arms
 * paging. The scroll listener then requests currentPage + 1 until the server's current page equals
 * its total. The fields model, currentPage, totalPages, loading, filterType, order, keywords and
 * callAddr are shared by all of these steps.
 */
package com.TalviMex.android.Bank.classes;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.adapters.SearchTestAdapter;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.customviews.DividerItemDecoration;
import com.TalviMex.android.Bank.handlers.SearchResultDataSet;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles three kinds of events: clicks on the sort rows and on the no-network image, text from
 * the toolbar SearchView, and web service replies delivered to getWebResponse.
 */
public class SearchTests extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener, OnWebServiceResult {
    Toolbar header;
    TextView titleName;
    TextView no_item_text;
    ImageView no_network;
    /**
     * Search text sent as "keyword". It starts as the intent extra "key" and is replaced on each
     * non-blank submit.
     */
    String keywords;
    View footer_layout;
    /**
     * The request last started. It is kept so that a new sort order or keyword can cancel it with
     * cancel(true) before page 1 is requested again.
     */
    CallAddr callAddr;
    /**
     * The last form built by loadMoreData, kept so that a parse error report can include the exact
     * parameters sent.
     */
    FormBody.Builder parameters;
    String userId;
    /**
     * Category sent as "cid". It is filled from the "main_cat_id" preference when it has no value
     * yet.
     */
    String cat_id;
    RecyclerView search_list;
    SearchTestAdapter adapter;
    /**
     * Page count reported by the server. The scroll listener compares it with currentPage to
     * decide whether to ask for another page.
     */
    int totalPages;
    LinearLayoutManager mLayoutManager;
    /**
     * The sort dialog, rebuilt each time the sort menu item is chosen. The sort-row clicks dismiss
     * it, so those rows can only reach onClick after the dialog exists.
     */
    AlertDialog dialog;
    /**
     * Views inside the sort dialog. They are rebound to the new dialog's views on every opening,
     * so onClick always acts on the dialog that is showing.
     */
    TextView attempts_txt, name_txt, rate_txt, latest_txt;
    ImageView attempt_tick, name_tick, rate_tick, latest_tick;
    RelativeLayout attempt_layer, name_layer, rate_layer, latest_layer;
    RelativeLayout search_test_page;
    /**
     * Set only by sortingCriteria and always as a pair, for example "name" with "asc". They are
     * sent as "filter" and "list_order".
     */
    String order,filterType;
    ProgressBar search_progress;
    TextView no_search_item;
    /**
     * Assigned in onCreateOptionsMenu. onQueryTextSubmit and onBackPressed use it.
     */
    SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_tests);
        CommonUtilities.getClassName(this);
        header = findViewById(R.id.search_toolbar);
        setSupportActionBar(header);
        search_test_page = findViewById(R.id.search_test_page);
        search_list = findViewById(R.id.search_list);
        search_progress = findViewById(R.id.search_progress);
        no_search_item = findViewById(R.id.no_search_item);
        footer_layout = getLayoutInflater().inflate(R.layout.load_more_footer, null);
        // The activity needs an extras bundle carrying "key". Without extras, getExtras() returns
        // null and this line throws.
        keywords =getIntent().getExtras().getString("key");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Search");
        titleName = findViewById(R.id.titleName);
        titleName.setText("Search for : " + keywords);
        header.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        // The back arrow is tinted white with SRC_ATOP, which keeps the icon's shape and replaces
        // its colour.
        Drawable back = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        back.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(back);
        no_item_text = findViewById(R.id.no_item_text);
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        //---  default sorting criteria is by rating, order by desc
        sortingCriteria(0);
        // The layout manager is attached to the list only when a search response arrives, in
        // getWebResponse.
        mLayoutManager = new LinearLayoutManager(this);
        // Draws the list with a software layer instead of a hardware one.
        search_list.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Maps a sort position to a filter and order: 0 gives rating/desc, 1 attempts/desc, 2
     * latest/desc and 3 name/asc, and any other value falls back to rating/desc. The old rows are
     * cleared first so that the new order does not append to them. The pending request is
     * cancelled so that a late page in the old order cannot add rows, and then page 1 is loaded.
     */
    public void sortingCriteria(int position) {
        model.clear();
        switch (position) {
            case 0:
                filterType = "rating";
                order = "desc";
                break;
            case 1:
                filterType = "attempts";
                order = "desc";
                break;
            case 2:
                filterType = "latest";
                order = "desc";
                break;
            case 3:
                filterType = "name";
                order = "asc";
                break;
            default:
                filterType = "rating";
                order = "desc";
        }
        // Null only before the first request has been started.
        if (callAddr != null) {
            callAddr.cancel(true);
        }
        loadMoreData(1, filterType, order, keywords);
    }

    /**
     * Inflates the search menu and restyles the SearchView's inner views through their appcompat
     * ids. Returning true makes the menu visible.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_test_menus, menu);
        MenuItem item = menu.findItem(R.id.action_search);

        //---- for SearchView
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        // These ids belong to the appcompat SearchView layout. The styling depends on those
        // children being present.
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchEditText.setHintTextColor(Color.parseColor("#dddddd"));
        searchEditText.setHint("Search..");
        View searchEditPlate = searchView.findViewById(R.id.search_plate);
        searchEditPlate.setBackgroundResource(R.drawable.search_edittext);
        ImageView searchButton = searchView.findViewById(R.id.search_button);
        searchButton.setImageResource(R.drawable.searchicon);

        ImageView searchClose = searchView.findViewById(R.id.search_close_btn);
        searchClose.setImageResource(R.drawable.search_close_icon);

        ImageView searchImage = searchView.findViewById(R.id.search_mag_icon);
        searchImage.setImageResource(R.drawable.searchicon);
        // A very large maximum width lets the expanded field fill the toolbar instead of keeping
        // the widget's default width limit.
        searchView.setMaxWidth(10000);
        searchView.setOnQueryTextListener(this);
        // Returning false leaves the SearchView's own close behaviour in place.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return true;
    }

    /**
     * Handles three items: home restarts the dashboard, up acts like back, and sort opens the sort
     * dialog. It always returns false, including for items it handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.action_home:
                // CLEAR_TOP with NEW_TASK removes the activities above an existing dashboard
                // instead of stacking a new one on top of this screen.
                Intent intent = new Intent(SearchTests.this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_sortby:
                // The dialog view is inflated against the page root for its layout parameters but
                // is not attached to it (false). The dialog hosts it.
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                LayoutInflater inflater = LayoutInflater.from(SearchTests.this);
                final View view = inflater.inflate(R.layout.search_test_sorting, search_test_page, false);
                View titleBar = view.findViewById(R.id.title);
                TextView title_text = titleBar.findViewById(R.id.dialog_title_text);
                title_text.setText("SORT BY");
                CustomTextviews cross = titleBar.findViewById(R.id.cross_icon);
                CommonUtilities.setTypeface(this, cross, CommonUtilities.VIEW_TYPE.CUSTOMTEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
                name_layer = view.findViewById(R.id.name_layer);
                latest_layer = view.findViewById(R.id.latest_layer);
                rate_layer = view.findViewById(R.id.rate_layer);
                attempt_layer = view.findViewById(R.id.attempt_layer);
                name_txt = view.findViewById(R.id.name);
                attempts_txt = view.findViewById(R.id.attempts);
                rate_txt = view.findViewById(R.id.rating);
                latest_txt = view.findViewById(R.id.latest);
                name_tick = view.findViewById(R.id.name_tick);
                rate_tick = view.findViewById(R.id.rate_tick);
                latest_tick = view.findViewById(R.id.latest_tick);
                attempt_tick = view.findViewById(R.id.attempt_tick);
                name_layer.setOnClickListener(this);
                latest_layer.setOnClickListener(this);
                attempt_layer.setOnClickListener(this);
                rate_layer.setOnClickListener(this);

                cross.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Marks the sort currently in force with bold text and a tick. Any other
                // filterType value is shown as rating, matching the default in sortingCriteria.
                switch(filterType){
                    case "name":
                        name_txt.setTypeface(Typeface.DEFAULT_BOLD);
                        name_tick.setVisibility(View.VISIBLE);
                        break;
                    case "latest":
                        latest_txt.setTypeface(Typeface.DEFAULT_BOLD);
                        latest_tick.setVisibility(View.VISIBLE);
                        break;
                    case "attempts":
                        attempts_txt.setTypeface(Typeface.DEFAULT_BOLD);
                        attempt_tick.setVisibility(View.VISIBLE);
                        break;
                    case "rating":
                    default:
                        rate_txt.setTypeface(Typeface.DEFAULT_BOLD);
                        rate_tick.setVisibility(View.VISIBLE);
                        break;
                }
                builder.setView(view);
                dialog = builder.create();
                dialog.show();
                break;
        }
        return false;
    }

    /**
     * Each sort row bolds and ticks itself, clears the other ticks, resets the other labels to the
     * regular face, closes the dialog and calls sortingCriteria. The rows map to positions as
     * follows: rating 0, attempts 1, latest 2, name 3.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rate_layer:
                rate_txt.setTypeface(Typeface.DEFAULT_BOLD);
                rate_tick.setVisibility(View.VISIBLE);
                name_tick.setVisibility(View.GONE);
                latest_tick.setVisibility(View.GONE);
                attempt_tick.setVisibility(View.GONE);
                CommonUtilities.setTypeface(this, name_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                CommonUtilities.setTypeface(this, latest_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                CommonUtilities.setTypeface(this, attempts_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                dialog.dismiss();
                sortingCriteria(0);
                break;
            case R.id.attempt_layer:
                attempts_txt.setTypeface(Typeface.DEFAULT_BOLD);
                attempt_tick.setVisibility(View.VISIBLE);
                name_tick.setVisibility(View.GONE);
                latest_tick.setVisibility(View.GONE);
                rate_tick.setVisibility(View.GONE);
                CommonUtilities.setTypeface(this, name_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                CommonUtilities.setTypeface(this, latest_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                CommonUtilities.setTypeface(this, rate_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                dialog.dismiss();
                sortingCriteria(1);
                break;
            case R.id.latest_layer:
                latest_txt.setTypeface(Typeface.DEFAULT_BOLD);
                latest_tick.setVisibility(View.VISIBLE);
                name_tick.setVisibility(View.GONE);
                rate_tick.setVisibility(View.GONE);
                attempt_tick.setVisibility(View.GONE);
                CommonUtilities.setTypeface(this, name_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                CommonUtilities.setTypeface(this, rate_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                CommonUtilities.setTypeface(this, attempts_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                dialog.dismiss();
                sortingCriteria(2);
                break;
            case R.id.name_layer:
                name_txt.setTypeface(Typeface.DEFAULT_BOLD);
                name_tick.setVisibility(View.VISIBLE);
                rate_tick.setVisibility(View.GONE);
                latest_tick.setVisibility(View.GONE);
                attempt_tick.setVisibility(View.GONE);
                CommonUtilities.setTypeface(this, rate_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                CommonUtilities.setTypeface(this, latest_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                CommonUtilities.setTypeface(this, attempts_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
                dialog.dismiss();
                sortingCriteria(3);
                break;
            // Retry from the no-network image. That image is shown only when no rows are loaded,
            // so page 1 is requested again with the current sort and keyword.
            case R.id.no_network:
                loadMoreData(1, filterType, order, keywords);
                break;
        }
    }

    /**
     * Whitespace-only input shows a prompt and leaves the list as it is. Any other input collapses
     * the search box, retitles the page and restarts from page 1 with the trimmed text. Returning
     * true marks the submit as handled by this listener.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        keywords = query;
        if (keywords.trim().length() == 0) {
            CommonUtilities.showDialog(this, "", "Please write keyword to search.");
        } else {
            searchView.setQuery("", false);
            searchView.setIconified(true);
            titleName.setText("Search for : " + keywords.trim());
            model.clear();
            // A page still coming for the previous keyword is cancelled, as for a new sort order.
            if (callAddr != null) {
                callAddr.cancel(true);
            }
            loadMoreData(1, filterType, order, keywords.trim());
        }
        return true;
    }

    /**
     * Page number last reported by the server. It starts at 1 and drives both the next page
     * request and the scroll position after a response.
     */
    int currentPage=1;
    /**
     * All rows loaded so far for the current keyword and sort. It is cleared on a new sort or
     * keyword and appended to by each page's response.
     */
    ArrayList<SearchResultDataSet> model = new ArrayList<>();

    /**
     * Builds the form with user_id (left out when the preference is null or empty), filter,
     * list_order, keyword, cid and pg, where page 3 is sent as pg "3". When online it starts the
     * request and shows the loading state. When offline it either shows the no-network notice over
     * the existing rows or swaps the list for the no-network image.
     */
    public void loadMoreData(int pageNumber, String filterType, String order, String keywords) {
        userId = SharedPrefManager.getPrefVal(this, "user_id");
        parameters = new FormBody.Builder();
        if (userId != null && userId.length() > 0) {
            parameters.add("user_id", userId);
        }
        parameters.add("filter", filterType);
        parameters.add("list_order", order);
        parameters.add("keyword", keywords);
        if (cat_id == "" || cat_id == null) {
            cat_id = SharedPrefManager.getPrefVal(this, "main_cat_id");
        }
        parameters.add("cid", cat_id);
        parameters.add("pg", "" + pageNumber);

        try {
            // The online check runs before a request is created, so while offline no request is
            // started and callAddr keeps its previous value.
            if (NetworkStatus.getInstance(this).isOnline(this)) {
                callAddr = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/search_test", parameters, CommonUtilities.SERVICE_TYPE.SEARCH_TEST, this);
                callAddr.execute();
                CommonUtilities.showLoading(this, "Loading....", false);
                no_network.setVisibility(View.GONE);
                no_item_text.setVisibility(View.GONE);
                search_list.setVisibility(View.VISIBLE);
                // The "Search for" title is hidden once loading starts. None of the response paths
                // in this class shows it again.
                titleName.setVisibility(View.GONE);
            } else {
                if (model.size() > 0) {
                    CommonUtilities.noNetwork(search_test_page);
                    // The next scroll to the end asks for the page again.
                    loading = true;
                } else {
                    no_network.setVisibility(View.VISIBLE);
                    search_list.setVisibility(View.GONE);
                    titleName.setVisibility(View.GONE);
                    no_item_text.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the loading indicator first, then treats an empty reply as a failure with a generic
     * message. For SEARCH_TEST, success 0 shows the server's message in place of the list. Any
     * other value reads the page numbers, turns each entry of test_list into a row and redraws the
     * list.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        CommonUtilities.hideLoading();
        if (result.isEmpty()) {
            search_list.setVisibility(View.GONE);
            titleName.setVisibility(View.GONE);
            no_item_text.setVisibility(View.VISIBLE);
            no_item_text.setText("Something went wrong. Please try later");
        } else {
            switch (serviceType) {
                case SEARCH_TEST:
                    footer_layout.setVisibility(View.GONE);
                    search_progress.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.getInt("success") == 0) {
                            search_list.setVisibility(View.GONE);
                            titleName.setVisibility(View.GONE);
                            no_item_text.setVisibility(View.VISIBLE);
                            // Html.fromHtml turns the message markup into styled text, and
                            // concatenating it with "" keeps only its plain characters.
                            no_item_text.setText("" + Html.fromHtml(jsonObject.getString("message")));
                        } else {
                            // Both page numbers arrive as strings and are parsed, so a value that
                            // is not a number ends in the generic catch below.
                            currentPage = Integer.parseInt(jsonObject.getString("current_page"));
                            totalPages = Integer.parseInt(jsonObject.getString("totalPages"));
                            JSONArray jsonArray = jsonObject.getJSONArray("test_list");
                            search_list.setVisibility(View.VISIBLE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                SearchResultDataSet dataSet = new SearchResultDataSet();
                                JSONObject json = jsonArray.getJSONObject(i);
                                dataSet.setRating(json.getString("rating"));
                                dataSet.setTestName(json.getString("testName"));
                                dataSet.setTestId(json.getString("testId"));
                                dataSet.setTotalComments(json.getString("comments"));
                                // The question count gets a suffix, so "25" becomes "25 ques".
                                dataSet.setTotalQues(json.getString("totalQues") + " " + "ques");
                                // totalTime is taken as seconds and turned into milliseconds
                                // before formatting. For example, "1800" becomes 1800000.
                                dataSet.setTotalTime(CommonUtilities.timeCalculate(Long.parseLong(json.getString("totalTime")) * 1000));
                                dataSet.setTotalAttempts(json.getString("totalAttempts"));
                                dataSet.setIsAttempt(json.getInt("is_attempt"));
                                dataSet.setTtaken(json.getString("ttaken"));
                                dataSet.setHandle(json.getInt("handle"));
                                dataSet.setLock_type(json.getString("lock_type"));
                                dataSet.setTestDate(json.getString("date"));
                                dataSet.setPlayAsChallenge(json.getInt("play_as_challange"));
                                dataSet.setSectionCount(json.getInt("section_cnt"));
                                // "lang" and "isMock" are optional and default to 0 when absent,
                                // whereas the other keys read with get* throw if missing.
                                dataSet.setLanguage(json.has("lang") ? json.getInt("lang") : 0);
                                dataSet.setIsMock(json.has("isMock") ? json.getInt("isMock") : 0);
                                CommonUtilities._Log(CommonUtilities.logs.e, "Search Tests", "lang=" + dataSet.getLanguage());
                                if (json.has("challenge_id")) {
                                    dataSet.setChallengeId(json.getString("challenge_id"));
                                }
                                // Entries with a non-zero play_as_challange are parsed but not
                                // added, so a page can add fewer rows than the server sent.
                                if (json.getInt("play_as_challange") == 0) {
                                    model.add(dataSet);
                                }
                            }

                            // A new adapter is made over the shared model list on each response,
                            // so the list shows every row loaded so far across all pages.
                            adapter = new SearchTestAdapter(this, model);
                            search_list.setAdapter(adapter);
                            search_list.addItemDecoration(new DividerItemDecoration(ContextCompat.getDrawable(this, R.drawable.line), false, false));
                            search_list.setLayoutManager(mLayoutManager);
                            search_list.addOnScrollListener(mScrollListener);
                            search_list.setVisibility(View.VISIBLE);
                            // Re-arms the scroll listener so that reaching the end of the list can
                            // request the following page.
                            loading = true;
                            // Scrolls to row (currentPage − 1) × 20, taking 20 rows per page. Page
                            // 1 goes to row 0 and page 3 to row 40.
                            search_list.scrollToPosition(currentPage * 20 - 20);
                            no_search_item.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, serviceType, parameters, result, e);
                    }catch (Exception e){
                        e.printStackTrace();
                        search_list.setVisibility(View.GONE);
                        titleName.setVisibility(View.GONE);
                        no_item_text.setVisibility(View.VISIBLE);
                        no_item_text.setText("Something went wrong. Please try later");
                    }
                    break;
            }
        }
    }

    /**
     * Acts only on downward scrolls. When the first visible position plus the number of visible
     * rows reaches the item count, the last row is on screen: with 20 items, 6 visible and the
     * first at 14, 6 + 14 ≥ 20 triggers. Clearing loading blocks repeat requests until a response
     * or the offline path sets it true again.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dX, int dY) {
            // Check for scroll down
            if (dY > 0) {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisibleItems = mLayoutManager.findFirstVisibleItemPosition();
                if (loading) {
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        loading = false;
                        // Stops paging once the server's current page equals its total. The
                        // next page number is sent, and the response then sets currentPage to
                        // the page the server reports.
                        if (currentPage != totalPages) {
                            loadMoreData(currentPage + 1, filterType, order, keywords);
                        }
                    }
                }
            }

        }
    };

    /**
     * Counts taken from the layout manager on the last downward scroll. They are only read inside
     * the listener.
     */
    int visibleItemCount = 0;
    int totalItemCount = 0;
    int pastVisibleItems = 0;
    /**
     * Gate for the next page request. The listener clears it when it fires, and getWebResponse or
     * the offline branch of loadMoreData set it again.
     */
    boolean loading = true;

    /**
     * The first back press collapses an expanded search box and clears its text. A back press
     * while the box is collapsed leaves the screen with the slide transition.
     */
    @Override
    public void onBackPressed() {
        if (!searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.clearFocus();
            searchView.setIconified(true);
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    /**
     * Typing does not filter or search anything. Only a submit starts a new search.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return true;
    }
}
