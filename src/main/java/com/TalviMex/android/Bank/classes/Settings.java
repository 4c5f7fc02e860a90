/*
 * Shows the settings screen, where the user picks one of three alert modes in a radio group and
 * can open the password-change screen. onResume restores the saved mode from the "filter_type"
 * preference into the radio group. onCheckedChanged turns later user selections into a form post
 * through updatePreference, and getWebResponse writes the chosen mode back to preferences only
 * when the server reports success. The field restrictionType carries the local mode code ("0", "1"
 * or "2") across these steps, while the server receives a different code ("1", "2" or "3") for the
 * same choice.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.database.DBHelper;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.CommonUtilities.TYPE_FACE;
import com.TalviMex.android.Bank.utils.CommonUtilities.VIEW_TYPE;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends AppCompatActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener,OnWebServiceResult{
     TextView registeredAcc;
    RadioGroup manageAlerts;
    TextView change_pass;
    RadioButton as_per_cat,subscribe_all,stop_all;
    TextView selectedCategory;
    ScrollView parent;
    Toolbar toolbar;
    /**
     * Saved main category name; an empty value makes the category row read "Select Category".
     */
    String current_category="";
    RelativeLayout app_settings;
    /**
     * Local mode code shared between the radio selection and the server reply; it stays empty
     * until onResume finds a saved value.
     */
    String restrictionType="";
    DBHelper dbhelper;
    /**
     * Kept as a field so getWebResponse can attach the posted form to an error report.
     */
    FormBody.Builder params;
    CallAddr examalertnotification;
    /**
     * Counts every checked-change callback over the activity's life and is never reset, so it
     * keeps growing across later resumes.
     */
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);
        CommonUtilities.getClassName(this);
        app_settings=findViewById(R.id.app_settings);
        //use toolbar instead of actionbar
        toolbar = findViewById(R.id.settings_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Settings");
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        parent = findViewById(R.id.scroll);

        selectedCategory = findViewById(R.id.main_cat);
        CommonUtilities.setTypeface(this,selectedCategory, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI,Typeface.NORMAL);
        manageAlerts=findViewById(R.id.manage_ealerts);
        registeredAcc=findViewById(R.id.reg_acc_view);
        CommonUtilities.setTypeface(this,registeredAcc, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI,Typeface.NORMAL);
        change_pass=findViewById(R.id.change_pass);
        CommonUtilities.setTypeface(this,change_pass, VIEW_TYPE.TEXTVIEW, TYPE_FACE.CALLIBRI,Typeface.NORMAL);
        as_per_cat=findViewById(R.id.as_per_cat);
        subscribe_all=findViewById(R.id.subscribe_all);
        stop_all=findViewById(R.id.stop_all);
        CommonUtilities.setTypeface(this,as_per_cat, VIEW_TYPE.RADIOBUTTON, TYPE_FACE.CALLIBRI,Typeface.NORMAL);
        CommonUtilities.setTypeface(this,subscribe_all, VIEW_TYPE.RADIOBUTTON, TYPE_FACE.CALLIBRI,Typeface.NORMAL);
        CommonUtilities.setTypeface(this,stop_all, VIEW_TYPE.RADIOBUTTON, TYPE_FACE.CALLIBRI,Typeface.NORMAL);
        selectedCategory.setOnClickListener(this);

        manageAlerts.setOnCheckedChangeListener(this);
        change_pass.setOnClickListener(this);
        dbhelper=CommonUtilities.getDBObject(this);
        registeredAcc.setVisibility(View.VISIBLE);
        // The user's name is shown only when the stored value is non-empty; otherwise the layout's
        // own text stays.
        if(SharedPrefManager.getPrefVal(this,"name_of_user").length()>0)
        {
            registeredAcc.setText(SharedPrefManager.getPrefVal(this,"name_of_user"));
        }
    }

    @Override

     public void onResume(){
        super.onResume();
        current_category= SharedPrefManager.getPrefVal(this,"main_cat_name");
        // When no mode was ever saved, "0" is stored but restrictionType is left as it was, so on
        // a first visit the switch below falls back to "0" through the empty-string check.
        if(SharedPrefManager.containkey(this,"filter_type"))
        {
            restrictionType= SharedPrefManager.getPrefVal(this,"filter_type");
        }else
        {
            SharedPrefManager.setPrefVal(this,"filter_type","0");
        }

        selectedCategory.setText(current_category.equalsIgnoreCase("")?"Select Category":current_category);

        // Maps the local code to a button: "0" or empty checks as_per_cat, "1" subscribe_all, "2"
        // stop_all, and any other number also checks subscribe_all.
        switch (Integer.parseInt(restrictionType.equalsIgnoreCase("")?"0":restrictionType))
        {
            case 0: manageAlerts.check(R.id.as_per_cat); break;
            case 1:manageAlerts.check(R.id.subscribe_all); break;
            case 2:manageAlerts.check(R.id.stop_all); break;
            default:  manageAlerts.check(R.id.subscribe_all);
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        count=count+1;
        // the first changes come from restoring the saved selection, not from the user
        if(count>2) {


            // Local and server codes are off by one: choosing stop_all sets restrictionType to "2"
            // but posts alert_type "3", and the local code is saved only after a successful reply.
            switch (checkedId) {
                case R.id.subscribe_all: restrictionType = "1"; updatePreference("2"); break;
                case R.id.stop_all: restrictionType = "2";  updatePreference("3");  break;
                case R.id.as_per_cat: restrictionType="0";  updatePreference("1"); break;
                // An unknown button id resets the local code without sending any request.
                default:restrictionType="0";
            }

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is applied after the activity has started finishing, so it covers
        // the return to the previous screen.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);


    }

    @Override
    public void onClick(View v) {

        if(v.getId()==R.id.change_pass){

            Intent i=new Intent(this,ChangePassword.class);

             startActivity(i);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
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

        int id = item.getItemId();

        switch (id)
        {
            // The toolbar's up arrow is handled like the back key.
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                Intent intent = new Intent(this, NewDashboard.class);
                // CLEAR_TOP together with NEW_TASK brings back an existing dashboard and drops the
                // screens above it instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    void updatePreference(String alertType)
    {
        // A fresh form is built for each request so no fields carry over from an earlier
        // selection.
        params=new FormBody.Builder();
        params.add("user_id", SharedPrefManager.getPrefVal(this,"user_id"));
        params.add("alert_type", alertType);
        // When offline no request is sent, yet the radio group stays on the new choice while the
        // stored preference keeps the old one until the next onResume restores it.
        if(NetworkStatus.getInstance(this).isConnectedToInternet())
        {
            examalertnotification = new CallAddr(this, CommonUtilities.getDomainTwoUrl(this)+ "/app/exam_prep_app_upgraded/exam_prep.php/exam_alert_notification",params, CommonUtilities.SERVICE_TYPE.EXAMALERTSNOTIFICATION,this);
            examalertnotification.execute();
            // The loading indicator is hidden again at the start of getWebResponse.
            CommonUtilities.showLoading(this, "Loading...", false);
        }else
        {
            CommonUtilities.noNetwork(app_settings);
        }



    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        CommonUtilities.hideLoading();
        // The scroll container is made visible on every reply, whether it succeeded or not.
        parent.setVisibility(View.VISIBLE);
        if (result.isEmpty()) {
            CommonUtilities.showSnack(app_settings, "Something went wrong. Please try later");
        } else {
            try {
                JSONObject rootObj = new JSONObject(result);
                // Only success == 1 stores the new mode; any other value shows the server's
                // message in a dialog and leaves the stored preference unchanged.
                if (rootObj.getInt("success") == 1) {
                    CommonUtilities.showToast(this, "" + Html.fromHtml(rootObj.getString("message")));
                    SharedPrefManager.setPrefVal(this, "filter_type", restrictionType);


                } else {
                    CommonUtilities.showDialog(this, "Error", "" + Html.fromHtml(rootObj.getString("message")));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply is reported together with the posted form and the raw body;
                // other exceptions are only printed.
                CommonUtilities.sendErrorReport(this, type, params, result, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
