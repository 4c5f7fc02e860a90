/*
 * Runs the screen where a user confirms a mobile number with a code. On creation it reads the
 * number stored under the "mobile_num" preference; if one exists it fills the main field, and if
 * not it opens a dialog asking for one. Sending a code posts user_id and phone to the send_code
 * endpoint, and verifying posts user_id, phone and code to verify_resend_code. Both requests are
 * built as CallAddr calls with this activity as listener, and getWebResponse routes each reply by
 * its service type. The field eTextString carries the number from resend_code to the reply
 * handler, which saves it only when the send succeeds.
 */
package com.TalviMex.android.Bank;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.TalviMex.android.Bank.classes.SelectMainCat;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp2_back extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {
    RelativeLayout dialog_parent;

    private EditText vcode;
    private EditText entertext;

    private CustomTextviews resend;
    boolean vflag = false;
    private static String v_code = "";

    private Button submit;
    private Button resend_pin;
    private Button change_number;
    private Button btn_sendcode;
    LinearLayout parent;

    TextView already_sent_code;
    /**
     * Holds the form of the most recent request; getWebResponse passes it to sendErrorReport when
     * a reply cannot be parsed.
     */
    FormBody.Builder params;
    CallAddr verifyUser;
    String mobile;
    CustomTextviews phone_edit_icon, mob_code_txt;
    TextView text_cancel;
    private EditText entertext_dialog;
    AlertDialog dialog;
    /**
     * eTextString starts as the stored number and is overwritten with the number each send-code
     * request carries, so the reply handler knows what to save and display.
     */
    String eTextString, strToSbmt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_mobile);
        CommonUtilities.getClassName(SignUp2_back.this);

        parent = findViewById(R.id.verify_mob);


        vcode = findViewById(R.id.code_ver);
        vcode.setPadding(5, 5, 5, 5);
        entertext = findViewById(R.id.entertext);
        resend_pin = findViewById(R.id.resend_pin);
        resend_pin.setOnClickListener(this);
        change_number = findViewById(R.id.change_number);
        change_number.setOnClickListener(this);

        submit = findViewById(R.id.submit_vcode);
        btn_sendcode = findViewById(R.id.btn_sendcode);
        btn_sendcode.setOnClickListener(this);


        already_sent_code = findViewById(R.id.already_sent_code);
        // With no stored number the notice is hidden, but its text is still set just below;
        // resend_code makes it visible again once a number has been stored.
        if (SharedPrefManager.getPrefVal(SignUp2_back.this, "mobile_num").length() <= 0) {
            already_sent_code.setVisibility(View.GONE);
        }

        already_sent_code.setText("We have sent a verification code to " + SharedPrefManager.getPrefVal(SignUp2_back.this, "mobile_num"));
        mob_code_txt = findViewById(R.id.mob_code_txt);
        resend = findViewById(R.id.resend);
        text_cancel = findViewById(R.id.text_cancel);
        text_cancel.setOnClickListener(this);
        phone_edit_icon = findViewById(R.id.phone_edit_icon);

        phone_edit_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        phone_edit_icon.setOnClickListener(this);
        // mobile is read once here and is not refreshed later, so openDialog's button and hint
        // choice reflects the number stored at creation.
        mobile = SharedPrefManager.getPrefVal(SignUp2_back.this, "mobile_num");
        eTextString = SharedPrefManager.getPrefVal(SignUp2_back.this, "mobile_num");
        entertext.setText(mobile);
        // An empty stored number opens the dialog and disables the main field, so the first number
        // has to come through the dialog's send path.
        if (!mobile.equalsIgnoreCase("")) {
            entertext.setText(mobile);

        } else {
            openDialog();

            entertext.setEnabled(false);
        }
        resend.setOnClickListener(this);

        submit.setOnClickListener(this);
        // Turning focusability off drops any focus the code field got at layout;
        // focusable-in-touch-mode then lets it take focus again when tapped, so the keyboard does
        // not open on arrival.
        vcode.setFocusable(false);
        vcode.setFocusableInTouchMode(true);

    }

    /***
     * Verifies the entered code against the mobile number in the input field
     *
     */


    public void verifyUser(String phoneNo) {
        // The code comes from vcode and the phone from whatever entertext holds when this runs;
        // the phoneNo argument is not read.
        String codeVal = vcode.getText().toString().trim();

        // An empty code stops here with a snackbar and re-enables the number field, which onCreate
        // may have disabled.
        if (codeVal.length() == 0) {
            CommonUtilities.showSnack(parent, "Please enter the verification code");
            entertext.setEnabled(true);
            entertext.setFocusable(true);
        } else {
            params = new FormBody.Builder();
            params.add("user_id", SharedPrefManager.getPrefVal(SignUp2_back.this, "user_id"));
            params.add("phone", entertext.getText().toString());
            params.add("code", codeVal);
            // The connection is checked before the call is created, so an offline tap sends
            // nothing and only shows the no-network notice.
            if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                verifyUser = new CallAddr(this,
                        CommonUtilities.getDomainTwoUrl(SignUp2_back.this) + "/app/exam_prep_app_upgraded/exam_prep.php/verify_resend_code", params, CommonUtilities.SERVICE_TYPE.VERIFY_CODE, this);
                // The loading indicator is tied to this call; getWebResponse hides it when the
                // reply arrives.
                CommonUtilities.showLoading(this, "Loading...", verifyUser, false);
                verifyUser.execute();
            } else {
                CommonUtilities.noNetwork(parent);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard is hidden each time the screen comes back to the front, not just on first
        // display.
        CommonUtilities.hideKeyboard(SignUp2_back.this);
    }

    private void openDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(SignUp2_back.this);
        // The layout is inflated with no parent because the AlertDialog supplies the container
        // once the view is set on the builder.
        final View dialogView = LayoutInflater.from(SignUp2_back.this).inflate(R.layout.dialog_resendcode, null);


        final View titleView = dialogView.findViewById(R.id.dialog_view_title);
        dialog_parent = dialogView.findViewById(R.id.dialog_parent);
        CustomTextviews title = (CustomTextviews) titleView;

        Button sendCodeButton = dialogView.findViewById(R.id.dialog_pos_btn);


        CustomTextviews cross_icon = dialogView.findViewById(R.id.cross_icon);
        cross_icon.setVisibility(View.VISIBLE);

        entertext_dialog = dialogView.findViewById(R.id.entertext);
        // The dialog field starts with the stored number, so an edit begins from the current
        // value.
        entertext_dialog.setText(SharedPrefManager.getPrefVal(this, "mobile_num"));
        if (entertext_dialog.getText().length() > 0) {
            // re-append the number after a short delay so the cursor lands at the end
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    String newText = entertext_dialog.getText().toString();
                    entertext_dialog.setText("");
                    entertext_dialog.append(newText);
                }
            }, 100);

        }
        TextView phone_code_icon = dialogView.findViewById(R.id.phone_edit_icon);
        phone_code_icon.setText(this.getString(R.string.mobile));
        CommonUtilities.setTypeface(SignUp2_back.this, phone_code_icon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        title.setCustomTypeface(CommonUtilities.TYPE_FACE.WEBLYSLEEK, Typeface.NORMAL);

        cross_icon.setCustomTypeface(CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        // Only the no-number case sets the "Mobile" hint; the two button labels differ just in
        // letter case.
        if (mobile.length() != 0) {
            sendCodeButton.setText("Send Code");
        } else {
            entertext_dialog.setHint("Mobile");
            sendCodeButton.setText("Send code");
        }
        title.setText("Verification");
        builder.setView(dialogView);
        // Each call builds a new dialog and overwrites the dialog field, so getWebResponse can
        // dismiss only the most recent one.
        dialog = builder.create();
        // Touches outside do not close the dialog; it closes through the cross icon or a valid
        // send.
        dialog.setCanceledOnTouchOutside(false);

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eTextString = entertext_dialog.getText().toString().trim();

                // The trimmed text must be exactly 10 characters; for example " 98765 43210 "
                // trims to 11 characters and gets the toast instead of a request.
                if (!eTextString.equalsIgnoreCase("") && eTextString.length() == 10) {
                    strToSbmt = entertext_dialog.getText().toString();
                    // The request is started before the dialog closes; getWebResponse dismisses
                    // the dialog again on success, which is harmless once it is already gone.
                    resend_code(eTextString);
                    dialog.dismiss();
                    CommonUtilities.hideKeyboard(SignUp2_back.this);
                } else {
                    CommonUtilities.showToast(SignUp2_back.this, "Please Enter Valid Mobile Number");
                }
            }
        });
        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Focus is cleared from the code field and moved to mob_code_txt so closing the
                // dialog does not leave the keyboard up over the code field.
                vcode.clearFocus();
                CommonUtilities.hideKeyboard(SignUp2_back.this);
                vcode.setFocusable(false);
                vcode.setFocusableInTouchMode(true);
                mob_code_txt.requestFocus();
            }
        });
        dialog.show();

    }

    void resend_code(String phoneNo) {
        CommonUtilities.hideKeyboard(SignUp2_back.this);
        // The notice is shown only if a number was stored before; its text keeps the old number
        // until a successful reply rewrites it.
        if (SharedPrefManager.getPrefVal(SignUp2_back.this, "mobile_num").length() > 0) {
            already_sent_code.setVisibility(View.VISIBLE);
        }

        // When offline no form is built, so params and eTextString keep their previous values.
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            params = new FormBody.Builder();
            params.add("user_id", SharedPrefManager.getPrefVal(SignUp2_back.this, "user_id"));
            params.add("phone", phoneNo);
            CallAddr sendVerifyCode = new CallAddr(this,
                    CommonUtilities.getDomainTwoUrl(SignUp2_back.this) + "/app/exam_prep_app_upgraded/exam_prep.php/send_code", params, CommonUtilities.SERVICE_TYPE.SEND_VERIFICATION_CODE, this);
            CommonUtilities.showLoading(this, "Loading...", sendVerifyCode, false);
            sendVerifyCode.execute();
            // The field and the preference take the number only on a successful reply.
            eTextString = phoneNo;

        } else {
            CommonUtilities.noNetwork(parent);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item returns true, so all selections are reported as handled even when
        // nothing but home acts.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.btn_sendcode:
                // Checks run in order: empty field, then length not exactly 10, then no network;
                // only when all pass does it call verifyUser, which submits the typed code rather
                // than sending a new one.
                if (entertext.getText().toString().trim().length() > 0) {
                    if ((entertext.getText().toString().trim().length() == 10)) {
                        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
                            strToSbmt = entertext.getText().toString().trim();
                            verifyUser(strToSbmt);
                        } else {
                            CommonUtilities.noNetwork(parent);
                        }
                    } else {
                        Toast.makeText(SignUp2_back.this, "Please Enter Valid Mobile Number", Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(SignUp2_back.this, "Please Enter Mobile Number", Toast.LENGTH_LONG).show();
                }
                break;
            // This path skips the number checks that btn_sendcode applies and goes straight to
            // verifyUser.
            case R.id.submit_vcode:
                verifyUser(vcode.getText().toString().trim());
                break;
            case R.id.change_number:
                openDialog();
                break;
            case R.id.phone_edit_icon:
                openDialog();
                break;
            // With a stored number the code is resent to it directly; otherwise the dialog asks
            // for a number first.
            case R.id.resend_pin:
                if (SharedPrefManager.getPrefVal(SignUp2_back.this, "mobile_num").length() > 0) {
                    resend_code(SharedPrefManager.getPrefVal(SignUp2_back.this, "mobile_num"));
                } else {
                    openDialog();
                }
                break;
            case R.id.text_cancel:

                // finish only marks this activity to close, so starting LoginSignup afterwards
                // from this context still works.
                finish();
                Intent loginsignup = new Intent(SignUp2_back.this, LoginSignup.class);
                startActivity(loginsignup);
                break;
        }

    }




    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {

        // The loading indicator is hidden once here for every reply; an empty result stops with a
        // generic message before any parsing.
        CommonUtilities.hideLoading();
        CommonUtilities.hideKeyboard(SignUp2_back.this);
        if (result.isEmpty()) {
            CommonUtilities.showSnack(parent, "Something went wrong. Please try later");
        } else {
            switch (serviceType) {
                case SEND_VERIFICATION_CODE:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject sendCodeResult = new JSONObject(result);
                        // A success value of 0 means the server refused; its message may hold
                        // HTML, which Html.fromHtml renders and the string concatenation turns
                        // into plain text.
                        if (sendCodeResult.getInt("success") == 0) {
                            CommonUtilities.showSnack(parent, "" + Html.fromHtml(sendCodeResult.getString("message")));
                        } else {
                            // The value saved is eTextString, the number resend_code last sent.
                            SharedPrefManager.setPrefVal(SignUp2_back.this, "mobile_num", eTextString);
                            already_sent_code.setText("We have sent a verification code to " + eTextString);
                            // dialog stays null when openDialog was never called, such as when
                            // resend_pin is used with a stored number.
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            entertext.setText(eTextString);
                            CommonUtilities.showSnack(parent, "Code will be sent to registered mobile number.");
                            // The submit button is switched on only after a send succeeds.
                            submit.setEnabled(true);
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        CommonUtilities.sendErrorReport(this, serviceType,
                                params, result, je);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The keyboard is hidden again after parsing, in addition to the hide at the
                    // top of the handler.
                    CommonUtilities.hideKeyboard(SignUp2_back.this);


                    break;
                case VERIFY_CODE:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject verifyResult = new JSONObject(result);
                        // A refusal shows the server message in a dialog and keeps the user here
                        // to retry.
                        if (verifyResult.getInt("success") == 0) {
                            CommonUtilities.showDialog(this, "", "" + Html.fromHtml(verifyResult.getString("message")));
                        } else {
                            CommonUtilities.showToast(SignUp2_back.this, verifyResult.getString("message"));
                            // On success the next screen gets the literal strings "cat1_id" and
                            // "cat1_name" plus first_time set to true, and finish removes this
                            // screen so Back does not return to it.
                            Intent intent = new Intent(SignUp2_back.this, SelectMainCat.class);
                            intent.putExtra("category", "cat1_id");
                            intent.putExtra("category_name", "cat1_name");
                            intent.putExtra("first_time", true);
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException je) {
                        je.printStackTrace();
                        CommonUtilities.sendErrorReport(this, serviceType,
                                params, result, je);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonUtilities.hideKeyboard(SignUp2_back.this);
                    break;


                default:
                    break;
            }

        }
    }
}
