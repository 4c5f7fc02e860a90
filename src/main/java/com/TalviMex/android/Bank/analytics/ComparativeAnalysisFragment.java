/*
 * Fetches a comparison of the user's result in one test against the top performer and shows it as
 * a five-row table, two percentile bars, two profile images and a column chart drawn in a WebView.
 * onCreateView binds every view and keeps the content hidden, getData posts the user id and the
 * "test_id" argument through CallAddr with this fragment as the listener, and getWebResponse
 * parses the JSON reply to choose between a message panel and the full comparison. loadHtml builds
 * the chart page from two raw row strings taken from that reply. The request field is shared
 * between getData and the error report sent when parsing fails.
 */
package com.TalviMex.android.Bank.analytics;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.customviews.RoundedImageView;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.loadImages.Loader;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ComparativeAnalysisFragment extends Fragment implements OnWebServiceResult {
    View rootView,view_first_row;
    WebView web_view;
    /**
     * Kept in a field rather than a local so getWebResponse can attach the same form body to an
     * error report when the reply cannot be parsed.
     */
    FormBody.Builder request;
    LinearLayout output;
    RoundedImageView youImage,topperImage;
    /**
     * Each row is an included layout whose cells reuse the ids tv_1 to tv_3, so cells must be
     * looked up through their row view, not through rootView.
     */
    View first_row,second_row,third_row,fourth_row,fifth_row;
    TextView subscribe_txt_msg,first_tv_1,first_tv_2,first_tv_3,second_tv_1,second_tv_2,second_tv_3,third_tv_1,third_tv_2,third_tv_3,fourth_tv_1,fourth_tv_2,fourth_tv_3,fifth_tv_1,fifth_tv_2,fifth_tv_3;
    Button subscribe_btn;
    Loader loader;
    /**
     * Both bars live in the second row and show the percentile of the user and of the topper.
     */
    ProgressBar progressBar2,progressBar3;
    ScrollView parent;
    ImageView no_network;
    ProgressBar progress_web;
    RelativeLayout subscribed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here because the fragment manager attaches the
        // returned view itself.
        rootView=inflater.inflate(R.layout.comparative_analysis, container, false);
        loader = new Loader(getActivity());
        parent=rootView.findViewById(R.id.parent);
        // Content stays hidden until a reply with a nonzero success value arrives.
        parent.setVisibility(View.GONE);
        progress_web = rootView.findViewById(R.id.progress_web);
        youImage = rootView.findViewById(R.id.img_1);
        topperImage = rootView.findViewById(R.id.img_2);
        subscribed = rootView.findViewById(R.id.subscribed);
        output = rootView.findViewById(R.id.output);
        subscribe_txt_msg = rootView.findViewById(R.id.text_msg);
        subscribe_btn = rootView.findViewById(R.id.subscribe_btn);
        no_network=rootView.findViewById(R.id.no_network);
        // The no-network image doubles as a retry control that repeats the whole request.
        no_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getData();
            }
        });
        first_row=rootView.findViewById(R.id.first_row);
        // The first row acts as a header, so its three cells are bold and the two value cells get
        // a dark text colour.
        first_tv_1=first_row.findViewById(R.id.tv_1);
        first_tv_1.setTypeface(null, Typeface.BOLD);
        first_tv_2=first_row.findViewById(R.id.tv_2);
        first_tv_2.setTypeface(null, Typeface.BOLD);
        first_tv_2.setTextColor(Color.parseColor("#202020"));
        first_tv_3=first_row.findViewById(R.id.tv_3);
        first_tv_3.setTypeface(null, Typeface.BOLD);
        first_tv_3.setTextColor(Color.parseColor("#202020"));
        second_row=rootView.findViewById(R.id.second_row);
        second_tv_1=second_row.findViewById(R.id.tv_1);
        second_tv_2=second_row.findViewById(R.id.tv_2);
        second_tv_3=second_row.findViewById(R.id.tv_3);
        progressBar2 = second_row.findViewById(R.id.progress_2);
        progressBar2.setVisibility(View.VISIBLE);
        progressBar3 = second_row.findViewById(R.id.progress_3);
        progressBar3.setVisibility(View.VISIBLE);
        // Each bar gets its own Drawable object because a progress drawable's level holds that
        // bar's fill; one shared object would make both bars draw the same level.
        Drawable drawable2 = ContextCompat.getDrawable(getActivity(), R.drawable.custom_progressbar);
        progressBar2.setProgressDrawable(drawable2);
        Drawable drawable3 = ContextCompat.getDrawable(getActivity(), R.drawable.custom_progressbar);
        progressBar3.setProgressDrawable(drawable3);
        third_row=rootView.findViewById(R.id.third_row);
        third_tv_1=third_row.findViewById(R.id.tv_1);
        third_tv_2=third_row.findViewById(R.id.tv_2);
        third_tv_3=third_row.findViewById(R.id.tv_3);
        fourth_row=rootView.findViewById(R.id.fourth_row);
        fourth_tv_1=fourth_row.findViewById(R.id.tv_1);
        fourth_tv_2=fourth_row.findViewById(R.id.tv_2);
        fourth_tv_3=fourth_row.findViewById(R.id.tv_3);
        fifth_row=rootView.findViewById(R.id.fifth_row);
        fifth_tv_1=fifth_row.findViewById(R.id.tv_1);
        fifth_tv_2=fifth_row.findViewById(R.id.tv_2);
        fifth_tv_3=fifth_row.findViewById(R.id.tv_3);
        web_view = rootView.findViewById(R.id.web_view);
        // The chart is drawn by script in the page built by loadHtml, so nothing would appear with
        // JavaScript off.
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, final String url) {
                super.onPageFinished(view, url);
                // The web progress indicator is hidden only once the chart page finishes loading.
                progress_web.setVisibility(View.GONE);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Requires the fragment arguments to be non-null and to hold "test_id"; calling getString on
     * null arguments would throw.
     */
    public void getData(){
        // Without an attached activity there is no context for preferences or the network check,
        // so nothing is sent.
        if (getActivity()==null)
            return;
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            request = new FormBody.Builder();
            request.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
            request.add("test_id", getArguments().getString("test_id"));
            CallAddr callAddrWebService = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity())+
                    "/app/exam_prep_app_upgraded/exam_prep.php/friendsInCommon", request, CommonUtilities.SERVICE_TYPE.FRIENDS_COMPARISON, this);
            // All panels are hidden before sending so a retry never shows stale content behind the
            // loading dialog.
            parent.setVisibility(View.GONE);
            subscribed.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            CommonUtilities.showLoading(getContext(), "Loading", null, false);
            // The reply comes back through getWebResponse, since this fragment was passed as the
            // OnWebServiceResult listener.
            callAddrWebService.execute();
        }else{
            // When offline, only the no-network image is shown; tapping it calls getData again.
            CommonUtilities.hideLoading();
            subscribed.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
            parent.setVisibility(View.GONE);
        }
    }



    /**
     * Runs in three guarded steps: it needs an activity, hides the loading dialog, then stops if
     * the fragment is detached, so a detached fragment still clears the dialog.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE requestType) {
        if (getActivity() == null) {
            return;
        }
        CommonUtilities.hideLoading();
        if (isDetached()){
            return;
        }
        // The reply is only applied while the analysis pager shows index 4; at any other page it
        // is dropped after the dialog is hidden.
        if (GeneralAnalysis.analysisPager.getCurrentItem() == 4) {
            // An empty reply is treated as a failure whose dialog closes the whole activity.
            if (response.isEmpty()) {
                CommonUtilities.showDialog(getActivity(), "", "Something went wrong. Please try later", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtilities.dialog.dismiss();
                        getActivity().finish();
                    }
                }, 1);
            } else {
                // Only FRIENDS_COMPARISON is handled; any other request type falls through with no
                // change.
                switch (requestType) {
                    case FRIENDS_COMPARISON:
                        try {
                            final JSONObject parentObj = new JSONObject(response);
                            // A success value of 0 shows the server's message and finishes the
                            // activity on dismiss.
                            if (parentObj.getInt("success") != 0) {
                                // Any nonzero success value reveals the content area before the
                                // branches below pick which panel fills it.
                                parent.setVisibility(View.VISIBLE);
                                // The subscription test comes before the success value of 2, so a
                                // reply with success 2 and user_subscribed 0 takes this branch
                                // with the button still visible.
                                if (parentObj.getInt("user_subscribed") == 0) {
                                    subscribed.setVisibility(View.VISIBLE);
                                    output.setVisibility(View.GONE);
                                    subscribe_txt_msg.setText(Html.fromHtml(parentObj.getString("message")));
                                    subscribe_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    });
                                } else if (parentObj.getInt("success") == 2) {
                                    subscribed.setVisibility(View.VISIBLE);
                                    output.setVisibility(View.GONE);
                                    subscribe_txt_msg.setText(Html.fromHtml(parentObj.getString("message")));
                                    subscribe_txt_msg.setVisibility(View.VISIBLE);
                                    subscribe_btn.setVisibility(View.GONE);
                                } else {
                                    // For example success 1 with user_subscribed 1 lands here and
                                    // fills the full comparison.
                                    subscribed.setVisibility(View.GONE);
                                    output.setVisibility(View.VISIBLE);
                                    // The "image" object must hold "you" and "topper" strings,
                                    // each handed to the loader together with its own image view.
                                    JSONObject jsonObject = parentObj.getJSONObject("image");
                                    loader.DisplayImage(jsonObject.getString("you"), youImage);
                                    loader.DisplayImage(jsonObject.getString("topper"), topperImage);
                                    first_tv_1.setText("NAME");
                                    first_tv_2.setText("YOU");
                                    first_tv_3.setText(parentObj.getString("topper_name"));
                                    second_tv_1.setText("Percentile");
                                    // Percentiles are read as integers and shown with a percent
                                    // sign, so a value of 85 displays as "85%".
                                    second_tv_2.setText(parentObj.getJSONObject("percentile").getInt("you") + "%");
                                    second_tv_3.setText(parentObj.getJSONObject("percentile").getInt("topper") + "%");
                                    // The bar progress is queued on the calling thread's looper,
                                    // so it is applied after this method returns and the row text
                                    // is set; the captured parentObj keeps the values available.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                progressBar2.setProgress(parentObj.getJSONObject("percentile").getInt("you"));
                                                progressBar3.setProgress(parentObj.getJSONObject("percentile").getInt("topper"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    third_tv_1.setText("Score");
                                    // Score, average time and accuracy are shown exactly as the
                                    // server sends them, with no formatting.
                                    third_tv_2.setText(parentObj.getJSONObject("score").getString("you"));
                                    third_tv_3.setText(parentObj.getJSONObject("score").getString("topper"));
                                    fourth_tv_1.setText("Avg. Time");
                                    fourth_tv_2.setText(parentObj.getJSONObject("avg_time").getString("you"));
                                    fourth_tv_3.setText(parentObj.getJSONObject("avg_time").getString("topper"));
                                    fifth_tv_1.setText("Accuracy");
                                    fifth_tv_2.setText(parentObj.getJSONObject("accuracy").getString("you"));
                                    fifth_tv_3.setText(parentObj.getJSONObject("accuracy").getString("topper"));
                                    // The two graph strings become the two data rows of the chart,
                                    // in the order user then topper.
                                    loadHtml(parentObj.getJSONObject("graph").getString("you"),parentObj.getJSONObject("graph").getString("topper"));
                                }
                            } else {
                                CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(parentObj.getString("message")), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        CommonUtilities.dialog.dismiss();
                                        getActivity().finish();
                                    }
                                }, 1);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            CommonUtilities.sendErrorReport(getActivity(), requestType, request, response, e);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Builds a complete chart page for the Google Charts loader and shows it in web_view.
     */
    public void loadHtml(String you_data,String topper_data){
        // Each argument is spliced unquoted into a JavaScript array literal, so it must be a
        // comma-separated label and three numbers matching the header columns Attempt, Correct and
        // Score; for example "'You', 40, 32, 120" becomes the row ['You', 40, 32, 120].
        String start = "<html>\n" +
                "  <head>\n" +
                "    <script type=\"text/javascript\" src=\"https://www.google.com/jsapi\"></script>\n" +
                "    <script type=\"text/javascript\">\n" +
                "      google.load(\"visualization\", \"1\", {'packages':['corechart','bar']});\n" +
                "      google.setOnLoadCallback(drawChart);\n" +
                "      function drawChart() {\n" +
                "        var data = google.visualization.arrayToDataTable([\n" +
                "          ['Toppers', 'Attempt', 'Correct', 'Score'],\n" +
                "          ["+you_data+"],\n" +
                "          ["+topper_data+"]\n" +
                "        ]);\n" +
                "\n" +
                "        var options = {\n" +
                "        title:'',\n" +
                "        subtitle:'Test subTitle',\n" +
                "            legend: {position: 'bottom', textStyle: {fontSize: 14}},\n" +
                "            chartArea:{height:\"50%\"}, \n"+
                "       colors: ['#EDEDED', '#50E3C2', '#FFCE7D'],\n" +
                "        tooltip: {isHtml: true},\n" +
                "        annotations: {\n" +
                "          alwaysOutside: true,\n" +
                "          textStyle: {\n" +
                "            fontSize: 16,\n" +
                "            color: '#666',\n" +
                "            auraColor: 'none'\n" +
                "          }\n" +
                "        },\n" +
                "        hAxis: {\n" +
                "          title: \"Performer's Names\",\n" +
                "           viewWindow: {\n" +
                "            min: [7, 30, 0],\n" +
                "            max: [17, 30, 0]\n" +
                "          }\n" +
                "        },\n" +
                "        vAxis: {\n" +
                "          title: \"No. of Questions\"\n" +
                "        }\n" +
                "      };\n" +
                "\n" +
                "        var chart = new google.visualization.ColumnChart(document.getElementById('columnchart_material'));\n" +
                "\n" +
                "        chart.draw(data, options);\n" +
                "      }\n" +
                "    </script>\n" +
                "  </head>\n" +
                "  <body>\n" +
                "    <div id=\"columnchart_material\" style=\"\"></div>\n" +
                "  </body>\n" +
                "</html>";
        String finalPage=start+"<br/>";
        // The page is loaded from a string with an empty base URL; the chart script is still
        // fetched over the network, so drawing needs a connection.
        web_view.loadDataWithBaseURL("",finalPage, "text/html", null, "");
    }
}
