/*
 * Lists the tests for one category, sub-category and level passed in through the launching intent,
 * or the challenge tests when the "ischallenge" extra is true. Each onResume posts those extras as
 * a form to the test_list service. getWebResponse parses the reply into TestListModel items and
 * adds them to a TestListAdapter shown in the RecyclerView. When offline with an empty list, a
 * tappable no-network image replaces the list, and tapping it sends the same request again.
 */
package com.TalviMex.android.Bank.classes;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.adapters.TestListAdapter;
import com.TalviMex.android.Bank.handlers.TestListModel;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tests extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {
    RecyclerView test_list;
    JSONArray tlistArr;
    JSONObject tlistObj;
    TestListAdapter adapter;
    /**
     * Chooses the title: the "test_name" extra for normal lists, a fixed "Challenge Zone" title
     * for challenges.
     */
    boolean ischallenge;
    TextView no_test;
    ImageView no_network;
    public RelativeLayout tests_page;
    /**
     * Attempt state of the item being parsed, read once and used both for setAttempted and for the
     * resume flag.
     */
    int test_attempted = 0;

    TestListModel test = null;

    /**
     * Kept as a field so a parse failure can attach the posted form to its error report.
     */
    FormBody.Builder param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tests_under_subtopics);
        CommonUtilities.getClassName(this);
        tests_page = findViewById(R.id.tests_page);
        Toolbar toolbar=findViewById(R.id.actionbar_header);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        toolbar.setTitleTextColor(ContextCompat.getColor(this,R.color.title_color));
        test_list = findViewById(R.id.testlists);
        no_test = findViewById(R.id.no_tests);
        // The activity expects to be started with extras; the same "ischallenge" value is also
        // sent to the server.
        ischallenge=getIntent().getExtras().getBoolean("ischallenge");
        if (!ischallenge) {
            setTitle(getIntent().getExtras().getString("test_name"));
        } else
            setTitle("Challenge Zone");

        // One adapter is created per activity, and its item list is reused and refilled on each
        // successful reply.
        adapter = new TestListAdapter(this);
        test_list.setAdapter(adapter);
        test_list.setLayoutManager(new LinearLayoutManager(this));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The list is fetched again on every resume, so coming back from a test shows its updated
        // state.
        getTestList();

    }
    private void getTestList() {
        param = new FormBody.Builder();
        param.add("user_id", SharedPrefManager.getPrefVal(this,"user_id"));
        param.add("category_id", getIntent().getStringExtra("category_id"));
        param.add("exam_level_id", getIntent().getStringExtra("exam_level_id"));
        param.add("sub_cat_id", getIntent().getStringExtra("sub_cat_id"));
        // The boolean is sent as the text "true" or "false".
        param.add("ischallenge", getIntent().getExtras().getBoolean("ischallenge")+"");
        param.add("prod_id", getIntent().getStringExtra("product_id"));
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            CallAddr testListCall = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this)+ "/app/exam_prep_app_upgraded/exam_prep.php/test_list", param, CommonUtilities.SERVICE_TYPE.TEST_LIST, this);
            // The loading indicator is hidden in the TEST_LIST branch of getWebResponse.
            CommonUtilities.showLoading(this, "Loading", false);
            no_network.setVisibility(View.GONE);
            test_list.setVisibility(View.VISIBLE);
            testListCall.execute();
        } else {
          // Offline with items already shown, the list stays and only a no-network notice appears;
          // with an empty list the image takes the list's place.
          if(adapter.arr_topicsubcathandler.size()>0) {
              CommonUtilities.noNetwork(tests_page);
          }
          else{
                no_network.setVisibility(View.VISIBLE);
                test_list.setVisibility(View.GONE);
                no_test.setVisibility(View.GONE);
            }

        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);

        return true;

    }
    @Override

    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_home:
                Intent intent = new Intent(this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        // Only TEST_LIST replies are handled here; any other type is ignored.
        switch (type) {
            case TEST_LIST:
                CommonUtilities.hideLoading();
                if (result.isEmpty()) {
                    no_test.setVisibility(View.VISIBLE);
                    no_test.setText("Something went wrong. Please try later");
                    test_list.setVisibility(View.GONE);
                } else {

                    try {
                        JSONObject rootObj = new JSONObject(result);
                        // success == 0 shows the server's message in place of the list; any other
                        // value is treated as success.
                        if ((rootObj.getInt("success") == 0)) {
                            no_test.setText(Html.fromHtml(rootObj.getString("message")));
                            test_list.setVisibility(View.GONE);
                            no_test.setVisibility(View.VISIBLE);

                        } else {
                            // Clearing before refilling keeps repeated onResume calls from
                            // duplicating entries.
                            adapter.arr_topicsubcathandler.clear();

                            tlistArr = rootObj.getJSONArray("test_list");
                            test_list.setVisibility(View.VISIBLE);
                            no_test.setVisibility(View.GONE);
                            for (int i = 0; i < tlistArr.length(); i++) {

                                test = new TestListModel();
                                tlistObj = tlistArr.getJSONObject(i);
                                test_attempted = tlistObj.getInt("attempted");
                                // test_taken_id is optional: a missing value is only logged, and
                                // the item is still built and added.
                                try{
                                    test.setTest_taken_id(tlistObj.getString("test_taken_id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // These fields are required; a missing one throws out of the loop,
                                // so items added so far stay, the rest are dropped, and an error
                                // report is sent.
                                test.setTestId(tlistObj.getString("id"));
                                test.setTestName(tlistObj.getString("name"));
                                test.setUnlocked(tlistObj.getInt("unlocked"));
                                test.setTotalTime(tlistObj.getInt("total_time"));
                                test.setIsMock(tlistObj.getInt("isMock"));
                                test.setLanguage(tlistObj.getInt("lang"));
                                test.setTestDate(tlistObj.getString("date"));
                                test.setSectionCount(tlistObj.getInt("section_cnt"));
                                test.setPlayAsChallenge(tlistObj.getInt("play_as_challange"));
                                // challenge_id is set only when the reply includes it.
                                if (tlistObj.has("challenge_id"))
                                    test.setChallenge_id(tlistObj.getString("challenge_id"));

                                test.setAttempted(test_attempted);
                                test.setTotalQuestions(tlistObj.getInt("num_ques"));
                                test.setHandle(tlistObj.getInt("handle"));

                                // An attempted value of 2 marks the test as resumable; other
                                // values are only stored through setAttempted.
                                if (test_attempted == 2)
                                    test.setIsresume(true);

                                adapter.addItem(test);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed reply is reported together with the posted form and the raw
                        // body; other exceptions are only printed.
                        CommonUtilities.sendErrorReport(this, type, param, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the no-network image registers this listener, so a tap retries the same request
        // built from the intent extras.
        if (v.getId() == no_network.getId()) {
            getTestList();
        }
    }
}
