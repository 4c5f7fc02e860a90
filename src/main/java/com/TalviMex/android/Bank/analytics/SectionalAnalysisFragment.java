/*
 * Fetches the section-wise analysis of one test attempt and shows it in a list, one row per
 * section, or else a message panel. getSectionalAnalysis posts the "ttakenId" argument as
 * testtaken_id through CallAddr when the device is online, hides the content and shows a loader.
 * CallAddr later calls getWebResponse with GET_SECTIONAL_ANALYSIS. That callback hides the loader
 * and picks one of four outcomes from the JSON: error dialog, subscription panel, message panel,
 * or the section list. The views are looked up in onCreateView, so getSectionalAnalysis only works
 * after the view has been created.
 */
package com.TalviMex.android.Bank.analytics;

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
import com.TalviMex.android.Bank.adapters.SectionwiseAnalysisAdapter;
import com.TalviMex.android.Bank.handlers.SectionwiseAnalysisHandler;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionalAnalysisFragment extends Fragment implements OnWebServiceResult {

    View v;
    RecyclerView section_data;
    SectionwiseAnalysisHandler handler;
    /**
     * Reused across responses; it is cleared before each successful parse, so rows never pile up
     * after repeated loads.
     */
    List<SectionwiseAnalysisHandler> models = new ArrayList<>();
    LinearLayout parent;
    RelativeLayout subscribed,output;
    TextView subscribe_txt_msg;
    Button subscribe_btn;
    ImageView no_network;

    /**
     * Kept as a field so that a JSON parse failure in getWebResponse can send the request that
     * produced the bad response in the error report.
     */
    FormBody.Builder params;

    public SectionalAnalysisFragment() {

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.sectional_analysis, container, false);

        section_data = v.findViewById(R.id.sectional_data);
        parent = v.findViewById(R.id.sectional_analysis_page);
        subscribed = v.findViewById(R.id.subscribed);
        output = v.findViewById(R.id.output);
        subscribe_txt_msg = v.findViewById(R.id.text_msg);
        subscribe_btn = v.findViewById(R.id.subscribe_btn);
        no_network = v.findViewById(R.id.no_network);
        // The no-network image doubles as a retry button that repeats the whole request.
        no_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSectionalAnalysis();
            }
        });

        return v;
    }

    public void getSectionalAnalysis(){
        // GeneralAnalysis calls this from its page listener, which can happen while the fragment
        // is not attached; without an activity there is no context for the network check or the
        // loader.
        if (getActivity() == null){
            return;
        }
        params = new FormBody.Builder();
        // Needs the "ttakenId" argument that GeneralAnalysis puts into the shared brief bundle.
        params.add("testtaken_id",getArguments().getString("ttakenId") );

        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
            CallAddr call = new CallAddr(
                    getActivity(),
                    CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/section_wise_analysis",
                    params,
                    CommonUtilities.SERVICE_TYPE.GET_SECTIONAL_ANALYSIS,
                    this);
            // The content stays hidden until the response arrives; getWebResponse makes it visible
            // again before it handles the result.
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            CommonUtilities.showLoading(getContext(),"Loading",null,false);
            subscribed.setVisibility(View.GONE);
            call.execute();
        } else {
            parent.setVisibility(View.GONE);
            // The loader is hidden here as well, in case one is still showing from an earlier
            // call, before the retry image is shown.
            CommonUtilities.hideLoading();
            no_network.setVisibility(View.VISIBLE);
            subscribed.setVisibility(View.GONE);
        }


    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        // A response can arrive after the user has left the page or the activity; each of these
        // checks then drops it, so no view is touched and getActivity is never used while null.
        if (getActivity() == null) {
            return;
        } else {
            if (isDetached()) {
                return;
            } else {
                if (isAdded()) {
                    parent.setVisibility(View.VISIBLE);
                    CommonUtilities.hideLoading();
                    switch (service_type) {
                        case GET_SECTIONAL_ANALYSIS:
                            // An empty body is treated as a failure: the dialog's button closes
                            // the whole analysis activity, not just this page.
                            if( result.isEmpty() ){
                                CommonUtilities.showDialog(getActivity(),"","Something went wrong. Please try later",new View.OnClickListener(){
                                    @Override
                                    public void onClick(View v) {
                                        CommonUtilities.dialog.dismiss();
                                        getActivity().finish();
                                    }
                                },1);
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // The checks run in order: success 0 first, then
                                    // user_subscribed 0, then success 2. A response with success 2
                                    // and user_subscribed 0 therefore shows the subscribe panel.
                                    // getInt throws JSONException when a key is missing, which
                                    // ends up in the catch below.
                                    if( jsonObject.getInt("success") == 0 ){
                                        CommonUtilities.showDialog(getActivity(),"",Html.fromHtml(jsonObject.getString("message")).toString(),new View.OnClickListener(){
                                            @Override
                                            public void onClick(View v) {
                                                CommonUtilities.dialog.dismiss();
                                                getActivity().finish();
                                            }
                                        },1);
                                    } else if( jsonObject.getInt("user_subscribed") == 0 ){
                                        subscribed.setVisibility(View.VISIBLE);
                                        output.setVisibility(View.GONE);
                                        subscribe_txt_msg.setText(jsonObject.getString("message"));
                                        subscribe_btn.setOnClickListener(new View.OnClickListener(){
                                            @Override
                                            public void onClick(View v) {

                                            }
                                        });

                                    } else  if (jsonObject.getInt("success") == 2){
                                        subscribed.setVisibility(View.VISIBLE);
                                        output.setVisibility(View.GONE);
                                        subscribe_txt_msg.setText(Html.fromHtml(jsonObject.getString("message")));
                                        // Same panel as the unsubscribed case, but the message is
                                        // rendered as HTML and the subscribe button is hidden.
                                        subscribe_btn.setVisibility(View.GONE);
                                    } else {
                                        subscribed.setVisibility(View.GONE);
                                        output.setVisibility(View.VISIBLE);
                                        models.clear();
                                        // Each section's fields are read as strings, and each one
                                        // becomes one list row in the order the server sends them;
                                        // a missing field throws and skips the whole list.
                                        JSONArray array = jsonObject.getJSONArray("sections");
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject section = array.getJSONObject(i);
                                            handler = new SectionwiseAnalysisHandler();
                                            handler.setSec_name(section.getString("sec_name"));
                                            handler.setSec_attempt(section.getString("sec_attempt"));
                                            handler.setSec_correct(section.getString("sec_correct"));
                                            handler.setSec_score(section.getString("sec_score"));
                                            handler.setSec_timetaken(section.getString("sec_timetaken"));
                                            handler.setSec_ques(section.getString("sec_ques"));
                                            handler.setSec_num(section.getString("sec_num"));
                                            models.add(handler);
                                        }
                                        // A new adapter is made for each response from the freshly
                                        // filled list.
                                        SectionwiseAnalysisAdapter adapter = new SectionwiseAnalysisAdapter(getActivity(), models);
                                        section_data.setAdapter(adapter);
                                        section_data.setLayoutManager(new LinearLayoutManager(getActivity()));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // Only JSON failures are reported, with the request parameters
                                    // and the raw response; any other exception is only printed.
                                    CommonUtilities.sendErrorReport(getActivity(), service_type, params, result, e);
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                            break;
                    }
                }
            }
        }
    }
}
