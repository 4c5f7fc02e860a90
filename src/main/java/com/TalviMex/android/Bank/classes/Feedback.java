/*
 * Collects a subject and a description and posts them, along with the user id, app version and
 * platform, to a feedback endpoint. onClick checks both fields, builds the form params and starts
 * a CallAddr request when online. getWebResponse hides the loader, shows the form again and
 * displays the server's message; the activity closes only after a success dialog's button is
 * pressed. An optional "app_in_bg" intent extra decides whether back navigation returns to the
 * dashboard or just closes the screen.
 */
package com.TalviMex.android.Bank.classes;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.fcm.FCMMessageHandler;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Feedback extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    Button submit;
    EditText _subject, _description;
    String subject_text = "";
    Toolbar toolbar;
    RelativeLayout parent;
    String userId;
    /**
     * Kept in a field so getWebResponse can attach the sent params to an error report.
     */
    FormBody.Builder param;

    // boolean flag - to check whether app is in background
    boolean isAppinBg = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);
        CommonUtilities.getClassName(Feedback.this);
        // Must run before setOnClickListener below, because init assigns submit.
        init();

        try {
            // The extra is optional. When it is present, its value replaces the default of true
            // and pending notifications are cleared. Any exception here is only logged, so
            // onCreate still completes.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("app_in_bg")) {
                isAppinBg = getIntent().getExtras().getBoolean("app_in_bg");
                FCMMessageHandler.clearNotifications();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        submit.setOnClickListener(this);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // SRC_ATOP tints the arrow white while keeping the drawable's own transparency.
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(Feedback.this, R.color.title_color));
        getSupportActionBar().setTitle("Feedback");

        // Read once at creation and reused for every submission from this screen.
        userId=SharedPrefManager.getPrefVal(Feedback.this,"user_id");
    }


    private void init() {
        submit = findViewById(R.id.submitFeedback);

        CommonUtilities.setTypeface(Feedback.this, submit, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);


        // _subject is bound to the cfe_subject view, and its text is sent as "subject".
        _subject = findViewById(R.id.cfe_subject);
        _description = findViewById(R.id.cfe_description);

        parent = findViewById(R.id.feedback_pg);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submitFeedback:
                // Both checks trim the text, so whitespace-only input counts as empty. The subject
                // is checked first, so only one message shows at a time.
                if (_subject.getText().toString().trim().length() == 0) {
                    CommonUtilities.showSnack(parent, "Please enter subject.");
                } else if (_description.getText().toString().trim().length() == 0) {
                    CommonUtilities.showSnack(parent, "Please describe your views.");
                } else {
                    subject_text = _subject.getText().toString().trim();
                    String description_text = _description.getText().toString().trim();

                    // defining the param here for sending feedback
                    param = new FormBody.Builder();
                    param.add("user_id",userId);
                    param.add("subject", subject_text);
                    param.add("app_name", "gk");
                    // Version is sent as name(code); for example, versionName "2.1" with
                    // versionCode 21 gives "2.1(21)".
                    param.add("app_version", CommonUtilities.getPackageInfo(Feedback.this).versionName + "(" + CommonUtilities.getPackageInfo(Feedback.this).versionCode + ")");
                    param.add("comment", description_text);
                    param.add("platform", "android");

                    // When offline, a snack is shown and the typed text stays in place; nothing is
                    // sent.
                    if (NetworkStatus.getInstance(Feedback.this).isConnectedToInternet()) {
                        // The form is hidden while the request runs, and getWebResponse makes it
                        // visible again.
                        parent.setVisibility(View.GONE);
                        CommonUtilities.showLoading(Feedback.this,"Loading",null,false);
                        CallAddr feedback = new CallAddr(Feedback.this, CommonUtilities.getDomainTwoUrl(Feedback.this) + "/app/exam_prep_app_upgraded/exam_prep.php/mobile_feedback", param, CommonUtilities.SERVICE_TYPE.POST_FEEDBACK, Feedback.this);
                        feedback.execute();
                    }else {
                        CommonUtilities.noNetwork(parent);
                    }
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //to hide keyboard
        CommonUtilities.hideKeyboard(Feedback.this);
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // check if app is in background, if so - go to dashboard, else simply pressing back button will suffice
        if (!isAppinBg) {
            Intent i = new Intent(Feedback.this, NewDashboard.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
            overridePendingTransition(android.R.anim.slide_in_left, (android.R.anim.slide_out_right));
            finish();
        } else {
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, (android.R.anim.slide_out_right));
        }
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        switch (service_type) {
            case POST_FEEDBACK:
                CommonUtilities.hideLoading();
                parent.setVisibility(View.VISIBLE);
                // An empty reply leaves the form filled, so the user can submit again.
                if (result.isEmpty()) {
                    CommonUtilities.showSnack(parent, "Something went wrong. Please try later");

                } else {
                    try {
                        JSONObject obj = new JSONObject(result);

                        int success = obj.getInt("success");

                        // On success 0, only the server's message is shown (HTML rendered to plain
                        // text) and the screen stays open for edits. Otherwise the dialog's button
                        // dismisses the shared CommonUtilities.dialog and finishes the activity.
                        if (success == 0) {
                            CommonUtilities.showDialog(Feedback.this, "", Html.fromHtml(obj.getString("message")) + "", View.GONE);
                        } else {
                            CommonUtilities.showDialog(Feedback.this, "", Html.fromHtml(obj.getString("message")) + "", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (CommonUtilities.dialog != null) {
                                        CommonUtilities.dialog.dismiss();
                                    }
                                    /**
                                     * Finish activity
                                     */
                                    finish();
                                }
                            }, 1);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Only JSON failures are reported with the request params; other
                        // exceptions are logged.
                        CommonUtilities.sendErrorReport(Feedback.this, service_type, param, result, e);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }


    //Initialise the action bar menu with home button
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // menuwithhome supplies the action_home item handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //specifying operations when item from action bar is clicked
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up goes through onBackPressed, so the keyboard is hidden and the app_in_bg
                // routing applies.
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, (android.R.anim.slide_out_right));
                break;
            case R.id.action_home:
                // The keyboard is hidden before switching to the dashboard so it does not stay
                // open over it.
                CommonUtilities.hideKeyboard(this);
                Intent i = new Intent(Feedback.this, NewDashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, (android.R.anim.slide_out_right));
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
