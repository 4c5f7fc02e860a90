/*
 * Lets a signed-in user change their password. onClick checks the three fields against each other
 * and against the password cached from the secret preferences, then posts the old and new values
 * to the server. getWebResponse handles the reply: on success it saves the new password to the
 * secret preferences and to the local user_detail table, clears the fields, and shows a dialog
 * whose button closes the screen. The params field is shared by both steps, so a bad reply can be
 * reported together with the request that caused it.
 */
package com.TalviMex.android.Bank.classes;

import android.content.ContentValues;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.database.DBHelper;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity implements View.OnClickListener,OnWebServiceResult{

    LinearLayout change_pwd_page;
    CallAddr changepassword;
    EditText current_pwd,new_pwd,cnfrm_pwd;
    TextView texterror;
    DBHelper dbhelper;
    Button submit;
    /**
     * Read once in onCreate. Every check in onClick and the o_pass value sent to the server use
     * this cached copy, not a fresh read.
     */
    String current_password;
    CoordinatorLayout container;
    Toolbar toolbar;
    /**
     * Built in onClick only once all checks pass. It is kept as a field so getWebResponse can pass
     * the same request body to sendErrorReport.
     */
    FormBody.Builder params;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_passwrd);
        CommonUtilities.getClassName(ChangePassword.this);
        change_pwd_page=findViewById(R.id.change_pwd_page);
        dbhelper = CommonUtilities.getDBObject(this);
        container = findViewById(R.id.container);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        current_password = SharedPrefManager.getSecretPrefVal(ChangePassword.this, "password");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Change Password");
        // The back arrow is tinted white with SRC_ATOP, which keeps the icon's shape and replaces
        // its colour, before it becomes the up indicator.
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(ChangePassword.this, R.color.title_color));
        current_pwd=findViewById(R.id.current_pwd);
        new_pwd=findViewById(R.id.new_pwd);
        cnfrm_pwd=findViewById(R.id.cnfrm_pwd);
        submit=findViewById(R.id.submit);
        CommonUtilities.setTypeface(ChangePassword.this, submit, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        texterror=findViewById(R.id.texterror);
        CommonUtilities.setTypeface(ChangePassword.this, texterror, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(ChangePassword.this, new_pwd, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(ChangePassword.this, current_pwd, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(ChangePassword.this, cnfrm_pwd, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        // setPadding takes raw pixels, so these 10-pixel insets look smaller on denser screens.
        new_pwd.setPadding(10,10,10,10);
        current_pwd.setPadding(10,10,10,10);
        cnfrm_pwd.setPadding(10,10,10,10);

        submit.setOnClickListener(this);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void getWebResponse(String output, CommonUtilities.SERVICE_TYPE service_type){
        CommonUtilities.hideLoading();
        if (output.isEmpty()) {
            CommonUtilities.showSnack(change_pwd_page,"Something went wrong. Please try later");
        } else {
            switch (service_type) {
                case CHANGEPASSWORD:
                    try {
                        JSONObject data = new JSONObject(output);
                        // A missing or non-numeric success key throws JSONException and lands in
                        // the report branch below. Any value other than 1 is treated as a refusal.
                        if (data.getInt("success") == 1) {
                            // Html.fromHtml drops the server's markup, and the empty-string
                            // concatenation turns the result into plain text. The dialog button
                            // only dismisses and finishes, so the saving below runs at once while
                            // the dialog is still showing.
                            CommonUtilities.showDialog(ChangePassword.this, "", ""+Html.fromHtml(data.getString("message")), new View.OnClickListener() {
                                @Override
                                public void onClick(View v){
                                    if(CommonUtilities.dialog!=null){
                                        CommonUtilities.dialog.dismiss();
                                    }finish();
                                }
                            }, 1);
                            // The new password is read before the fields are cleared a few lines
                            // down. Clearing them first would store an empty string here and in
                            // the database.
                            SharedPrefManager.setSecretPrefVal(ChangePassword.this,"password",new_pwd.getText().toString());
                            ContentValues cv=new ContentValues();
                            cv.put("password",new_pwd.getText().toString());
                            // Only the row for the user_id held in the plain preferences is
                            // updated. This keeps the local copy in step with the secret
                            // preference just written.
                            dbhelper.updateRecords("user_detail",cv,"user_id = '"+SharedPrefManager.getPrefVal(ChangePassword.this, "user_id")+"'",null);
                            current_pwd.setText("");
                            new_pwd.setText("");
                            cnfrm_pwd.setText("");
                        }
                        else{
                            // On refusal the fields stay as typed, so the user can correct them
                            // and submit again.
                            CommonUtilities.showDialog(ChangePassword.this, "Information", "" + Html.fromHtml(data.getString("message")), View.GONE);
                            }

                    }catch (JSONException e) {
                        // Malformed JSON is reported with the request body and raw reply; any
                        // other exception is only printed.
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(ChangePassword.this, service_type, params, output, e);
                        }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            CommonUtilities.hideKeyboard(ChangePassword.this);
                if(current_pwd.getText().toString().trim().length()==0){
                    CommonUtilities.showSnack(container,"Please Enter Current Password");
                    }
                    else if(new_pwd.getText().toString().trim().length()==0)
                    {
                        CommonUtilities.showSnack(container,"Please Enter New Password.");
                    }
                    else if(new_pwd.getText().toString().trim().length()<6){
                        CommonUtilities.showSnack(container,"Password should be greater than 6 characters.");
                    }
                    else if(cnfrm_pwd.getText().toString().trim().length()==0){
                        CommonUtilities.showSnack(container,"Please fill Confirm Password.");

                    }else if(!current_pwd.getText().toString().trim().equals(current_password))
                    {
                        CommonUtilities.showSnack(container,"Current Password does not match.");
                    }
                        else if(!new_pwd.getText().toString().equals(cnfrm_pwd.getText().toString())){
                            CommonUtilities.showSnack(container,"New and Confirm Password do not match.");
                            }
                    else if(new_pwd.getText().toString().trim().equals(current_password)){
                        CommonUtilities.showSnack(container,"New Password should be different from Old Password.");
                    }
                    else{
                        // A fresh builder is made for each submit, so fields from an earlier
                        // attempt never carry over.
                        params = new FormBody.Builder();
                        params.add("user_id", SharedPrefManager.getPrefVal(ChangePassword.this, "user_id"));
                        params.add("o_pass", current_password);
                        params.add("c_pass", new_pwd.getText().toString());
                        params.add("platform", "mobile");
                        // Offline, no request is made and the message goes to change_pwd_page,
                        // while the validation snacks use container. Online, the loader appears
                        // after execute and is hidden in getWebResponse.
                        if (NetworkStatus.getInstance(ChangePassword.this).isConnectedToInternet()) {
                            changepassword = new CallAddr(ChangePassword.this
                                    , CommonUtilities.getDomainTwoUrl(ChangePassword.this) + "/app/exam_prep_app_upgraded/exam_prep.php/change_pass", params, CommonUtilities.SERVICE_TYPE.CHANGEPASSWORD, this);
                            changepassword.execute();
                            CommonUtilities.hideKeyboard(ChangePassword.this);
                            CommonUtilities.showLoading(this, "Loading", null, false);
                        } else {
                            CommonUtilities.noNetwork(change_pwd_page);
                        }
                    }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case android.R.id.home:
                // up button in action bar clicked; go back
                CommonUtilities.hideKeyboard(ChangePassword.this);
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case R.id.action_home:
                CommonUtilities.hideKeyboard(ChangePassword.this);
                // After hideKeyboard, the keyboard is also hidden directly through the focused
                // view's window token; with nothing focused this step is skipped.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                intent = new Intent(this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

        }
        return super.onOptionsItemSelected(item);
    }
}
