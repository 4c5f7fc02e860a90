/*
 * Fetches the exam notifications for a given rid from the server and shows the returned HTML in a
 * WebView. onCreate reads the intent extras, which decide the rid, the title, whether pending
 * notifications are cleared and how back behaves, and then calls getAlerts. getAlerts sends the
 * request or, when offline, shows a tappable image that calls it again. getWebResponse hides the
 * loader and loads the reply's data field into the WebView.
 */
package com.TalviMex.android.Bank.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.fcm.FCMMessageHandler;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamAlerts extends AppCompatActivity implements OnWebServiceResult, View.OnClickListener {

    CallAddr service;
    FormBody.Builder parameters;
    private WebView alerts;
    /**
     * Read twice in onCreate; the later hasExtra read decides the value, which is an empty string
     * when the intent carries no rid.
     */
    String rid;
    LinearLayout parent;
    ImageView no_network;
    public String uri;
    public String title = "";
    /**
     * getAlerts sets newservice to true before any request, so replies take the JSON branch of
     * getWebResponse. loaded turns true once a request has started; after that, an offline retry
     * shows a snack instead of the full-screen image.
     */
    Boolean newservice = false, loaded = false;
    /**
     * Stays true, which keeps the normal back behaviour, unless the intent carries extra_data and
     * app_in_bg is false.
     */
    boolean isAppinBg=true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtilities.getClassName(ExamAlerts.this);

        try {
            // Extras are read inside a try, so a malformed intent does not stop the screen
            // opening. getInt returns 0 for a missing key, so notifications are cleared only when
            // extra_data is present and came_from_notifications is exactly 1.
            Intent in=getIntent();
            if(in.getExtras()!=null)
            {
                rid=   getIntent().getExtras().getString("rid");
                if(in.getExtras().getString("extra_data")!=null){
                    if(getIntent().getExtras().getInt("came_from_notifications")==1)
                        FCMMessageHandler.clearNotifications();
                    isAppinBg = getIntent().getExtras().getBoolean("app_in_bg");

                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        setContentView(R.layout.examalert);
        Toolbar toolbar = findViewById(R.id.exam_alert_header);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(ExamAlerts.this, R.color.title_color));
        // With no extras, getExtras() returns null and the resulting exception selects the default
        // title. Extras that lack a title key throw nothing, so the default is not used.
        try{
            getSupportActionBar().setTitle(getIntent().getExtras().getString("title"));
        }catch(Exception ex)
        {
            getSupportActionBar().setTitle("Exam Notifications");
            ex.printStackTrace();
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        parent = findViewById(R.id.parent);
        alerts = findViewById(R.id.jobalert);
        rid = getIntent().hasExtra("rid") ? getIntent().getStringExtra("rid") : "";
        no_network = findViewById(R.id.no_network);
        no_network.setOnClickListener(this);
        getAlerts();

    }

    /**
     * Rebuilds the parameters on each call. Online, the content is hidden and the loader shown
     * until getWebResponse restores it. Offline on the first try, the content is swapped for the
     * no_network image, whose tap calls this again. Offline after an earlier request, only a snack
     * appears.
     */
    void getAlerts() {
        parameters = new FormBody.Builder();
        uri = CommonUtilities.getDomainTwoUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/list_notification";
        parameters.add("rid", rid);
        newservice = true;
        alerts.getSettings().setBuiltInZoomControls(true);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            loaded = true;
            parent.setVisibility(View.GONE);
            CommonUtilities.showLoading(this, "Loading", null, false);
            service = new CallAddr(this, uri, parameters, CommonUtilities.SERVICE_TYPE.GET_EXAM_ALERT_INFO, this);
            service.execute();
        } else if (loaded) {
            CommonUtilities.noNetwork(parent);
        } else {
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void getWebResponse(String output, CommonUtilities.SERVICE_TYPE service_type) {
        CommonUtilities.hideLoading();
        parent.setVisibility(View.VISIBLE);
        if (output.isEmpty()) {
            CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
        } else {
            if (newservice) {
                try {
                    // Only success 1 loads anything. The data string is rendered as HTML with the
                    // second domain URL as base, so relative links in it resolve against that
                    // domain. Other values leave the WebView unchanged.
                    if (new JSONObject(output).getInt("success") == 1) {
                        alerts.loadDataWithBaseURL(CommonUtilities.getDomainTwoUrl(this), new JSONObject(output).getString("data"), null, null, "");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    CommonUtilities.sendErrorReport(ExamAlerts.this, service_type, parameters, output, e);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                alerts.loadDataWithBaseURL(CommonUtilities.getDomainTwoUrl(this), output, null, null, "");
            }
        }
    }
    @Override
    public void onBackPressed() {
        if(!isAppinBg){
            Intent in = new Intent(ExamAlerts.this, NewDashboard.class);
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(in);
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            finish();
        }
        else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent in;
        switch (item.getItemId()) {
            case android.R.id.home:
                // up button in action bar clicked; go back
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case R.id.action_home:
                in = new Intent(ExamAlerts.this, NewDashboard.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(in);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == no_network.getId()) {
            getAlerts();
        }
    }
}
