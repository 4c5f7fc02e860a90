/*
 * Shows the signed-in user's test history as a paged list plus a line chart of accuracy, with a
 * live name search and a category/date filter dialog. getReports posts the filter values and page
 * number through CallAddr, and every reply comes back into getWebResponse, which branches on the
 * service type. A TEST_HISTORY reply fills the model list and the adapter, and adds rows to the
 * chart string that loadHtml wraps in a Google Charts page for the WebView. An OPEN_TESTS reply
 * fills the course arrays and builds the filter dialog, whose Apply button restarts the history at
 * page 1 with the chosen dates. The flags loading and loadmore, together with current_page and
 * total_page, decide when scrolling may ask for the next page.
 */
package com.TalviMex.android.Bank.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.adapters.TestHistoryAdapter;
import com.TalviMex.android.Bank.handlers.MyReportHandlerNew;
import com.TalviMex.android.Bank.handlers.SaveHistory;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestHistoryFragment extends Fragment implements View.OnClickListener,
        OnWebServiceResult, TestHistoryAdapter.ClickListener, SearchView.OnQueryTextListener, AdapterView.OnItemSelectedListener {

    Button apply, cancel;
    AlertDialog.Builder builder;
    DatePicker dPicker;
    android.app.AlertDialog dialog;
    android.app.AlertDialog filterDialog;
    Spinner sub_category;
    TextView from_date_txt, to_date_txt;
    String[] course_id, course_name, course_detail;
    String[] course_sub_id, course_sub_name;
    RecyclerView test_history;
    TestHistoryAdapter adapter;
    FormBody.Builder body;
    CallAddr callAddr;
    SearchView searchView;
    ProgressBar progress_web;
    WebView testhistory_chart;
    MatrixCursor c;
    /**
     * Static, so these views are the ones from whichever instance ran onViewCreated last; other
     * code can reach them without a fragment reference.
     */
    public static ImageView image, no_network;
    private TextView no_item, no_history_txt;

    private SimpleCursorAdapter mSearchAdapter;

    ArrayList<MyReportHandlerNew> model;
    ArrayList<MyReportHandlerNew> model_filter;

    /**
     * Static list of saved history entries, shared across instances of this class.
     */
    public static ArrayList<SaveHistory> arr_savehistory;

    TextView noItem;
    View rootView;
    Toolbar toolbar;
    /**
     * Scroll metrics refreshed on each downward scroll; they decide whether the last row is on
     * screen.
     */
    int visibleItemCount=0, totalItemCount=0, pastVisiblesItems=0;
    /**
     * Gate for scroll paging: the scroll listener sets it false when it fires, and only a parsed
     * TEST_HISTORY page sets it true again, so one fling cannot queue several page loads.
     */
    boolean loading=true;
    /**
     * Suggestion request flag, paired with the search suggestion adapter field above.
     */
    boolean getSuggestionsRequestSent = false;

    LinearLayoutManager mLayoutManager;
    /**
     * graphData collects chart rows across all loaded pages, while data holds only the rows of the
     * reply being parsed.
     */
    String category, data = "", graphData = "";
    float value;
    int totalPages = 1, totalrecordcouter = 0, testCount = 0, selected_cat_pos = 0;
    public static LinearLayout parent;
    /**
     * The sub-category id starts empty, so requests made before the filter spinner is used send an
     * empty sub_cat_id; the two dates stay empty until picked in the date dialog.
     */
    String selected_cat_id, selected_sub_cat_id = "", to_date = "", from_date = "";
    public static String[] username;
    public static String[] password;
    String userId;
    public static Activity THActivity;

    /**
     * Sent as test_type in every history request; it is 0 throughout this code.
     */
    int test_type=0;


    /**
     * Page number sent with the next history request; after each reply it is overwritten with the
     * page the server reports.
     */
    private int current_page = 0;
    /**
     * True while a history request is in flight; getReports returns early while it is set and
     * getWebResponse clears it.
     */
    private boolean loadmore;
    /**
     * Page count reported by the last history reply; scroll paging stops once current_page reaches
     * it.
     */
    private int total_page;
    private ProgressBar page_loader;
    /**
     * Logo supplied through sendRequest; it is hidden while the search box is open and shown again
     * when it closes.
     */
    private ImageView top_edge_logo;
    private String ttaken_id = "", test_id = "", myUrl = "";
    private boolean isFilterApplied = false;
    private String fileName;
    /**
     * Raw OPEN_TESTS reply from the last successful category fetch; when it is not empty, the
     * filter menu item reuses it instead of calling the network again.
     */
    private String filterResult = "";
    private String path;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; view lookups wait for onViewCreated, when the view tree
        // exists.
        rootView = inflater.inflate(R.layout.test_history, container, false);
        // Without this call the fragment would never get onCreateOptionsMenu, and the search and
        // filter items would not appear.
        setHasOptionsMenu(true);
        return rootView;
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        parent = view.findViewById(R.id.test_history_page);

        // Category id saved in shared preferences under "main_cat_id"; every history request and
        // the category fetch are scoped to it.
        selected_cat_id = SharedPrefManager.getPrefVal(getContext(), "main_cat_id");
        progress_web = view.findViewById(R.id.progress_web_testhistory);
        page_loader = view.findViewById(R.id.page_loader);
        // The page loader starts hidden; loading feedback comes from CommonUtilities.showLoading
        // instead.
        page_loader.setVisibility(View.GONE);

        model = new ArrayList<>();
        model_filter = new ArrayList<>();
        no_history_txt = view.findViewById(R.id.no_history_txt);
        no_item = view.findViewById(R.id.no_item);
        no_network = view.findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        test_history = view.findViewById(R.id.test_history);
        testhistory_chart = view.findViewById(R.id.testhistory_chart);
        // The chart page is drawn by scripts in the HTML from loadHtml, so it renders nothing
        // unless JavaScript is on.
        testhistory_chart.getSettings().setJavaScriptEnabled(true);
        // Cleared so that an old chart page is not reused from cache.
        testhistory_chart.clearCache(true);
        testhistory_chart.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                CommonUtilities._Log(CommonUtilities.logs.e, "web error", description + "--");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CommonUtilities._Log(CommonUtilities.logs.e, "web onPageFinished", url + "--");
                // The spinner over the chart is shown when a history page is parsed and hidden
                // here once the WebView has finished loading the new chart page.
                progress_web.setVisibility(View.GONE);
            }
        });
        adapter = new TestHistoryAdapter(getActivity());
        test_history.setAdapter(adapter);
        mLayoutManager = new LinearLayoutManager(getActivity());
        test_history.setLayoutManager(mLayoutManager);
        // Row taps reach ReportClicked and AnswerSheetsClicked below.
        adapter.setClickListener(this);
        test_history.addOnScrollListener(mScrollListener);
    }

    /**
     * Loads the next page when the user scrolls down to the end of the list. Example with 10 rows
     * loaded, 4 visible and the first visible at position 6: 4 + 6 >= 10, so with loading true and
     * a connection, current_page goes from 1 to 2 and getReports runs. Scrolling up (dy <= 0)
     * never triggers a load.
     */
    RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if (dy > 0) //check for scroll down
            {
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                if (loading) {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        if(NetworkStatus.getInstance(getActivity()).isConnectedToInternet()){
                            // Cleared before the page check, so scrolling at the end when
                            // current_page already equals total_page also turns paging off until
                            // another page is parsed.
                            loading = false;
                            if(current_page < total_page){
                                current_page = current_page+1;
                                getReports(selected_cat_id, test_type,"","");
                            }
                        }
                    }
                }
            }
        }
    };
    /**
     * Handles taps on the no-network image and on the filter dialog's controls, since this
     * fragment is set as their click listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.no_network:{
                // Retry from the no-network image reloads with the current page number and no date
                // range.
                getReports(selected_cat_id, test_type,"","");
                break;
            }
            case R.id.from_date:{
                showDatePicker(false);
                break;
            }
            case R.id.to_date:{
                showDatePicker(true);
                break;
            }
            case R.id.apply:{
                CommonUtilities._Log(CommonUtilities.logs.e,"dates","from= " + from_date + " to= " + to_date);
                // Dates must be chosen as a pair: exactly one set stops here with a toast, while
                // both empty or both set go on.
                if(!from_date.equals("") && to_date.equals("")){
                    CommonUtilities.showToast(getContext(), "Please select End date");
                    return;
                }
                if(from_date.equals("") && !to_date.equals("")){
                    CommonUtilities.showToast(getContext(), "Please select Start date");
                    return;
                }

                CommonUtilities._Log(CommonUtilities.logs.e,"from_date","l= " + from_date.length());
                Date startDate= null, endDate = null;
                // When the dates are empty the first parse throws and both Date values stay null,
                // so the order check below is skipped and the request goes out with no date range.
                try {
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyy-MM-dd", Locale.ENGLISH);
                    startDate = format.parse(from_date);
                    endDate = format.parse(to_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if(startDate != null && endDate != null) {
                    // Both dates are yyyy-MM-dd text from the date picker; a start after the end
                    // is refused and the dialog stays open for correction.
                    if(startDate.compareTo(endDate) > 0){
                        CommonUtilities.showToast(getContext(), "Can't select End date less than Start date.");
                        return;
                    }
                }

                if(filterDialog!=null && filterDialog.isShowing()){
                    filterDialog.dismiss();
                }

                isFilterApplied = true;

                // A new filter always starts again at page 1, so the reply clears the old rows and
                // the chart data.
                current_page = 1;
                getReports(selected_cat_id,test_type, from_date, to_date);


                break;
            }
            case R.id.cancel:{
                if(filterDialog!=null && filterDialog.isShowing()){
                    filterDialog.dismiss();
                }
                break;
            }
        }
    }

    /**
     * Posts one history request; the result arrives in getWebResponse as TEST_HISTORY. The form
     * carries the category, the sub-category picked in the filter, the dates given here, the user
     * id from shared preferences and current_page. While a request is in flight, loadmore makes
     * later calls return without sending anything. Offline, nothing is sent: with no rows loaded,
     * the no-network image is shown and a tap on it retries; with rows loaded, the list stays and
     * a snackbar reports the state.
     */
    private void getReports(String selected_cat_id, int test_type, String fromDate, String toDate) {

        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            body = new FormBody.Builder()
                    .add("type","2")
                    .add("category_id", selected_cat_id)
                    .add("sub_cat_id", selected_sub_cat_id)
                    .add("test_type", ""+test_type)
                    .add("from_date", fromDate)
                    .add("to_date", toDate)
                    .add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"))
                    .add("current_page", ""+current_page);

            // The form body is built and stored before this check, so a skipped call still
            // replaces the body field that getWebResponse passes to error reports.
            if (loadmore) {
                return;
            }
            loadmore = true;
            no_network.setVisibility(View.GONE);
            no_item.setVisibility(View.GONE);
            no_history_txt.setVisibility(View.GONE);
             callAddr = new CallAddr(getActivity(),CommonUtilities.getDomainTwoUrl(getActivity())+"/app/exam_prep_app_upgraded/exam_prep.php/test_history", body, CommonUtilities.SERVICE_TYPE.TEST_HISTORY, this);
            // A first page hides the whole content area until the reply arrives, since its rows
            // will replace the old ones; a later page keeps the current rows visible below the
            // loading indicator.
            if(current_page == 1) {
                parent.setVisibility(View.GONE);
                CommonUtilities.showLoading(getActivity(), "Loading List...",callAddr, false);

            }else{
                CommonUtilities.showLoading(getActivity(), "Loading List...",callAddr, false);

            }
            callAddr.execute();
        } else {
            // Nothing loaded yet, so the full-screen no-network image replaces the content.
            if(model.size() == 0) {
                parent.setVisibility(View.GONE);
                no_history_txt.setVisibility(View.GONE);
                no_item.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
            }else{
                no_history_txt.setVisibility(View.GONE);
                no_item.setVisibility(View.GONE);
                no_network.setVisibility(View.GONE);
                CommonUtilities.showSnack(parent,"No internet connection!");
            }
            CommonUtilities.showToast(getActivity(), "No internet connection!");
        }
    }

    /**
     * Builds a complete HTML page around data and loads it into the chart WebView. data must be
     * comma-separated JSON arrays such as [1,80,"tip"],[2,65,"tip"], because the header ends by
     * opening arrayToDataTable with a header row (label, value, tooltip) followed by a comma, and
     * the footer closes that array. The page draws a line chart in chart_div, then on the chart's
     * ready event puts an orange circle and a small white circle on each data point and moves and
     * restyles the title text.
     */
    public void loadHtml(String data) {
        if (testhistory_chart != null) {
            testhistory_chart.clearCache(true);
        }

        CommonUtilities._Log(CommonUtilities.logs.e, "data=", "d=" + data);
        String formHeader = "\n" +
                "\n" +
                "\n" +
                "<html>\n" +
                "\n" +
                " <head>\n" +
                "\n" +
                "   <style>\n" +
                "\n" +
                "    .gmthn div.google-visualization-tooltip {background: #F5A623\n" +
                "\n" +
                "none repeat scroll 0 0; padding: 10px; height: auto !important; width: auto !important;} \n" +
                "\n" +
                "    .gmthn ul.google-visualization-tooltip-item-list {margin:0 !important;}\n" +
                "\n" +
                "    .gmthn li.google-visualization-tooltip-item {margin:0 !important; padding:0 !important;}\n" +
                "\n" +
                "    .gmthn div.google-visualization-tooltip span {color:#fff !important; /*display: table-cell; vertical-align: middle;*/}\n" +
                "\n" +
                "    .gmthn div.google-visualization-tooltip i {display: none; background: rgba(0, 0, 0, 0) url(\"/Analyse/images/yellow-arrow.png\") no-repeat scroll 0 0; height: 10px; left: 20px; margin: 22px 7px; position: absolute; top: 42px; width: 15px;}   </style>\n" +
                "\n" +
                "   <script type=\"text/javascript\" src=\"https://code.jquery.com/jquery-1.11.3.min.js\"></script>\n" +
                "\n" +
                "   <script src=\"https://www.examprep.example/setRecord/loader.js\"></script>\n" +
                "\n" +
                "   <script>\n" +
                "\n" +
                "       google.charts.load('43', {packages: ['corechart']});\n" +
                "\n" +
                "       google.charts.setOnLoadCallback(drawChart);\n" +
                "\n" +
                "       function drawChart () {" +
                "    var ylbl = 'Accuracy';\n" +
                "\n" +
                " ;" +
                "    var chartTitle = \"Your Accuracy in the tests taken\";\n" +
                "\n" +
                "var data = google.visualization.arrayToDataTable([[\"Tests\",\"Percentage\",{\"type\":\"string\",\"role\":\"tooltip\"}],";
        String formFooter = "]);" +
                " " +
                "var options = {\n" +
                "\n" +
                "        title: chartTitle,\n" +
                "\n" +
                "        titleTextStyle:{color: '#444'},\n" +
                "\n" +
                "        hAxis: {\n" +
                "\n" +
                "          title: 'Tests',\n" +
                "\n" +
                "          gridlines: {\n" +
                "\n" +
                "            color: 'transparent'\n" +
                "\n" +
                "          }\n" +
                "\n" +
                "        },\n" +
                "\n" +
                "        vAxis: {\n" +
                "\n" +
                "          title: ylbl\n" +
                "\n" +
                "        },\n" +
                "\n" +
                "        //height:450,\n" +
                "\n" +
                "        //width:'100%',\n" +
                "\n" +
                "        //curveType: 'function',\n" +
                "\n" +
                "        tooltip: {isHtml: true},\n" +
                "\n" +
                "        legend: 'none',\n" +
                "\n" +
                "        lineWidth: 11,\n" +
                "\n" +
                "        colors: ['#FFDE00'],\n" +
                "\n" +
                "        pointSize: 17,\n" +
                "\n" +
                "        pointShape: 'circle'" +
                "      } " +
                " \n" +
                "\n" +
                "          var chart = new google.visualization.LineChart(document.getElementById('chart_div'));" +
                "    google.visualization.events.addListener(chart, 'ready', function(){ \n" +
                "\n" +
                "      $('circle').each(function() {\n" +
                "\n" +
                "        var $c = $(this);" +
                "        var circles = document.createElementNS(\"http://www.w3.org/2000/svg\", \"circle\");\n" +
                "\n" +
                "        circles.setAttribute(\"cx\",$c.attr('cx'));\n" +
                "\n" +
                "        circles.setAttribute(\"cy\",$c.attr('cy'));\n" +
                "\n" +
                "        circles.setAttribute(\"r\",$c.attr('r'));\n" +
                "\n" +
                "        circles.setAttribute(\"fill\",\"#F5A623\");\n" +
                "\n" +
                "        //circles.setAttribute(\"stroke\",'white');          \n" +
                "\n" +
                "        //circles.setAttribute(\"stroke-width\",'3');          \n" +
                "\n" +
                "        this.parentElement.appendChild(circles);" +
                "        circles = document.createElementNS(\"http://www.w3.org/2000/svg\", \"circle\");\n" +
                "\n" +
                "        circles.setAttribute(\"cx\",$c.attr('cx'));\n" +
                "\n" +
                "        circles.setAttribute(\"cy\",$c.attr('cy'));\n" +
                "\n" +
                "        circles.setAttribute(\"r\", \"3\");\n" +
                "\n" +
                "        circles.setAttribute(\"fill\",\"white\");\n" +
                "\n" +
                "        this.parentElement.appendChild(circles);" +
                "      });" +
                "      $(\"text:contains(\" + chartTitle + \")\").attr({'x':parseInt($(\"text:contains(\" + chartTitle + \")\").attr('x'))+200, 'y':'15'}).css({'font-size':'17px', 'font-weight':'normal'});" +
                "    });" +
                "    chart.draw(data, options);" +
                "  }\n" +
                "\n" +
                "   </script>\n" +
                "\n" +
                "   \n" +
                "\n" +
                " </head>\n" +
                "\n" +
                " <body>\n" +
                "\n" +
                "  <div id=\"graphPanel\" style=\"width:100%;\">\n" +
                "\n" +
                "    <div class=\"gmthn\" id=\"chart_div\" style=\"width:100%;\"></div>\n" +
                "\n" +
                "    <div id=\"range_filter_div\" style=\"width:100%;\"></div>       \n" +
                "\n" +
                "  </div>    \n" +
                "\n" +
                " </body>\n" +
                "\n" +
                "</html>\n" +
                "\n" +
                "\n";

        String body = "<br/>";

        // The base URL and history URL are empty strings and the encoding is null, so the WebView
        // falls back to its default encoding.
        testhistory_chart.loadDataWithBaseURL("", formHeader + data + formFooter + body, "text/html", null, "");
    }

    /**
     * Receives every CallAddr reply for this fragment, for both history pages and the category
     * list, and branches on the service type that getReports or getFilterCatList gave to CallAddr.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        // Both branches hide the loading indicator, so it is closed for any reply, including empty
        // or failed ones.
        if(current_page == 1) {
            CommonUtilities.hideLoading();
        }else{
            CommonUtilities.hideLoading();
        }
        switch (service_type) {

            case TEST_HISTORY:
                // Cleared before the empty check and parsing so that the next getReports call is
                // allowed through, even if the reply is empty or the JSON below fails.
                loadmore = false;
                // An empty reply hides the list and the chart; the snackbar is the only sign of
                // the failure.
                if (result.isEmpty()) {
                    CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
                    test_history.setVisibility(View.GONE);
                    progress_web.setVisibility(View.GONE);
                    testhistory_chart.setVisibility(View.GONE);
                    return;
                }
                try {
                    JSONObject rootObj = new JSONObject(result);
                    // The reply must carry success equal to 1; any other value is treated as no
                    // data, which on page 1 shows the server's message in place of the list.
                    if (rootObj.getInt("success") == 1) {
                        parent.setVisibility(View.VISIBLE);
                        no_item.setVisibility(View.GONE);
                        no_history_txt.setVisibility(View.GONE);
                        try {
                            test_history.setVisibility(View.VISIBLE);

                            testhistory_chart.setVisibility(View.VISIBLE);
                            progress_web.setVisibility(View.VISIBLE);
                            CommonUtilities._Log(CommonUtilities.logs.e, "size=", "size="+model.size());
                            JSONObject jsonObject = new JSONObject(result);
                            // The page number is taken from the reply instead of the request, so
                            // the local counter follows the server.
                            current_page = jsonObject.getInt("current_page");
                            // Page 1 means a fresh list, so rows in both the model and the adapter
                            // and the chart string are dropped before new rows are added.
                            if(current_page == 1){
                                model.clear();
                                adapter.data.clear();
                                graphData = "";
                            }
                            total_page = rootObj.getInt("total_pages");

                            JSONArray array = rootObj.getJSONArray("test_history");
                            // Chart points are numbered after the rows already loaded, so
                            // numbering continues across pages. Example: with 10 rows from page 1
                            // and 2 rows on page 2, the new points are numbered 11 and 12, and a
                            // comma is put first so they join the page 1 rows.
                            testCount = model.size();
                            if (testCount != 0) {
                                graphData += ",";
                            }
                            data = "";
                                for (int i = 0; i < array.length(); i++) {
                                    testCount++;
                                JSONObject historyRow = array.getJSONObject(i);
                                MyReportHandlerNew model_row = new MyReportHandlerNew();
                                    model_row.setTest_name(historyRow.getString("test_name"));
                                    model_row.setTestid(historyRow.getString("testid"));
                                    model_row.setHandle(historyRow.getInt("handle"));
                                    model_row.setLink(historyRow.getString("link"));
                                    model_row.setTtakenid(historyRow.getString("ttakenid"));
                                    model_row.setTotal_time(historyRow.getInt("total_time"));
                                    model_row.setAdded_date(historyRow.getString("added_date"));
                                    model_row.setTot_attempt(historyRow.getString("tot_attempt"));
                                    model_row.setTot_correct(historyRow.getString("tot_correct"));
                                    model_row.setScore(historyRow.getString("score"));
                                    model_row.setMax_score(historyRow.getInt("max_score"));
                                    model_row.setCategory_id(historyRow.getString("category_id"));
                                    model_row.setIsmock(historyRow.getString("isMock"));
                                    model_row.setPercentage(historyRow.getInt("percentage"));
                                    model_row.setGraph_data(historyRow.getString("graph_data"));
                                    model_row.setCat_name(historyRow.getString("category_name"));
                                    model_row.setTest_share(historyRow.getString("link"));
                                    model_row.setLang(historyRow.getInt("lang"));
                                    model_row.setSection_cnt(historyRow.getInt("section_cnt"));
                                    model_row.setVisible(false);
                                    // One chart row as [point number, percentage, tooltip].
                                    // JSONObject.quote escapes the tooltip as a JavaScript string
                                    // literal, after <br> breaks in graph_data become newlines;
                                    // numberToString prints the percentage as JSON number text.
                                    data = data + "[" + testCount + "," + JSONObject.numberToString(historyRow.getDouble("percentage")) + "," + JSONObject.quote(historyRow.getString("graph_data").replace("<br>", "\n")) + "]";
                                    // Commas go only between rows of this page; the joining comma
                                    // before them was added above.
                                    if (i < array.length() - 1) {
                                        data += ",";
                                    }
                                    model.add(model_row);
                                    // Rows go to both the model and the adapter, because search
                                    // and row taps read model while the adapter holds what is
                                    // shown.
                                    adapter.addItem(model_row);
                            }
                            graphData += data;
                            progress_web.setVisibility(View.VISIBLE);
                            loadHtml(graphData);
                            test_history.setVisibility(View.VISIBLE);
                            // Paging is allowed again only once a page has been fully parsed; a
                            // parse failure leaves it off until another page parses.
                            loading=true;
                        } catch (Exception ex) {
                            CommonUtilities._Log(CommonUtilities.logs.e,"exc",ex.toString());
                        }
                    } else {
                        // A non-success reply on a later page is ignored and leaves the loaded
                        // rows and chart as they are.
                        if(current_page == 1){
                            model.clear();
                            parent.setVisibility(View.GONE);
                            no_history_txt.setVisibility(View.VISIBLE);
                            no_history_txt.setText(""+rootObj.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON errors are sent to the error report together with the last form body
                    // and the raw reply.
                    CommonUtilities.sendErrorReport(getActivity(), service_type, body, result,e);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Other failures keep whatever is already on screen; the error text replaces
                    // the list only when nothing was loaded.
                    if (model.size() == 0) {
                        parent.setVisibility(View.GONE);
                        no_history_txt.setVisibility(View.VISIBLE);
                        CommonUtilities.showSnack(parent, "Something went wrong");
                        no_history_txt.setText("Something went wrong");
                    }else{
                        parent.setVisibility(View.VISIBLE);
                        no_history_txt.setVisibility(View.GONE);
                        CommonUtilities.showSnack(parent, "Something went wrong");
                    }
                }
                break;

            // Category list reply, used to build the filter dialog.
            case OPEN_TESTS:
                CommonUtilities.hideLoading();
                try {
                    // Cleared first so that a failed or non-success reply is not cached for the
                    // next filter tap.
                    filterResult = "";
                    JSONObject rootObj=new JSONObject(result);
                    if (rootObj.getInt("success")==1) {
                        filterResult = result;
                        // courses is read into three arrays that share an index; each detail entry
                        // is kept as JSON text and parsed again later into sub-categories.
                        JSONArray courseArray = rootObj.getJSONArray("courses");
                        course_name = new String[courseArray.length()];
                        course_id = new String[courseArray.length()];
                        course_detail = new String[courseArray.length()];

                        for (int i = 0; i < courseArray.length(); i++) {
                            JSONObject jsonObject = courseArray.getJSONObject(i);
                            course_id[i] = jsonObject.getString("course_id");
                            course_name[i] = jsonObject.getString("course_name");
                            course_detail[i] = jsonObject.getJSONArray("course_detail").toString();
                        }
                        // Order matters: showFilterDialog binds the spinner and date text views
                        // that setCourseArray and setData then fill, so calling these two first
                        // would find no views on the first open.
                        showFilterDialog();
                        setCourseArray(course_detail[1]);
                        setData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtilities._Log(CommonUtilities.logs.e,"err","e="+e);
                    CommonUtilities.sendErrorReport(getContext(), service_type, body, result,e);
                } catch (Exception e) {
                    CommonUtilities._Log(CommonUtilities.logs.e,"err","e="+e);
                    e.printStackTrace();
                }
                break;
        }
    }



    /**
     * Row tap handler; it logs the row's ids from model at the tapped position and shows a
     * snackbar when offline.
     */
    @Override
    public void ReportClicked(View v, int position) {
        CommonUtilities._Log(CommonUtilities.logs.e, "ItemClicked=", "pos=" + position + "==" + model.get(position).getTtakenid() + model.get(position).getTestid());

        if (!NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            CommonUtilities.showSnack(parent, "No internet connection!");
            return;
        }
    }

    /**
     * Answer sheet tap handler; online it logs the row's PDF link from model at that position,
     * offline it shows a snackbar.
     */
    @Override
    public void AnswerSheetsClicked(View v, int position) {
        CommonUtilities._Log(CommonUtilities.logs.e, "AnswerSheetsClicked=", "pos=" + position + "==" + model.get(position).getTtakenid() + model.get(position).getTestid());
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            CommonUtilities._Log(CommonUtilities.logs.e, "pdf=", "link=" + model.get(position).getPdf_link());
        } else {
            CommonUtilities.showSnack(parent, "No internet connection!");
        }

    }

    /**
     * The filter item rereads the category from preferences, then either replays the cached
     * category reply through getWebResponse, which opens the dialog at once, or fetches the list
     * from the server.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_filter: {
                    selected_cat_id = SharedPrefManager.getPrefVal(getContext(), "main_cat_id");
                    CommonUtilities._Log(CommonUtilities.logs.e, "click","click"+selected_cat_id);
                    if(!TextUtils.isEmpty(filterResult)){
                        getWebResponse(filterResult, CommonUtilities.SERVICE_TYPE.OPEN_TESTS);
                    }else{
                        getFilterCatList();
                    }
                    break;
                }
            }

        // Every item, including filter, still goes on to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the search and filter items and styles the SearchView with white text, a light hint,
     * custom icons and a custom background.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItem filterItem = menu.findItem(R.id.action_filter);
        filterItem.setVisible(true);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        searchEditText.setHintTextColor(Color.parseColor("#dddddd"));
        searchEditText.setHint("Search for Tests..");
        View searchPlate = searchView.findViewById(R.id.search_plate);
        searchPlate.setBackgroundResource(R.drawable.search_edittext);
        ImageView searchButton = searchView.findViewById(R.id.search_button);
        searchButton.setImageResource(R.drawable.searchicon);
        ImageView searchClose = searchView.findViewById(R.id.search_close_btn);
        searchClose.setImageResource(R.drawable.search_close_icon);
        ImageView searchIcon = searchView.findViewById(R.id.search_mag_icon);
        searchIcon.setImageResource(R.drawable.searchicon);
        // A large maximum width lets the expanded search box fill the toolbar.
        searchView.setMaxWidth(10000);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                if(top_edge_logo!=null) {
                    top_edge_logo.setVisibility(View.VISIBLE);
                }
                // Returning false lets SearchView go ahead with its normal close after the logo is
                // shown again.
                return false;
            }
        });
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(top_edge_logo!=null) {
                    top_edge_logo.setVisibility(View.GONE);
                }
            }
        });


    }


    /**
     * Applies a search query to the list. An empty query puts the full model back in the adapter,
     * but only when rows exist; otherwise the list shows only rows whose test name contains the
     * query, and no match hides the list and shows the no-item text. model_filter ends up as a
     * copy of model or the matching rows.
     */
    public void updateSearchQuery(String query) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Query Frag=", "search=" + query);
        model_filter = new ArrayList<MyReportHandlerNew>(this.model);
        if (query.length() == 0) {
            if (model.size() > 0) {
                test_history.setVisibility(View.VISIBLE);
                adapter.animateTo(this.model);
                test_history.scrollToPosition(0);
                no_item.setVisibility(View.GONE);
            }
        } else {
            final List<MyReportHandlerNew> filteredModelList = filter(this.model, query);
            if (filteredModelList.size() > 0) {
                test_history.setVisibility(View.VISIBLE);
                no_item.setVisibility(View.GONE);
                adapter.animateTo(filteredModelList);
                test_history.scrollToPosition(0);
                model_filter = (ArrayList<MyReportHandlerNew>) filteredModelList;
            } else {
                test_history.setVisibility(View.GONE);
                no_item.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Case-insensitive substring match on test name. Example: query "Mock" becomes "mock" and
     * keeps "Full Mock 3" but not "Quiz 1". The result is a new list and the input list is not
     * changed.
     */
    private List<MyReportHandlerNew> filter(List<MyReportHandlerNew> models, String query) {
        query = query.toLowerCase();
        final List<MyReportHandlerNew> filteredModelList = new ArrayList<>();
        for (MyReportHandlerNew model : models) {
            final String text = model.getTest_name().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    /**
     * Returning false leaves submit to the default SearchView behaviour; filtering already happens
     * as the text changes.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The list is filtered again on every keystroke.
        updateSearchQuery(newText);
        return false;
    }


    /**
     * Requests the categories and sub-categories for the current category; the reply arrives in
     * getWebResponse as OPEN_TESTS, and a loading dialog is shown until it does. Offline, only a
     * snackbar is shown.
     */
    public  void getFilterCatList() {
        if (NetworkStatus.getInstance(getContext()).isConnectedToInternet()) {
            body = new FormBody.Builder();
            body.add("show_sub_cat", "1");
            body.add("category_id", selected_cat_id);
            body.add("user_id", SharedPrefManager.getPrefVal(getContext(), "user_id"));
            CallAddr callAddr = new CallAddr(getContext(), CommonUtilities.getDomainTwoUrl(getContext()) + "/app/common_services/module_userdetails_services.php/user_categories", body, CommonUtilities.SERVICE_TYPE.OPEN_TESTS, this);

            CommonUtilities.showLoading(getContext(), "Loading..", callAddr, false);
            callAddr.execute();
        } else {
            CommonUtilities.showSnack(parent, "No internet connection!");
        }

    }

    /**
     * Builds a new filter dialog each time and rebinds the sub-category spinner, date text views
     * and Apply and Cancel buttons to the new views, all with this fragment as click listener.
     */
    public void showFilterDialog(){
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getContext());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View dialogView = inflater.inflate(R.layout.test_history_filter_dialog, null);


        Rect visibleFrame = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        // The dialog is sized to at least 90% of the visible window area. Example: a frame 1080
        // wide and 1920 high gives a minimum of 972 by 1728.
        dialogView.setMinimumWidth((int) (visibleFrame.width() * 0.9f));
        dialogView.setMinimumHeight((int) (visibleFrame.height() * 0.9f));

        category = SharedPrefManager.getPrefVal(getContext(), "main_cat_name");
        sub_category = dialogView.findViewById(R.id.category2);
        from_date_txt = dialogView.findViewById(R.id.from_date);
        to_date_txt = dialogView.findViewById(R.id.to_date);
        apply = dialogView.findViewById(R.id.apply);
        cancel = dialogView.findViewById(R.id.cancel);
        // Not cancelable, so Back or an outside tap do nothing and only Cancel or a valid Apply
        // close it.
        alertDialog.setCancelable(false);
        alertDialog.setView(dialogView);
        filterDialog = alertDialog.create();
        from_date_txt.setOnClickListener(this);
        to_date_txt.setOnClickListener(this);
        apply.setOnClickListener(this);
        cancel.setOnClickListener(this);

        try {
            if (filterDialog != null && !filterDialog.isShowing()) {
                filterDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts back the dates chosen before into the new dialog's fields; empty dates leave the fields
     * unchanged.
     */
    public void setData(){
        if(!TextUtils.isEmpty(from_date))
            from_date_txt.setText(from_date);
        if(!TextUtils.isEmpty(to_date))
            to_date_txt.setText(to_date);
    }

    /**
     * Fills the sub-category spinner from course_sub_name and reselects the position chosen last
     * time, so a reopened dialog shows the earlier choice.
     */
    private void setSpinner2Adapter() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getContext(),R.layout.simple_spinner_filter_item, course_sub_name);
        arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_filter_item);
        sub_category.setOnItemSelectedListener(this);
        sub_category.setAdapter(arrayAdapter);
        sub_category.setSelection(selected_sub_cat_pos);
    }

    /**
     * Index of the last chosen sub-category, restored when the spinner is rebuilt.
     */
    int selected_sub_cat_pos = 0;
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        switch (parent.getId()) {
            case R.id.category2:
                // The id is kept in selected_sub_cat_id, which every later history request sends
                // as sub_cat_id; the position lets the spinner show it again on the next open.
                selected_sub_cat_id = course_sub_id[pos];
                selected_sub_cat_pos = pos;
                CommonUtilities._Log(CommonUtilities.logs.e, "onItemSelected2", "selected_sub_cat_id=" + selected_sub_cat_id + " selected_sub_cat_pos="+selected_sub_cat_pos);
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Parses one course's detail JSON array into matching sub-category id and name arrays, then
     * builds the spinner from them; a parse error leaves the spinner as it was.
     */
    private void setCourseArray(String detailsStr) {
        try {
            JSONArray detailsArray=new JSONArray(detailsStr);
            course_sub_id = new String[detailsArray.length()];
            course_sub_name = new String[detailsArray.length()];
            for(int i = 0;i<detailsArray.length();i++){
                JSONObject jsonObject = detailsArray.getJSONObject(i);
                course_sub_id[i] = jsonObject.getString("course_sub_id");
                course_sub_name[i] = jsonObject.getString("course_sub_name");
            }
            setSpinner2Adapter();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a date picker dialog whose result goes to to_date when todate is true and to from_date
     * otherwise; it also writes the text into the matching filter field.
     */
    public void showDatePicker(final boolean todate) {

        dPicker = new DatePicker(getContext());
        dialog = new android.app.AlertDialog.Builder(getContext()).create();
        dialog.setView(dPicker);
        // The picker is limited to dates from 2005-01-01 up to today.
        if (CommonUtilities.currentSDK() >= Build.VERSION_CODES.HONEYCOMB) {
            dPicker.setCalendarViewShown(false);
            dPicker.setMinDate(CommonUtilities.convertDate("2005-01-01"));
            dPicker.setMaxDate(CommonUtilities.getCurrDate());
        }
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Submit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // DatePicker months count from 0, so 1 is added, and single digits get a leading
                // zero. Example: month index 2 and day 5 become "03" and "05", giving yyyy-03-05
                // in the format the Apply check parses.
                String month = "" + (dPicker.getMonth() + 1);
                String dayOfMonth = "" + dPicker.getDayOfMonth();
                if (month.length() != 2) {
                    month = "0" + month;
                }
                if (dayOfMonth.length() != 2) {
                    dayOfMonth = "0" + dayOfMonth;
                }
                String select_date = dPicker.getYear() + "-" + month + "-" + dayOfMonth;
                dialog.dismiss();
                // A second check against today; a later date shows a dialog and is not stored.
                if (CommonUtilities.convertDate(select_date) > CommonUtilities.getCurrDate()) {
                    CommonUtilities.showDialog(getContext(),"","Please select a date less than or equal to " + CommonUtilities.getCurrDate());
                    return;
                }
                CommonUtilities._Log(CommonUtilities.logs.e,"Date dialog", select_date);
                if (todate) {
                    to_date = select_date;
                    CommonUtilities._Log(CommonUtilities.logs.e,"todate","date= " +to_date);
                    Date date = null;
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyy-MM-dd", Locale.ENGLISH);
                    try {
                        date = format.parse(to_date);

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // The weekday is only worked out for logging; it does not change what is
                    // stored.
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    int day = c.get(Calendar.DAY_OF_WEEK);
                    CommonUtilities._Log(CommonUtilities.logs.e,"day of week","day = " +day +" day = " +getDay(day));
                    to_date_txt.setText(to_date);

                } else {
                    from_date = select_date;
                    CommonUtilities._Log(CommonUtilities.logs.e,"fromdate","date= " +from_date);
                    Date date = null;
                    SimpleDateFormat format = new SimpleDateFormat(
                            "yyyy-MM-dd", Locale.ENGLISH);
                    try {
                        date = format.parse(from_date);
                        CommonUtilities._Log(CommonUtilities.logs.e,"date","date= " +date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar c = Calendar.getInstance();
                    c.setTime(date);
                    int day = c.get(Calendar.DAY_OF_WEEK);
                    CommonUtilities._Log(CommonUtilities.logs.e,"day of week","day = " +day +" day = " +getDay(day));
                    from_date_txt.setText(from_date);
                }
            }
        });

        dialog.show();
    }

    /**
     * Maps a Calendar weekday constant to its English name; any other number gives an empty
     * string.
     */
    private String getDay(int day) {
        String dayName = "";
        switch (day) {
            case Calendar.SUNDAY:
                dayName = "Sunday";
                break;
            case Calendar.MONDAY:
                dayName = "Monday";
                break;
            case Calendar.TUESDAY:
                dayName = "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                dayName = "Wednesday";
                break;
            case Calendar.THURSDAY:
                dayName = "Thursday";
                break;
            case Calendar.FRIDAY:
                dayName = "Friday";
                break;
            case Calendar.SATURDAY:
                dayName = "Saturday";
                break;
        }
        return dayName;
    }

    /**
     * Entry point called with the logo view to hide while searching. It returns early when the
     * fragment has no activity, then clears the loaded rows and reloads the history from page 1.
     */
    public void sendRequest(ImageView top_edge_logo) {
        if(getActivity()==null){
            return;
        }
        this.top_edge_logo = top_edge_logo;
        CommonUtilities.hideKeyboard(getActivity());
        CommonUtilities._Log(CommonUtilities.logs.e, "TestHistory", "sendRequest");
        model.clear();
        if(model!=null && model.size()==0) {
            current_page = 1;
            getReports(selected_cat_id, test_type,"","");
        } else {
            updateSearchQuery("");
        }
    }



}
