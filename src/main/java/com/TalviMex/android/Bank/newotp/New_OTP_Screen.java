/*
 * Runs a one-time-code check that ends on a password-change or account-linking screen, and it
 * picks one of two paths from isd_code. When isd_code is empty (an email address) or "+91", typing
 * four characters posts the code to the server's verify_resend_code service, and resend posts to
 * send_code. Any other ISD code asks FireBasePhoneAuth for a code, checks a six-character entry
 * there, and on success posts the result to mobile_verify_fcm. Server replies come back through
 * getWebResponse keyed by SERVICE_TYPE, and Firebase results come back through
 * getFireBasePhoneVerification. Every request reads the shared user_id, value and isd_code fields,
 * which the change-number dialog can replace through getMobileEmailValue.
 */
package com.TalviMex.android.Bank.newotp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonMobileEmailDialog;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.FireBasePhoneAuth;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class New_OTP_Screen extends AppCompatActivity implements View.OnClickListener,
        OnWebServiceResult, FireBasePhoneAuth.PhoneAuthCallBack, CommonMobileEmailDialog.MobileEmailCallBack {

    /**
     * Holds the "image" strings from the "logos" array of the last successful verify reply and is
     * passed on to the next screen as a Serializable extra.
     */
    List listLogo;
    /**
     * Form body of the most recently built request. Each request replaces it, and sendErrorReport
     * receives it, so an error report carries the parameters of the last request built.
     */
    FormBody.Builder params;
    /**
     * These stay empty unless the launching intent carries all three extras. An empty isd_code is
     * labelled as an email address and takes the server code path.
     */
    String v_code = "", user_id = "", value = "", isd_code = "";
    RelativeLayout parent;
    EditText vcode;
    CallAddr verifyUser;
    Button resend_pin;
    ImageView change_number;
    TextView text_otp, text_email_mobile;
    TextView mobilenumber_text, didnot_text, text_autoVerify;

    boolean vflag = false;
    /**
     * Accounts parsed from the "details" array of a successful verify reply, rebuilt on each such
     * reply.
     */
    List<LinkingAccountBean> list = new ArrayList<>();
    /**
     * Created with this activity as both context and callback, so Firebase results return through
     * getFireBasePhoneVerification.
     */
    FireBasePhoneAuth phoneAuth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_otp);

        // The extras are read only when all three are present, so a partial set leaves every field
        // at "" instead of mixing values.
        if (getIntent().hasExtra("user_id") && getIntent().hasExtra("value")
                && getIntent().hasExtra("isd_code")) {
            user_id = getIntent().getExtras().getString("user_id");
            value = getIntent().getExtras().getString("value");
            isd_code = getIntent().getExtras().getString("isd_code");
        }

        // Must exist before checkFirebaseHitOrNot runs below, because that call uses it for ISD
        // codes other than "+91".
        phoneAuth = new FireBasePhoneAuth(this, this);
        parent = findViewById(R.id.parent);
        text_otp = findViewById(R.id.text_otp);
        text_autoVerify = findViewById(R.id.text_autoVerify);
        text_email_mobile = findViewById(R.id.text_email_mobile);
        didnot_text = findViewById(R.id.didnot_text);
        mobilenumber_text = findViewById(R.id.mobilenumber_text);



        vcode = findViewById(R.id.code_ver);
        vcode.setPadding(5,5,5,5);
        vcode.requestFocus();
        // Submits the code automatically once it reaches the expected length, so the screen has no
        // separate verify button.
        vcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                CommonUtilities._Log(CommonUtilities.logs.e, " onTextChanged ", "count "+count+" charSequence " + charSequence.length()
                        + " i " + start + " i1 " + before);
                // For example, with isd_code "+91", typing "1234" reaches length 4 and calls
                // verifyUser("1234"). With isd_code "+1", nothing happens until a sixth character
                // arrives, and then Firebase checks the code.
                if (isd_code.equalsIgnoreCase("") || isd_code.equalsIgnoreCase("+91")) {
                    // The length must match exactly, so a fifth character sends nothing more.
                    // Clearing the field to length 0 in the reply handlers does not resubmit.
                    if (charSequence.length() == 4) {
                        String verify_code = vcode.getText().toString().trim();
                        CommonUtilities.hideKeyboard(New_OTP_Screen.this);
                        verifyUser(verify_code);
                    }
                } else {
                    if (charSequence.length() == 6) {
                        String verify_code = vcode.getText().toString().trim();
                        CommonUtilities.hideKeyboard(New_OTP_Screen.this);
                        phoneAuth.verifyPhoneNumberWithCode(verify_code);
                        // This loading indicator is hidden again in getFireBasePhoneVerification
                        // when Firebase reports back.
                        CommonUtilities.showLoading(New_OTP_Screen.this, "Loading",
                                null, false);
                    }
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        resend_pin = findViewById(R.id.resend_pin);
        resend_pin.setOnClickListener(this);
        change_number = findViewById(R.id.change_number);
        change_number.setOnClickListener(this);


        // Both calls read the fields filled from the intent above, so they must come after that
        // block.
        showTextMobileOrEmail();
        checkFirebaseHitOrNot();


        vcode.setFocusable(false);
        vcode.setFocusableInTouchMode(true);

        CommonUtilities.setTypeface(this, text_otp, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.OSWALD, Typeface.BOLD);
        CommonUtilities.setTypeface(this, text_autoVerify, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, text_email_mobile, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, mobilenumber_text, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(this, didnot_text, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, vcode, CommonUtilities.VIEW_TYPE.EDITTEXT,
                CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, resend_pin, CommonUtilities.VIEW_TYPE.BUTTON,
                CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
    }

    /**
     * Shows isd_code followed directly by value, so "+1" and "12345" display as "+112345". For
     * email, isd_code is empty and only the address shows.
     */
    private void showTextMobileOrEmail() {
        if (isd_code.equalsIgnoreCase(""))
            text_email_mobile.setText("email address");
        else
            text_email_mobile.setText("mobile number");

        mobilenumber_text.setText(isd_code + value);
    }

    private void checkFirebaseHitOrNot() {
        CommonUtilities._Log(CommonUtilities.logs.e, "checkFirebaseHitOrNot ", "isd_code "+isd_code+" value="+value);

        // A Firebase code is requested only when isd_code is neither empty nor "+91". For those
        // two, nothing is requested here, and the server path, resend_pin included, handles the
        // code.
        if (!isd_code.equalsIgnoreCase("") && !isd_code.equalsIgnoreCase("+91")) {
            phoneAuth.sendVerificationCode(isd_code, value);
            CommonUtilities.showLoading(this, "Loading",
                    null, false);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Resend uses the same ISD split as entry: the server send_code service for empty or
            // "+91", and Firebase otherwise.
            case R.id.resend_pin:

                if (isd_code.equalsIgnoreCase("+91") || isd_code.equalsIgnoreCase("")) {
                    resend_code();
                } else {
                    phoneAuth.resendVerificationCode(isd_code, value);
                    CommonUtilities.showLoading(this, "Loading",
                            null, false);
                }

                break;

            case R.id.change_number:

                // Clears any partial code so the next entry starts from length 0 and can trigger
                // the watcher again.
                if (vcode.getText().length() > 0) {
                    vcode.setText("");
                }

                // The dialog hands the new number or email back through getMobileEmailValue.
                new CommonMobileEmailDialog(this,this).showDialogNewProcess();

                break;

            case android.R.id.home:
                finish();
        }
    }

    /**
     * Posts user_id, phone and isd_code to send_code, and the reply arrives as
     * SEND_VERIFICATION_CODE. Without a connection only the no-network snack shows, and params is
     * left unchanged.
     */
    void resend_code() {
        CommonUtilities.hideKeyboard(this);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            params = new FormBody.Builder();
            params.add("user_id", user_id);
            params.add("phone", value);
            params.add("isd_code", isd_code);
            CallAddr resend_code_data = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) +
                    "/app/common_services/module_" + "forgot_password.php/send_code", params,
                    CommonUtilities.SERVICE_TYPE.SEND_VERIFICATION_CODE, this);
            CommonUtilities.showLoading(this, "Loading",
                    null, false);
            resend_code_data.execute();
        } else {
            CommonUtilities.noNetwork(parent);
        }
    }

    /**
     * The intent action itself serves as the message, and the filter set in onResume matches that
     * same action string. When the change-number dialog is open, the snack also appears over it,
     * and the loading indicator is hidden either way.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String msg = intent.getAction();
            if (msg.equalsIgnoreCase("No internet connection!")) {
                if (CommonMobileEmailDialog.dialog != null && CommonMobileEmailDialog.dialog.isShowing()) {
                    CommonUtilities.hideLoading();
                    CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent,
                            "No internet connection!");
                }
                CommonUtilities.hideLoading();
                CommonUtilities.noNetwork(parent);
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, and closes the screen only for the home button.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, and the catch keeps onPause from crashing in that case.
            unregisterReceiver(receiver);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and removed in onPause, so the no-connection broadcast is handled only
        // while the screen is in the foreground.
        registerReceiver(receiver, new IntentFilter("No internet connection!"));
        CommonUtilities.hideKeyboard(this);
    }

    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        CommonUtilities.hideKeyboard(this);
        // An empty reply counts as a failure and shows a generic message without parsing.
        if (!result.equalsIgnoreCase("") && !result.isEmpty()) {
            switch (service_type) {
                case SEND_VERIFICATION_CODE:

                    if(CommonMobileEmailDialog.dialog!= null && CommonMobileEmailDialog.dialog.isShowing()){
                        CommonUtilities.hideLoading();
                    }else{
                        CommonUtilities.hideLoading();
                    }

                    try {
                        JSONObject resendResult = new JSONObject(result);
                        // "success" 0 means the server refused, and its "message" is HTML rendered
                        // to plain text for the snack. The snack goes on the dialog when the
                        // dialog is open, so the user sees it there.
                        if (resendResult.getInt("success") == 0) {

                            if(CommonMobileEmailDialog.dialog!= null &&
                                    CommonMobileEmailDialog.dialog.isShowing()){

                                // The Html.fromHtml form with flags exists only from API 24 (N),
                                // so older devices use the single-argument form.
                                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
                                    CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent,
                                            "" + Html.fromHtml(resendResult.getString("message"),
                                                    Html.FROM_HTML_MODE_COMPACT));
                                }else {
                                    CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent,
                                            "" + Html.fromHtml(resendResult.getString("message")));
                                }


                            }else if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N) {
                                CommonUtilities.showSnackIcon(parent,
                                        "" + Html.fromHtml(resendResult.getString("message"),
                                                Html.FROM_HTML_MODE_COMPACT));
                            }else {
                                CommonUtilities.showSnackIcon(parent,
                                        "" + Html.fromHtml(resendResult.getString("message")));
                            }

                        } else {

                            // On success the dialog is closed because its number was accepted, and
                            // the label is refreshed from the current fields.
                            if(CommonMobileEmailDialog.dialog!= null && CommonMobileEmailDialog.dialog.isShowing()){
                                CommonMobileEmailDialog.dialog.dismiss();
                            }

                            mobilenumber_text.setText(isd_code + value);
                            CommonUtilities.showSnack(parent, "Code Resent Successfully");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any failure here, parse errors included, is reported together with the
                        // params of the last request built.
                        CommonUtilities.sendErrorReport(this, service_type, params, result, e);
                    }
                    CommonUtilities.hideKeyboard(this);
                    break;

                case VERIFY_CODE:
                    CommonUtilities.hideLoading();
                    try {
                        // Cleared first, so a rejected code leaves an empty field that is ready
                        // for four new characters.
                        vcode.setText("");
                        JSONObject job = new JSONObject(result);
                        if (job.getInt("success") == 0) {

                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(job.getString("message"),Html.FROM_HTML_MODE_COMPACT));
                            }else {
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(job.getString("message")));
                            }
                        } else {
                            // A success reply must hold "logos" (objects with "image") and
                            // "details" (username, name, logo, beta_id, paid). A missing key
                            // throws JSONException, which is reported while the screen stays open.
                            JSONArray logos = job.getJSONArray("logos");
                            listLogo = new ArrayList();
                            for (int l = 0; l < logos.length(); l++) {
                                JSONObject logo = logos.getJSONObject(l);
                                listLogo.add(logo.getString("image"));
                            }

                            JSONArray details = job.getJSONArray("details");
                            list = new ArrayList<>();
                            for (int i = 0; i < details.length(); i++) {
                                LinkingAccountBean account = new LinkingAccountBean();
                                JSONObject details_obj = details.getJSONObject(i);

                                account.setUsername(details_obj.getString("username"));
                                account.setName(details_obj.getString("name"));
                                account.setLogo(details_obj.getString("logo"));
                                account.setBeta_id(details_obj.getString("beta_id"));
                                account.setPaid(details_obj.getInt("paid"));
                                list.add(account);
                            }

                            // With one detail entry, ChangePasswordOTP opens for position 0. With
                            // two or more, LinkingAccountScreen opens so the user can choose. An
                            // empty "details" array also goes to LinkingAccountScreen, since 0 is
                            // not 1.
                            if (details.length() == 1) {
                                startActivity(new Intent(this, ChangePasswordOTP.class)
                                        .putExtra("position",0)
                                        .putExtra("list", (Serializable) list)
                                        .putExtra("listLogo", (Serializable) listLogo));
                            } else {
                                startActivity(new Intent(this, LinkingAccountScreen.class)
                                        .putExtra("value",value)
                                        .putExtra("list", (Serializable) list)
                                        .putExtra("listLogo", (Serializable) listLogo));
                            }
                            // Finishing removes this screen from the back stack, so going back
                            // does not return to code entry.
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, service_type, params, result, e);
                    } catch (Exception ex) {
                        // Exceptions other than JSONException are only printed and not reported.
                        ex.printStackTrace();
                    }
                    CommonUtilities.hideKeyboard(this);
                    break;

                // Server confirmation for the Firebase path, parsed and routed the same way as
                // VERIFY_CODE. The field is not cleared here because getFireBasePhoneVerification
                // already cleared it.
                case MOBILE_VERIFY_FCM:
                    CommonUtilities.hideLoading();

                    try {
                        JSONObject job = new JSONObject(result);
                        if (job.getInt("success") == 0) {

                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(job.getString("message"),Html.FROM_HTML_MODE_COMPACT));
                            }else {
                                CommonUtilities.showSnackIcon(parent, "" + Html.fromHtml(job.getString("message")));
                            }
                        } else {
                            JSONArray logos = job.getJSONArray("logos");
                            listLogo = new ArrayList();
                            for (int l = 0; l < logos.length(); l++) {
                                JSONObject logo = logos.getJSONObject(l);
                                listLogo.add(logo.getString("image"));
                            }

                            JSONArray details = job.getJSONArray("details");
                            list = new ArrayList<>();
                            for (int i = 0; i < details.length(); i++) {
                                LinkingAccountBean account = new LinkingAccountBean();
                                JSONObject details_obj = details.getJSONObject(i);

                                account.setUsername(details_obj.getString("username"));
                                account.setName(details_obj.getString("name"));
                                account.setLogo(details_obj.getString("logo"));
                                account.setBeta_id(details_obj.getString("beta_id"));
                                account.setPaid(details_obj.getInt("paid"));
                                list.add(account);
                            }

                            if (details.length() == 1) {
                                startActivity(new Intent(this, ChangePasswordOTP.class)
                                        .putExtra("position",0)
                                        .putExtra("list", (Serializable) list)
                                        .putExtra("listLogo", (Serializable) listLogo));
                            } else {
                                startActivity(new Intent(this, LinkingAccountScreen.class)
                                        .putExtra("value",value)
                                        .putExtra("list", (Serializable) list)
                                        .putExtra("listLogo", (Serializable) listLogo));
                            }
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, service_type, params, result, e);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    CommonUtilities.hideKeyboard(this);

                    break;
            }
        } else {
            // Only this no-reply case shows the generic error, and it hides loading for any
            // service type.
            CommonUtilities.showSnackIcon(parent, "Something went wrong. Please try later");
            CommonUtilities.hideLoading();
        }

    }


    @Override
    public void getFireBasePhoneVerification(Boolean success, String message, String isd_code, String value) {
        if(CommonMobileEmailDialog.dialog!= null && CommonMobileEmailDialog.dialog.isShowing()){
            CommonUtilities.hideLoading();
        }
        CommonUtilities.hideLoading();

        // Cleared on every callback, so a rejected six-character code leaves an empty field and
        // the watcher does nothing at length 0.
        vcode.setText("");

        if (success) {
            // Arguments are passed in the order (isd_code, value, message). Inside executeVerify,
            // message is the uid parameter and is sent as "uid".
            executeVerify(isd_code, value, message);
        } else if (message.equalsIgnoreCase("onCodeSent")) {
            // Takes the isd_code and value that the callback reports, so later resend and verify
            // calls use the number the code was sent to.
            this.isd_code = isd_code;
            this.value = value;

            mobilenumber_text.setText(this.isd_code + this.value);

            // When the code was requested from the change-number dialog, the confirmation shows on
            // the dialog and then closes it.
            if(CommonMobileEmailDialog.dialog!= null && CommonMobileEmailDialog.dialog.isShowing()){
                CommonUtilities.showSnack(CommonMobileEmailDialog.dialog_parent,
                        "Code Sent Successfully");
                CommonMobileEmailDialog.dialog.dismiss();
            }else {
                CommonUtilities.showSnack(parent, "Code Sent Successfully");
            }
        } else if (message.equalsIgnoreCase("onVerificationFailed")) {

            // Invalid-number, mismatch and connection keywords each map to a fixed message, placed
            // on the dialog when it is open and on the screen otherwise.
            if(CommonMobileEmailDialog.dialog!= null && CommonMobileEmailDialog.dialog.isShowing()){

                CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent,
                        "Mobile Number is invalid. Please try again.");
            }else {
                CommonUtilities.showSnackIcon(parent, "Mobile Number is invalid. Please try again.");
            }
        } else if (message.equalsIgnoreCase("failure")) {

            if(CommonMobileEmailDialog.dialog!= null && CommonMobileEmailDialog.dialog.isShowing()){
                CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent,
                        "Code Mismatch");
            }else {
                CommonUtilities.showSnackIcon(parent, "Code Mismatch");
            }
        } else if (message.equalsIgnoreCase("connection")) {

            if(CommonMobileEmailDialog.dialog!= null && CommonMobileEmailDialog.dialog.isShowing()){
                CommonUtilities.showSnackIcon(CommonMobileEmailDialog.dialog_parent,
                        "No internet connection!");
            }else {
                CommonUtilities.showSnackIcon(parent, "No internet connection!");
            }
        }
    }


    @Override
    public void getMobileEmailValue(String mobileEmail, String isd_code, String user_id) {

        CommonUtilities._Log(CommonUtilities.logs.e,"Login ", "getMobileEmailValue value="+mobileEmail+" isd_code= "+isd_code+
                " user_id "+user_id);

        this.value = mobileEmail;
        this.isd_code = isd_code;
        this.user_id = user_id;

        // Refreshes the label, then requests a Firebase code when the new isd_code calls for one.
        // For empty or "+91", nothing is sent here.
        showTextMobileOrEmail();
        checkFirebaseHitOrNot();

        // Dismisses through the static dialog reference once the fields are updated.
        CommonMobileEmailDialog.dialog.dismiss();
    }

    /**
     * Sends a four-character code on the server path, and the reply arrives as VERIFY_CODE.
     */
    public void verifyUser(String verify_code) {
        CommonUtilities._Log(CommonUtilities.logs.e, "verifyUser ", " "+verify_code);
        // The watcher calls this at length 4, but the code is trimmed first, so four spaces become
        // "" and end up here. The field is then re-enabled for a new attempt.
        if (verify_code.length() == 0) {
            CommonUtilities.showSnackIcon(parent, "Please enter the verification code");
            vcode.setEnabled(true);
            vcode.setFocusable(true);
        } else {
            // params is rebuilt before the network check, so it holds this request even when no
            // connection is available.
            params = new FormBody.Builder();
            params.add("user_id", user_id);
            params.add("phone", value);
            // The same value is sent as both phone and username.
            params.add("username",value);
            params.add("isd_code", isd_code);
            params.add("code", verify_code);

            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                verifyUser = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) +
                        "/app/common_services/module_forgot_password.php/verify_resend_code", params,
                        CommonUtilities.SERVICE_TYPE.VERIFY_CODE, this);
                CommonUtilities.showLoading(this, "Loading",
                        null, false);
                verifyUser.execute();
            } else {
                CommonUtilities.noNetwork(parent);
            }
        }
    }

    /**
     * isdCode holds the ISD code and phone holds the number. uid holds the message from the
     * Firebase callback, which is sent as "uid".
     */
    private void executeVerify(String isdCode, String phone, String uid) {

        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            params = new FormBody.Builder();
            params.add("user_id", user_id);
            params.add("uid", uid);
            params.add("username",value);
            params.add("mobile", phone);
            params.add("isd_code", isdCode);
            CallAddr mobile_verify_fcm = new CallAddr(this, CommonUtilities.getDomainOneUrl(this) +
                    "/app/common_services/module_forgot_password.php/mobile_verify_fcm", params,
                    CommonUtilities.SERVICE_TYPE.MOBILE_VERIFY_FCM, this);
            CommonUtilities.showLoading(this, "Loading",
                    null, false);
            mobile_verify_fcm.execute();
        } else {
            CommonUtilities.noNetwork(parent);
        }

    }
}
