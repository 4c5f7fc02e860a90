/*
 * Displays how long each question of one test attempt took, as loaded from the server. Nothing in
 * onCreateView starts the request: loading begins at getTimeAnalysis, which a tap on the
 * no_network image also calls. getWebResponse parses the reply into one full list and two filtered
 * lists, then shows the full list. onClick swaps the RecyclerView adapter between those lists and
 * restyles the three filter buttons. The results page (parent), the subscription panel
 * (subscribed) and the no_network image are switched so that each outcome shows its own panel.
 */
package com.TalviMex.android.Bank.analytics;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.adapters.TimeAnalysisAdapter;
import com.TalviMex.android.Bank.handlers.TimeAnalysisHandler;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeAnalysisFragment extends Fragment implements OnWebServiceResult,View.OnClickListener{

    RecyclerView time_data;
    /**
     * Kept as a field so that a parse failure in getWebResponse can send these same request
     * parameters with its error report.
     */
    FormBody.Builder param;
    View  v;
    /**
     * Every row from the last response, in server order; takenmodel and savermodel hold the same
     * handler objects, split by their saved flag, and all three are cleared together before each
     * refill.
     */
    List<TimeAnalysisHandler> model=new ArrayList<TimeAnalysisHandler>();
    LinearLayout parent;
    TextView time_txt,no_item;
    List<TimeAnalysisHandler> takenmodel=new ArrayList<TimeAnalysisHandler>();
    List<TimeAnalysisHandler> savermodel=new ArrayList<TimeAnalysisHandler>();
    RelativeLayout subscribed;
    ImageView no_network;
    Button subscribe_btn;
    TextView subscribe_txt_msg;
    Button all,saver_btn,taken_btn;
    public TimeAnalysisFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


      // attachToRoot is false because the fragment framework adds the returned view to the
      // container itself.
      v=inflater.inflate(R.layout.time_analysis_fragment, container, false);

        time_data=v.findViewById(R.id.time_data);
        time_txt=v.findViewById(R.id.time_txt);
        parent = v.findViewById(R.id.time_analysis_page);


        subscribed = v. findViewById(R.id.subscribed);
        no_item=v.findViewById(R.id.no_item);
        no_network=v.findViewById(R.id.no_network);
        // The no-network image doubles as a retry button: onClick routes its id to
        // getTimeAnalysis.
        no_network.setOnClickListener(this);

        all=v.findViewById(R.id.all_btn);
        saver_btn=v.findViewById(R.id.saver_btn);
        taken_btn=v.findViewById(R.id.taken_btn);
        subscribe_txt_msg=v.findViewById(R.id.text_msg);
        subscribe_btn=v.findViewById(R.id.subscribe_btn);

        all.setOnClickListener(this);
        saver_btn.setOnClickListener(this);
        taken_btn.setOnClickListener(this);
        return v;
    }

    /**
     * Posts the attempt id, user id and test id, and shows a loading dialog; the reply comes back
     * asynchronously through getWebResponse with type GET_TIME_ANALYSIS, because this fragment is
     * passed as the listener. The fragment's arguments must carry the "ttakenId" and "test_id"
     * keys; the attempt id is sent under the form name "ttakenid".
     */
    public void getTimeAnalysis() {

            if(getActivity()==null){
                return;
            }

            param = new FormBody.Builder();
        param.add("ttakenid",getArguments().getString("ttakenId"));
        param.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
        param.add("test_id",getArguments().getString("test_id"));

        // When online, every panel is hidden while loading, so only the spinner shows until the
        // reply arrives.
        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            CallAddr call=new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity())+ "/app/exam_prep_app_upgraded/exam_prep.php/time_wise_analysis", param, CommonUtilities.SERVICE_TYPE.GET_TIME_ANALYSIS,this);
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            CommonUtilities.showLoading(getContext(),"Loading",null,false);
            subscribed.setVisibility(View.GONE);

            call.execute();
        }
        else{

            // When offline, only the retry image is left visible, and any spinner still showing
            // from an earlier request is closed.
            parent.setVisibility(View.GONE);
            CommonUtilities.hideLoading();
            no_network.setVisibility(View.VISIBLE);
            subscribed.setVisibility(View.GONE);

        }
    }
    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Ignores replies that arrive after the fragment has lost its activity or is no longer added.
     * Otherwise it closes the spinner first, so every outcome below, including a parse failure,
     * leaves no loading dialog open.
     */
    @Override
    public void getWebResponse(String res, CommonUtilities.SERVICE_TYPE type)
    {
        if(getActivity()==null){
            return;
        }
        if(isDetached()){
            return;
        }
        if(isAdded()){
            CommonUtilities.hideLoading();
        switch (type) {
            case GET_TIME_ANALYSIS:

                // An empty body shows a generic dialog whose button closes the whole activity.
                if (!res.isEmpty()) {
                try {

                    JSONObject responseObj = new JSONObject(res);
                    // The "success" codes route as follows: 0 shows the server message in a dialog
                    // that finishes the activity; 2 shows the subscription panel with
                    // HTML-rendered text, hides its button and returns; any other non-zero value
                    // goes on to the user_subscribed check.
                    if (responseObj.getInt("success") != 0) {
                        if(responseObj.getInt("success")==2){
                            subscribed.setVisibility(View.VISIBLE);
                            parent.setVisibility(View.GONE);
                            subscribe_txt_msg.setText(Html.fromHtml(responseObj.getString("message")));
                            subscribe_btn.setVisibility(View.GONE);
                            return;
                        }

                    // When user_subscribed is 0, the subscription panel shows the plain message
                    // and keeps its button visible, with a listener that does nothing.
                    if (responseObj.getInt("user_subscribed") != 0) {

                        // The lists are cleared so that a retry replaces the rows instead of
                        // appending duplicates.
                        takenmodel.clear();
                        savermodel.clear();
                        model.clear();
                        parent.setVisibility(View.VISIBLE);
                        subscribed.setVisibility(View.GONE);
                        time_txt.setText(responseObj.getString("saved_time"));
                        JSONArray timeArray = responseObj.getJSONArray("time_analysis");
                        for (int i = 0; i < timeArray.length(); i++) {
                            JSONObject timeObj = timeArray.getJSONObject(i);
                            TimeAnalysisHandler handler = new TimeAnalysisHandler();
                            handler.setQueNo(timeObj.getInt("que_no"));
                            handler.setTopicName(timeObj.getString("topic_name"));
                            handler.setTime(timeObj.getString("time"));
                            handler.setSaved(timeObj.getInt("saved"));

                            model.add(handler);
                            // Rows are split on saved: 0 goes to takenmodel and 1 to savermodel,
                            // and any other value stays only in model. For example, rows with
                            // saved 0, 1 and 2 give model 3 rows, takenmodel 1 and savermodel 1.
                            if(timeObj.getInt("saved")==0){
                                takenmodel.add(handler);
                            }
                            else if(timeObj.getInt("saved")==1){
                                savermodel.add(handler);
                            }
                        }
                        // The first display always uses the full list; the filter buttons are not
                        // restyled here.
                        TimeAnalysisAdapter adapter = new TimeAnalysisAdapter(getActivity(), model);
                        time_data.setAdapter(adapter);
                        time_data.setLayoutManager(new LinearLayoutManager(getActivity()));

                    }
                    else {
                        subscribed.setVisibility(View.VISIBLE);
                        parent.setVisibility(View.GONE);
                        subscribe_txt_msg.setText(responseObj.getString("message"));
                        subscribe_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                    }
                }
                else{
                    CommonUtilities.showDialog(getActivity(), "", ""+ Html.fromHtml(responseObj.getString("message")), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtilities.dialog.dismiss();
                            getActivity().finish();

                        }
                    }, 1);
                }                }
             catch (JSONException e) {
                 // A missing key or a wrong type in any row stops parsing at that point, so the
                 // lists can hold only the rows read so far; the failure is reported together with
                 // the request parameters and the raw response.
                 e.printStackTrace();

                 CommonUtilities.sendErrorReport(getActivity(), type, param, res, e);
             }
            catch (Exception e) {
                // Any other exception is only printed, and the panels stay in whatever state was
                // already set.
                e.printStackTrace();
            }
            }

            else{
                    CommonUtilities.showDialog(getActivity(), "", "Something went wrong. Please try later", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtilities.dialog.dismiss();
                            getActivity().finish();

                        }
                    }, 1);
                }

        }
    }
    }

    /**
     * Every click first returns all three filter buttons to their unselected icon, colour and
     * background; the case below then highlights only the chosen button.
     */
    @Override
    public void onClick(View view) {
        saver_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver, 0, 0, 0);
        taken_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken, 0, 0, 0);
        taken_btn.setTextColor(Color.parseColor("#a3a3a3"));
        all.setTextColor(Color.parseColor("#a3a3a3"));
        saver_btn.setTextColor(Color.parseColor("#a3a3a3"));
        all.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_analysis_all_grey_btn));
        saver_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_analysis_saver_grey_btn));
        taken_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_analysis_taken_grey_btn));
        // The no_network case also passes through the reset above before it retries.
        switch (view.getId()){
            case R.id.all_btn:
                TimeAnalysisAdapter adapter = new TimeAnalysisAdapter(getActivity(), model);
                time_data.setAdapter(adapter);
                time_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                all.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_analysis_all_btn));
                all.setTextColor(Color.WHITE);
                time_data.setVisibility(View.VISIBLE);
                no_item.setVisibility(View.GONE);
                break;

            case R.id.saver_btn:


                    // An empty saver list shows a message in place of the list; the RecyclerView
                    // keeps its previous adapter but is hidden.
                    if (savermodel.size() == 0) {
                        no_item.setText("You did not save any time on any question");
                        time_data.setVisibility(View.GONE);
                        no_item.setVisibility(View.VISIBLE);
                    } else {
                        TimeAnalysisAdapter adapterSaver = new TimeAnalysisAdapter(getActivity(), savermodel);
                        time_data.setAdapter(adapterSaver);
                        time_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                        time_data.setVisibility(View.VISIBLE);
                        no_item.setVisibility(View.GONE);
                    }
                    saver_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_analysis_saver_blue_btn));
                saver_btn.setTextColor(Color.WHITE);
                saver_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver_w, 0, 0, 0);
                taken_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken, 0, 0, 0);
                break;

            case R.id.taken_btn:
                // An empty taken list is handled the same way, with its own message.
                if (takenmodel.size() == 0) {
                    no_item.setText("You did not take any time on any question");
                    time_data.setVisibility(View.GONE);
                    no_item.setVisibility(View.VISIBLE);
                } else {
                    TimeAnalysisAdapter adapterTaken = new TimeAnalysisAdapter(getActivity(), takenmodel);
                    time_data.setAdapter(adapterTaken);
                    time_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                    time_data.setVisibility(View.VISIBLE);
                    no_item.setVisibility(View.GONE);
                }
                saver_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.saver, 0, 0, 0);
                taken_btn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.taken_w, 0, 0, 0);
                taken_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.time_analysis_taken_blue_btn));
                taken_btn.setTextColor(Color.WHITE);
                break;
            case R.id.no_network:
                getTimeAnalysis();
                break;
        }

    }
}
