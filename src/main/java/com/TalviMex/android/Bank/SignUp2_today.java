/*
 * Runs the screen that checks a user's mobile number with a one-time code. When no number is
 * stored, a dialog asks for one, and resend_code posts it with the user id to the send-code
 * service. The OTP view reports each change to getTextChangedOTP, and a four-character code goes
 * to verifyUser, which posts the user id, the shown number and the code. CallAddr returns both
 * responses to getWebResponse, which branches on the service type. A confirmed send stores
 * eTextString as the number; a confirmed code opens SelectMainCat and closes this screen.
 */
package com.TalviMex.android.Bank;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.Bank.classes.SelectMainCat;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.customviews.OtpView;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp2_today extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult, OtpView.OnTextChangedOTP {

    /**
     * Number read from preferences in onCreate; openDialog checks its length to pick the hint and
     * button text, and nothing shown here reassigns it later.
     */
    String mobile;
    ImageView change_number;
    private Button btn_sendcode;
    /**
     * Form of the most recent request, rebuilt by both verifyUser and resend_code; getWebResponse
     * passes it to sendErrorReport, so a report carries whichever request was built last.
     */
    FormBody.Builder params;
    LinearLayout parent;
    boolean vflag = false;
    RelativeLayout dialog_parent;
    private CustomTextviews resend;
    /**
     * Number-entry dialog, replaced on every openDialog call; it is dismissed by a valid send, the
     * cross icon, or a successful send-code response.
     */
    AlertDialog dialog;
    CallAddr verifyUser;
    private static String v_code = "";
    private OtpView mOtpView;
    TextView entertext, resend_pin, already_sent_code;
    /**
     * eTextString holds the number waiting for the server's confirmation; onCreate, the dialog's
     * send button and resend_code set it, and the send-code success branch reads it.
     */
    String strToSbmt, eTextString;
    CustomTextviews phone_edit_icon;
    private EditText entertext_dialog;
    CustomTextviews mob_code_txt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_verification);
        CommonUtilities.getClassName(this);

        parent = findViewById(R.id.verify_mob);
        mOtpView = findViewById(R.id.otp_view);
        // Registering this activity lets the OTP view call getTextChangedOTP as the code is typed.
        mOtpView.setCustomInterface(this);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mOtpView, 0);

        entertext = findViewById(R.id.entertext);
        resend_pin = findViewById(R.id.resend_pin);
        resend_pin.setOnClickListener(this);


        change_number = findViewById(R.id.change_number);
        change_number.setOnClickListener(this);

        btn_sendcode = findViewById(R.id.btn_sendcode);
        btn_sendcode.setOnClickListener(this);

        already_sent_code = findViewById(R.id.already_sent_code);



        // The "already sent" line is hidden when no number is stored, but its text is still set so
        // resend_code can simply make it visible again.
        if( SharedPrefManager.getPrefVal(this,"mobile_num").length() <= 0)
            already_sent_code.setVisibility(View.GONE);

        already_sent_code.setText("We have sent a verification code to "+ SharedPrefManager.getPrefVal(this,"mobile_num"));
        mob_code_txt = findViewById(R.id.mob_code_txt);
        resend = findViewById(R.id.resend);
        phone_edit_icon = findViewById(R.id.phone_edit_icon);
        phone_edit_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        phone_edit_icon.setOnClickListener(this);
        // mobile and eTextString both start as the stored number; when it is empty the dialog
        // opens at once and the main number field is disabled, so a number can only come in
        // through the dialog.
        mobile =  SharedPrefManager.getPrefVal(this,"mobile_num");
        eTextString =  SharedPrefManager.getPrefVal(this,"mobile_num");
        entertext.setText (mobile) ;
        if(!mobile.equalsIgnoreCase(""))
            entertext.setText (mobile) ;
        else {
            openDialog();
            entertext.setEnabled(false);
        }
        resend.setOnClickListener(this);
    }

    /**
     * An empty code shows a prompt and re-enables the number field instead of posting. Otherwise
     * the phone sent is the number field's text, not the stored preference, and the result comes
     * back to getWebResponse as VERIFY_CODE. The network check is repeated here because
     * getTextChangedOTP calls this method directly.
     */
    public void verifyUser(String code) {
        if(code.length()==0) {
            CommonUtilities.showSnack(parent, "Please enter the verification code");
            entertext.setEnabled(true);
            entertext.setFocusable(true);
        } else {
            params = new FormBody.Builder();
            params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            params.add("phone", entertext.getText().toString());
            params.add("code", code);
            if (NetworkStatus.getInstance(SignUp2_today.this).isConnectedToInternet()) {//Calls the verify resend code service
                verifyUser = new CallAddr(SignUp2_today.this, CommonUtilities.getDomainTwoUrl(SignUp2_today.this) + "/app/exam_prep_app_upgraded/exam_prep.php/verify_resend_code", params, CommonUtilities.SERVICE_TYPE.VERIFY_CODE, SignUp2_today.this);
                // The loading indicator opened here is closed by hideLoading at the top of
                // getWebResponse.
                CommonUtilities.showLoading(SignUp2_today.this, "Loading...", verifyUser, false);
                verifyUser.execute();
            } else
                CommonUtilities.noNetwork(parent);
        }
    }




    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CommonUtilities.hideKeyboard(SignUp2_today.this);
    }


    /**
     * Clears any partly typed code, then builds a fresh dialog on each call, so the send and cross
     * listeners below act on the dialog just created.
     */
    private void openDialog() {
        if(mOtpView!=null) mOtpView.clearOTP();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_resendcode, null);
        View btn_title_layout = dialogView.findViewById(R.id.dialog_view_title);
        dialog_parent = dialogView.findViewById(R.id.dialog_parent);
        CustomTextviews title = (CustomTextviews) btn_title_layout;

        Button pos_btn = dialogView.findViewById(R.id.dialog_pos_btn);

        CustomTextviews cross_icon = dialogView.findViewById(R.id.cross_icon);
        cross_icon.setVisibility(View.VISIBLE);

        entertext_dialog = dialogView.findViewById(R.id.entertext);


        entertext_dialog.setText(SharedPrefManager.getPrefVal(this,"mobile_num"));

        // After a 100 ms delay the field is cleared and refilled with append, which leaves the
        // cursor after the last digit.
        if(entertext_dialog.getText().length()>0)
        {   new Handler().postDelayed(new Runnable() {

            public void run() {
                String number = entertext_dialog.getText().toString();
                entertext_dialog.setText("");
                entertext_dialog.append(number);
            }
        }, 100L);}

        TextView phone_edit_icon = dialogView.findViewById(R.id.phone_edit_icon);
        phone_edit_icon.setText(getString(R.string.mobile));
        CommonUtilities.setTypeface(this,phone_edit_icon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

        title.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, Typeface.NORMAL);
        cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

        // Both branches set the button text; only an empty stored number also adds the "Mobile"
        // hint.
        if( mobile.length()  == 0 ){
            entertext_dialog.setHint("Mobile");
            pos_btn.setText("Send code");
        } else {
            pos_btn.setText("Send Code");
        }
        title.setText("Verification");

        builder.setView(dialogView);

        dialog = builder.create();
        // Touching outside leaves the dialog open; the cross icon and a valid send close it.
        dialog.setCanceledOnTouchOutside(false);

        pos_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // eTextString is the number typed; resend_code sets it again to the number it
                // sends, which the send-code response handler stores on success.
                eTextString =  entertext_dialog.getText().toString().trim();
                // The check counts trimmed characters, not digits: " 9876543210 " trims to 10
                // characters, so it is sent and the dialog closes, while "98765" shows the toast
                // and the dialog stays open.
                if( !eTextString.equalsIgnoreCase("") && eTextString.length() == 10 ) {
                    strToSbmt = entertext_dialog.getText().toString();
                    resend_code(eTextString);
                    dialog.dismiss();
                    CommonUtilities.hideKeyboard(SignUp2_today.this);
                }
                else
                    CommonUtilities.showToast(SignUp2_today.this,"Please Enter Valid Mobile Number");
            }
        });

        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                CommonUtilities.hideKeyboard(SignUp2_today.this);
                // After the cross closes the dialog, focus moves to mob_code_txt.
                mob_code_txt.requestFocus();
            }
        });

        dialog.show();
    }

    /**
     * Posts the user id and phone as a SEND_VERIFICATION_CODE request; the stored preference and
     * the shown number change only when getWebResponse sees success. The "already sent" line is
     * shown only if a number was already stored. Without a network it shows the no-network
     * message, and eTextString keeps its earlier value.
     */
    void resend_code (String phone) {
        CommonUtilities.hideKeyboard(this);
        if( SharedPrefManager.getPrefVal(this,"mobile_num").length() > 0)
            already_sent_code.setVisibility(View.VISIBLE);
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            params = new FormBody.Builder();
            params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            params.add("phone", phone);
            CallAddr sendVerifyCode = new CallAddr(SignUp2_today.this, CommonUtilities.getDomainTwoUrl(SignUp2_today.this) + "/app/exam_prep_app_upgraded/exam_prep.php/send_code", params, CommonUtilities.SERVICE_TYPE.SEND_VERIFICATION_CODE, this);
            CommonUtilities.showLoading(SignUp2_today.this, "Loading...", sendVerifyCode, false);
            sendVerifyCode.execute();
            // The screen shows the new number only when the server confirms it.
            eTextString = phone;
        } else{CommonUtilities.noNetwork(parent);}
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returning true for every item reports all menu selections as handled here.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.btn_sendcode:
                // Example: an empty field gives "Please Enter Mobile Number", "12345" fails the
                // length of 10 and gives "Please Enter Valid Mobile Number", and a ten-character
                // number with a connection passes the OTP view's current text to verifyUser, which
                // itself rejects an empty code.
                if (entertext.getText().toString().trim().length()>0){
                    if (entertext.getText().toString().trim().length()==10){
                        if (NetworkStatus.getInstance(SignUp2_today.this).isConnectedToInternet()) {
                            strToSbmt = entertext.getText().toString().trim();
                            verifyUser(mOtpView.getText().toString());
                        } else
                            CommonUtilities.noNetwork(parent);
                    }
                    else  Toast.makeText(this,"Please Enter Valid Mobile Number", Toast.LENGTH_LONG).show();


                }else
                    Toast.makeText(this,"Please Enter Mobile Number", Toast.LENGTH_LONG).show();

                break;

            case R.id.change_number:

                // Opens the dialog even when a number is stored; the dialog starts filled with
                // that number.
                openDialog();

                break;
            case R.id.phone_edit_icon :
                openDialog();
                break;
            // Resends to the stored number when one exists, otherwise asks for a number first.
            case R.id.resend_pin:
                if( SharedPrefManager.getPrefVal(this,"mobile_num").length() > 0)
                    resend_code(SharedPrefManager.getPrefVal(this,"mobile_num"));
                else
                    openDialog();
                break;
        }
    }

    /**
     * CallAddr calls this with the raw body and the request's service type; an empty body shows a
     * generic message for either type. Both branches read the integer "success", where 0 means
     * failure and the server's message is shown after Html.fromHtml renders it to plain text. A
     * JSONException, which includes a missing "success" or "message" key, sends an error report
     * with params and the response; any other exception is only printed.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType) {
        CommonUtilities.hideLoading();
        CommonUtilities.hideKeyboard(SignUp2_today.this);
        if(response.isEmpty()){
            CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
        } else {
            switch (serviceType) {
                case SEND_VERIFICATION_CODE:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject jsonobj = new JSONObject(response);
                        if( jsonobj.getInt("success") == 0) {
                            CommonUtilities.showSnack(parent,""+Html.fromHtml(jsonobj.getString("message")));
                        } else {
                            // Saves the number resend_code last sent.
                            SharedPrefManager.setPrefVal(this,"mobile_num",eTextString);
                            // The new number goes into the "already sent" text and the main field
                            // only here, after the server confirms the send.
                            already_sent_code.setText("We have sent a verification code to "+eTextString);

                            // The dialog may already be closed by the send button, so it is
                            // dismissed only when one exists.
                            if(dialog!=null) dialog.dismiss();
                            entertext.setText(eTextString);

                            CommonUtilities.showSnack(parent,"Code will be sent to registered mobile number.");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this, serviceType, params, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonUtilities.hideKeyboard(SignUp2_today.this);
                    break;
                case VERIFY_CODE:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject jsonobj = new JSONObject(response);
                        // A rejected code clears the OTP view so a new one can be typed; because
                        // getTextChangedOTP fires at four characters, the next full entry sends
                        // another verify request.
                        if( jsonobj.getInt("success") == 0) {
                            if(mOtpView!=null) mOtpView.clearOTP();
                            CommonUtilities.showDialog(this, "", ""+Html.fromHtml(jsonobj.getString("message")));
                        } else{
                            CommonUtilities.showToast(this,jsonobj.getString("message"));
                            // The extras are the literal strings "cat1_id" and "cat1_name" plus
                            // first_time set to true; finish removes this screen from the back
                            // stack after the new one starts.
                            Intent intent = new Intent(SignUp2_today.this, SelectMainCat.class);
                            intent.putExtra("category", "cat1_id");
                            intent.putExtra("category_name", "cat1_name");
                            intent.putExtra("first_time",true);
                            startActivity(intent);
                            finish();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(this,serviceType, params,response, e);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonUtilities.hideKeyboard(SignUp2_today.this);
                    break;
            }
        }
    }

    @Override
    public void getTextChangedOTP(String otp) {
        CommonUtilities._Log(CommonUtilities.logs.e, "String OTP", "="+otp.length());
        if(otp.length()== 4)
            verifyUser(otp);
    }

}
