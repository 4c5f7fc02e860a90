/*
 * Fetches the exam levels of one fixed category from the server, shows them as a list, and opens a
 * sub-category screen for the level the user taps. The view is built in onCreateView, and the list
 * starts empty. sendRequest, called from outside, fetches only while the list is empty;
 * getExamLevelIds then posts the form through CallAddr, which passes the reply to getWebResponse.
 * That method flattens the nested JSON into ExamLevelHandler items and binds a new adapter, whose
 * taps come back to ItemClicked. The no-network image doubles as a retry button.
 */
package com.TalviMex.android.Bank.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.adapters.ExamLevelAdapter;
import com.TalviMex.android.Bank.classes.ExamLevelSubCategories;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.handlers.ExamLevelHandler;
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

public class GkTestsFragment extends Fragment implements View.OnClickListener, OnWebServiceResult, ExamLevelAdapter.ClickListener {
    RelativeLayout examLevelsPage;
    CustomTextviews noitemfound;
    ImageView no_network;

    /**
     * Kept so that getExamLevelIds can refuse to start a second request while this one is still
     * running.
     */
    CallAddr examLevelsCall;
    /**
     * Kept as a field so that a JSON failure can include the exact form that was sent in its error
     * report.
     */
    FormBody.Builder params;

    /**
     * Every parsed level. Its size decides whether sendRequest fetches and which offline view
     * appears, and ItemClicked reads it by adapter position.
     */
    ArrayList<ExamLevelHandler> arrexamlevelhandler;
    RecyclerView examLevels;
    ExamLevelAdapter adapter;

    boolean ischallenge;
    SearchView searchView;
    private String Query = "";

    boolean isAppinBg = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonUtilities.getClassNameFragment(this);

        View v = inflater.inflate(R.layout.gk_tests_fragment, container, false);

        examLevelsPage = v.findViewById(R.id.examlevels);
        noitemfound = v.findViewById(R.id.noitemfound);

        examLevels = v.findViewById(R.id.exam_level);
        examLevels.setLayoutManager(new LinearLayoutManager(getActivity()));

        // A new empty list is made each time the view is created, so a recreated view loads again
        // on the next sendRequest.
        arrexamlevelhandler = new ArrayList<>();


        no_network = v.findViewById(R.id.no_network);
        // Tapping this image calls onClick, which retries the fetch.
        no_network.setOnClickListener(this);
        return v;
    }


    /**
     * Returns at once when the fragment is detached, because the keyboard and the preferences both
     * need the activity. After one successful load, later calls only hide the keyboard and show v.
     */
    public void sendRequest(ImageView v) {
        if (getActivity() == null) {
            return;
        }

        CommonUtilities.hideKeyboard(getActivity());
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
        if (arrexamlevelhandler.size() == 0)
            getExamLevelIds();

    }

    public void getExamLevelIds() {
        // Stops a double tap on the retry image, or repeated sendRequest calls, from starting
        // overlapping requests.
        if (examLevelsCall != null && examLevelsCall.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        params = new FormBody.Builder();

        params.add("user_id", SharedPrefManager.getPrefVal(getActivity(), "user_id"));
        // The category and ischallenge=false are fixed here, and ItemClicked passes the same false
        // flag on to the next screen.
        params.add("category_id", "100379");
        params.add("ischallenge", "false");

        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {

            examLevelsCall = new CallAddr(getActivity(),
                    CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/exam_levels",
                    params,
                    CommonUtilities.SERVICE_TYPE.EXAM_LEVEL_ID,
                    this);
            examLevels.setVisibility(View.VISIBLE);
            no_network.setVisibility(View.GONE);

            // The loader is shown before execute and hidden at the top of getWebResponse.
            CommonUtilities.showLoading(getContext(), "Loading...", examLevelsCall, false);
            examLevelsCall.execute();

        } else {
            CommonUtilities.hideLoading();
            // If levels are already loaded, they stay visible and only a notice is shown;
            // otherwise the list is swapped for the retry image.
            if (arrexamlevelhandler.size() > 0)
                CommonUtilities.noNetwork(examLevelsPage);
            else {
                examLevels.setVisibility(View.GONE);
                no_network.setVisibility(View.VISIBLE);
                noitemfound.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == no_network.getId()) {
            getExamLevelIds();
        }
    }

    @Override
    public void ItemClicked(View view, int position) {

        // The position matches an index in the list because the adapter was built from this same
        // list.
        ExamLevelHandler handler = arrexamlevelhandler.get(position);

        Intent i = new Intent(getActivity(), ExamLevelSubCategories.class);
        i.putExtra("exam_level_id", handler.getExamLvlId());
        i.putExtra("exam_level_name", handler.getExamLvlName());
        i.putExtra("ischallenge", false);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        CommonUtilities.hideLoading();
        // An empty reply counts as failure. The list is hidden, but the retry image is not
        // offered.
        if (result.isEmpty()) {
            noitemfound.setText("Something went wrong. Please try later");
            noitemfound.setVisibility(View.VISIBLE);
            examLevels.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);

        } else {
            switch (service_type) {
                case EXAM_LEVEL_ID:
                    try {
                        JSONObject reader = new JSONObject(result);
                        int success = reader.getInt("success");
                        // With success 0, the server's message is rendered as HTML in place of the
                        // list.
                        if (success == 0) {
                            noitemfound.setText(Html.fromHtml(reader.getString("message")));
                            noitemfound.setVisibility(View.VISIBLE);
                            examLevels.setVisibility(View.GONE);
                            no_network.setVisibility(View.GONE);
                        } else {
                            // Levels are nested under each category_exam entry and flattened in
                            // order; for example, two categories holding 3 and 2 levels give 5
                            // rows, the first category's 3 first.
                            JSONArray jarray_category_exam = reader.getJSONArray("category_exam");
                            for (int i = 0; i < jarray_category_exam.length(); i++) {
                                JSONObject categoryExam = jarray_category_exam.getJSONObject(i);
                                JSONArray jarray_exam_levels = categoryExam.getJSONArray("exam_levels");

                                for (int j = 0; j < jarray_exam_levels.length(); j++) {
                                    ExamLevelHandler handler = new ExamLevelHandler();

                                    JSONObject examLevel = jarray_exam_levels.getJSONObject(j);
                                    handler.setExamLvlName(examLevel.getString("name"));
                                    handler.setExamLvlId(examLevel.getString("id"));
                                    handler.setTotalAttemptedTests(examLevel.getInt("total_attempted"));
                                    handler.setTotalTests(examLevel.getInt("total_tests"));

                                    arrexamlevelhandler.add(handler);
                                }
                            }
                            // A new adapter is made on each successful reply and bound to the
                            // whole list.
                            adapter = new ExamLevelAdapter(getActivity(), arrexamlevelhandler);
                            examLevels.setAdapter(adapter);
                            adapter.setClickListener(this);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The report carries the sent form and the raw reply, which helps show
                        // which field failed to parse.
                        CommonUtilities.sendErrorReport(getActivity(), service_type, params, result, e);
                        // Levels added before the failure are dropped, so sendRequest fetches again.
                        arrexamlevelhandler.clear();
                        noitemfound.setText("Something went wrong. Please try later");
                        noitemfound.setVisibility(View.VISIBLE);
                        examLevels.setVisibility(View.GONE);

                    } catch (Exception e) {
                        e.printStackTrace();
                        noitemfound.setText("Something went wrong. Please try later");
                        noitemfound.setVisibility(View.VISIBLE);
                        examLevels.setVisibility(View.GONE);
                        no_network.setVisibility(View.GONE);
                    }
                    break;


            }

        }

    }
}
