/*
 * Shows a contact form that takes a name and a 10-character phone number. It posts them along with
 * the user id and email held in the preferences. getWebResponse then either replaces the inputs
 * with the server's message or, on a zero success flag, hides the whole parent layout and shows
 * the message in no_item_text. The form field is shared by sendData and getWebResponse, so a reply
 * that is not valid JSON can be reported with its request.
 */
package com.TalviMex.android.Bank.classes;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactUs extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    Button submit_btn;
    RelativeLayout parent;
    /**
     * Made visible only when the server answers with success 0.
     */
    CustomTextviews no_item_text;
    TextView msg;
    EditText contact_number, contact_name;
    /**
     * Rebuilt on each online send and kept so getWebResponse can pass it to sendErrorReport.
     */
    FormBody.Builder form;
    CustomTextviews email_1,email_3,phone_1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_us);
        CommonUtilities.getClassName(ContactUs.this);
        msg=findViewById(R.id.msg);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Sets the activity title, which the support action bar installed just above displays.
        setTitle("Contact Us");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(ContactUs.this, R.color.title_color));
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        parent = findViewById(R.id.parent);
        email_1=findViewById(R.id.email_1);
        email_3=findViewById(R.id.email_3);
        phone_1=findViewById(R.id.phone_1);
        // These contact-detail views are CustomTextviews and apply their typeface themselves
        // through setCustomTypeface.
        email_1.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP,Typeface.NORMAL);
        email_3.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP,Typeface.NORMAL);
        phone_1.setCustomTypeface(CommonUtilities.TYPE_FACE.EXAMPREP, Typeface.NORMAL);
        no_item_text = findViewById(R.id.no_item_text);
        contact_name = findViewById(R.id.contact_name);
        contact_number = findViewById(R.id.contact_number);
        submit_btn = findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(this);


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
                CommonUtilities.hideKeyboard(ContactUs.this);
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                in = new Intent(this, NewDashboard.class);
                in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(in);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == submit_btn.getId()) {

            if(contact_name.getText().length()==0){
                CommonUtilities.showSnack(parent, "Please enter your name.");
            }

           else if(contact_number.getText().length()==0){
                CommonUtilities.showSnack(parent, "Please enter your contact number.");
            }else if(contact_number.getText().length()!=10){
                CommonUtilities.showSnack(parent, "Please enter valid contact number.");
            }else{
                CommonUtilities.hideKeyboard(this);
                sendData();
            }


        }
    }

    /**
     * Connectivity is checked before anything is built. The loader is shown before the request
     * starts and hidden in getWebResponse.
     */
    void sendData() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            form = new FormBody.Builder();
            form.add("user_id", SharedPrefManager.getPrefVal(ContactUs.this, "user_id"));
            // Concatenating with an empty string turns the Editable into its text.
            form.add("contact_name",""+contact_name.getText());
            form.add("contact_number",""+contact_number.getText());
            // The email comes from the stored preferences, not from anything typed on this screen.
            form.add("email",SharedPrefManager.getPrefVal(ContactUs.this, "email"));

            CallAddr call = new CallAddr(ContactUs.this, CommonUtilities.getDomainTwoUrl(ContactUs.this) + "/app/exam_prep_app_upgraded/exam_prep.php/contactus",
                    form, CommonUtilities.SERVICE_TYPE.CONTACT_US, this);
            CommonUtilities.showLoading(this, "Loading", null, false);

            call.execute();
        } else {
            CommonUtilities.noNetwork(parent);
        }
    }

    @Override
    public void getWebResponse(String output, CommonUtilities.SERVICE_TYPE service_type) {
        CommonUtilities.hideLoading();

        if (output.isEmpty()) {
            CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
        } else {
                    try {

                        JSONObject data = new JSONObject(output);
                        // Success 0 hides the whole parent layout, form included. Any other value
                        // counts as success: the message appears in msg and the inputs and button
                        // are hidden, so the form cannot be sent again from this screen.
                        if (data.getInt("success") == 0) {
                            parent.setVisibility(View.GONE);
                            no_item_text.setVisibility(View.VISIBLE);
                            no_item_text.setText(data.getString("message"));
                        } else {

                            msg.setText(data.getString("message"));
                            msg.setVisibility(View.VISIBLE);
                            contact_name.setVisibility(View.GONE);
                            contact_number.setVisibility(View.GONE);
                            submit_btn.setVisibility(View.GONE);
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(ContactUs.this, service_type, form, output, e);
                    } catch (Exception ex) {
                    }
        }
    }

}
