/*
 * Builds and shows a password-retrieval dialog where the user chooses mobile or email, enters a
 * value, and submits it to a forgot-password web service. showDialogNewProcess inflates the
 * layout, wires the listeners and shows the dialog. showHideMobileEmail switches between the two
 * input sections, and posBtnEnableDisable turns Submit on or off as the text changes. On Submit,
 * the handler fills value and isd_code, and requestForgotPassword posts them through CallAddr. The
 * reply comes back to getWebResponse, which records the mode that worked in the TRACK_OTP_VALUE
 * preference and passes the result to MobileEmailCallBack. Several views and the dialog are static
 * fields, so each call to showDialogNewProcess reassigns them for every instance.
 */
package com.TalviMex.android.Bank.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the country-code row, as the result listener for CallAddr,
 * and as the callback CommonCountryDialog reports the picked code to.
 */
public class CommonMobileEmailDialog implements View.OnClickListener, OnWebServiceResult, CommonCountryDialog.CountryCodeCallBack {

    /**
     * These are static, so they hold the views of whichever dialog was built last; the listeners
     * and getWebResponse read them through this shared state.
     */
    public static RelativeLayout relative_mobile, relative_email, relative_countryCode;
    public static RelativeLayout dialog_parent;
    public static LinearLayout linear_show_hide_mobile, linear_show_hide_email;
    ImageView mobile_icon, email_icon;
    TextView mobile_text, email_text, countryCode, text_autoVerify;
    /**
     * eText is the email input and entertext_dialog the mobile-number input, as the Submit
     * handler's checks show.
     */
    EditText eText, entertext_dialog;
    private MobileEmailCallBack callbackListener;
    /**
     * Hold the last submitted pair so getWebResponse can pass them on; an empty isd_code after
     * Submit means email mode was used.
     */
    String isd_code = "", value = "";
    private Button posButton;
    public static AlertDialog dialog;

    /**
     * getMobileEmailValue receives the submitted value, the ISD code (empty for email) and the
     * server's user_id as a string.
     */
    public interface MobileEmailCallBack extends View.OnClickListener {
        void getMobileEmailValue(String value, String isd_code, String user_id);
    }

    private Context context;
    private View dialogView;

    /**
     * Only stores its arguments; no views exist until showDialogNewProcess runs. context must be
     * an Activity, because checkHideKeyboard and onClick cast it.
     */
    public CommonMobileEmailDialog(MobileEmailCallBack callbackListener, Context context) {
        this.callbackListener = callbackListener;
        this.context = context;
    }

    /**
     * Must run before any other method that touches a view, since it is the only place the view
     * fields are assigned.
     */
    public void showDialogNewProcess() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        final LayoutInflater inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(R.layout.dialogforgotpassword_new_process, null);
        TextView titleText = dialogView.findViewById(R.id.toolbar);
        text_autoVerify = dialogView.findViewById(R.id.text_autoVerify);
        titleText.setText("Retrieve Password");
        dialog_parent = dialogView.findViewById(R.id.dialog_parent);
        relative_mobile = dialogView.findViewById(R.id.relative_mobile);
        relative_email = dialogView.findViewById(R.id.relative_email);
        linear_show_hide_mobile = dialogView.findViewById(R.id.linear_show_hide_mobile);
        linear_show_hide_email = dialogView.findViewById(R.id.linear_show_hide_email);
        mobile_icon = dialogView.findViewById(R.id.mobile_icon);
        mobile_text = dialogView.findViewById(R.id.mobile_text);
        email_icon = dialogView.findViewById(R.id.email_icon);
        email_text = dialogView.findViewById(R.id.email_text);
        posButton = dialogView.findViewById(R.id.dialog_pos_btn);
        posButton.setText("Submit");
        // Submit starts disabled; this call needs posButton, which is assigned on the line above.
        posBtnEnableDisable(0);

        relative_countryCode = dialogView.findViewById(R.id.relative_countryCode);
        countryCode = relative_countryCode.findViewById(R.id.countryCode);
        relative_countryCode.setOnClickListener(CommonMobileEmailDialog.this);

        eText = dialogView.findViewById(R.id.eText);
        entertext_dialog = dialogView.findViewById(R.id.entertext);

        // Opens on the section that last succeeded: 0 selects mobile and any other stored value
        // selects email. Both edit texts are found first because showHideMobileEmail clears one of
        // them, and the text watchers are not attached yet, so that clear does not touch the
        // button.
        if (SharedPrefManager.getIntPrefVal(context, "TRACK_OTP_VALUE") == 0) {
            showHideMobileEmail(0);
        } else {
            showHideMobileEmail(1);
        }

        relative_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the section that is already open does nothing; switching clears the
                // other field and disables Submit until new text is typed.
                if (!linear_show_hide_email.isShown()) {
                    showHideMobileEmail(1);
                    posBtnEnableDisable(0);
                }
            }
        });

        relative_mobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!linear_show_hide_mobile.isShown()) {
                    showHideMobileEmail(0);
                    posBtnEnableDisable(0);
                }
            }
        });

        // For +91, exactly 10 characters enable Submit; for any other code, 5 to 15 do. For
        // example, 4 digits under +44 keep it disabled and 5 enable it.
        entertext_dialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (countryCode.getText().toString().trim().equalsIgnoreCase("+91") && s.length() == 10) {
                    posBtnEnableDisable(1);

                } else if (!countryCode.getText().toString().trim().equalsIgnoreCase("+91") && (s.length() > 4 && s.length() <= 15)) {
                    posBtnEnableDisable(1);
                } else {
                    posBtnEnableDisable(0);
                }

                // The length cap is reapplied on every change, so it limits only later typing.
                // getCountryCode clears the text whenever the code changes, so the first keystroke
                // under a new code sets the matching cap of 10 or 15.
                if (countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {
                    InputFilter[] lengthFilters = new InputFilter[1];
                    lengthFilters[0] = new InputFilter.LengthFilter(10);
                    entertext_dialog.setFilters(lengthFilters);

                } else if (!countryCode.getText().toString().trim().equalsIgnoreCase("+91")) {
                    InputFilter[] lengthFilters = new InputFilter[1];
                    lengthFilters[0] = new InputFilter.LengthFilter(15);
                    entertext_dialog.setFilters(lengthFilters);
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                CommonUtilities._Log(CommonUtilities.logs.e, "afterTextChanged ", "s " + s.length());

            }
        });

        // Any non-empty email enables Submit; the address format is checked only when Submit is
        // pressed.
        eText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    posBtnEnableDisable(1);
                } else {
                    posBtnEnableDisable(0);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                CommonUtilities._Log(CommonUtilities.logs.e, "afterTextChanged ", "s " + s.length());

            }
        });

        alertDialogBuilder.setView(dialogView);
        dialog = alertDialogBuilder.create();
        // Validates only the visible section, fills value and isd_code, and starts the request;
        // any failed check shows a snackbar and returns without a request.
        posButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                checkHideKeyboard();
                // Taken from the country label first; the email branch below clears it again.
                isd_code = countryCode.getText().toString().trim();
                // showHideMobileEmail keeps one section visible and the other gone, so one of
                // these two blocks runs.
                if (linear_show_hide_mobile.isShown()) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Pos button ", "linear_show_hide_mobile " + linear_show_hide_mobile.isShown());
                    if (0 < entertext_dialog.getText().toString().trim().length()) {
                        if (isd_code.equalsIgnoreCase("+91")) {
                            CommonUtilities._Log(CommonUtilities.logs.e, "Pos button ", "isd_code.equalsIgnoreCase(+91) " + isd_code.equalsIgnoreCase("+91"));
                            // Under +91, the trimmed number must be exactly 10 characters; under
                            // other codes it must be 5 to 15, so 4 or 16 characters are rejected.
                            if (entertext_dialog.getText().toString().trim().length() > 10 || entertext_dialog.getText().toString().trim().length() < 10) {
                                checkHideKeyboard();
                                CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid mobile number");
                                return;
                            }

                        } else {
                            CommonUtilities._Log(CommonUtilities.logs.e, "Pos button ", "isd_code.equalsIgnoreCase(+91) " + isd_code.equalsIgnoreCase("+91"));
                            if (entertext_dialog.getText().toString().trim().length() < 5 || entertext_dialog.getText().toString().trim().length() > 15) {
                                checkHideKeyboard();
                                CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid mobile number");
                                return;
                            }
                        }
                        value = entertext_dialog.getText().toString().trim();
                    } else {
                        // An empty field shows a plain snackbar on dialogView, while an invalid
                        // entry shows the icon snackbar on dialog_parent.
                        CommonUtilities.showSnack(dialogView, "Please enter mobile number");
                        return;
                    }
                }
                if (linear_show_hide_email.isShown()) {
                    CommonUtilities._Log(CommonUtilities.logs.e, "Pos button ", "linear_show_hide_email " + linear_show_hide_email.isShown());
                    if (0 < eText.getText().toString().trim().length()) {
                        // Uses Android's built-in email pattern from Patterns.EMAIL_ADDRESS.
                        if (!Patterns.EMAIL_ADDRESS.matcher(eText.getText().toString().trim()).matches()) {
                            CommonUtilities.showSnackIcon(dialog_parent, "Please enter valid email address");
                            return;
                        }
                        value = eText.getText().toString().trim();
                        // Clearing the code marks email mode; getWebResponse stores 1 in
                        // TRACK_OTP_VALUE when isd_code is empty.
                        isd_code = "";

                    } else {
                        CommonUtilities.showSnack(dialogView, "Please enter email address");
                        return;
                    }
                }

                requestForgotPassword(value, isd_code);
            }
        });

        CommonUtilities.setTypeface(context, text_autoVerify, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        CommonUtilities.setTypeface(context, mobile_text, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);

        CommonUtilities.setTypeface(context, email_text, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);

        CommonUtilities.setTypeface(context, countryCode, CommonUtilities.VIEW_TYPE.TEXTVIEW,
                CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        CommonUtilities.setTypeface(context, entertext_dialog, CommonUtilities.VIEW_TYPE.EDITTEXT,
                CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        CommonUtilities.setTypeface(context, eText, CommonUtilities.VIEW_TYPE.EDITTEXT,
                CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        CommonUtilities.setTypeface(context, posButton, CommonUtilities.VIEW_TYPE.BUTTON,
                CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        // Circular reveal exists only from API 21, so older versions skip the animation. The
        // reveal runs on show because revealShow reads the view's laid-out width and height.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    dialog.show();
                } else {
                    revealShow(dialogView, true, null);
                }
            }
        });

        dialog.show();
    }

    /**
     * Flag 0 opens the mobile section and any other value opens email. The chosen tab turns green
     * with white text and the other turns grey. The hidden section's field is cleared so its text
     * cannot be carried into the next submit.
     */
    private void showHideMobileEmail(int flag) {
        if (flag == 0) {
            linear_show_hide_mobile.setVisibility(View.VISIBLE);
            linear_show_hide_email.setVisibility(View.GONE);
            mobile_icon.setImageResource(R.drawable.mobile_white);
            mobile_text.setTextColor(ContextCompat.getColor(context, R.color.white));
            relative_mobile.setBackgroundColor(ContextCompat.getColor(context, R.color.green_bg));

            email_icon.setImageResource(R.drawable.email_black);
            email_text.setTextColor(ContextCompat.getColor(context, R.color.col444));
            relative_email.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_link));
            eText.setText("");
        } else {
            linear_show_hide_email.setVisibility(View.VISIBLE);
            linear_show_hide_mobile.setVisibility(View.GONE);

            email_icon.setImageResource(R.drawable.email_white);
            email_text.setTextColor(ContextCompat.getColor(context, R.color.white));
            relative_email.setBackgroundColor(ContextCompat.getColor(context, R.color.green_bg));

            mobile_icon.setImageResource(R.drawable.mobile_black);
            mobile_text.setTextColor(ContextCompat.getColor(context, R.color.col444));
            relative_mobile.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_link));
            entertext_dialog.setText("");
        }
    }

    /**
     * Flag 0 disables Submit with a grey background; any other value enables it with the
     * submit_buttonstates5 drawable and white text.
     */
    private void posBtnEnableDisable(int flag) {
        if (flag == 0) {
            posButton.setEnabled(false);
            posButton.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_link));
            posButton.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            posButton.setEnabled(true);
            posButton.setBackground(ContextCompat.getDrawable(context, R.drawable.submit_buttonstates5));
            posButton.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    /**
     * Casts context to Activity, so a non-Activity context throws ClassCastException here.
     */
    private void checkHideKeyboard() {
        CommonUtilities.hideKeyboard((Activity) context);
    }

    /**
     * Only the country-code row is handled. It opens CommonCountryDialog with this object as the
     * callback, and the picked code comes back through getCountryCode.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.relative_countryCode:
                new CommonCountryDialog(CommonMobileEmailDialog.this, (Activity) context).openDialog();
                break;
        }
    }

    /**
     * Replaces the shown code, clears both inputs and disables Submit, so the length rules are
     * checked again against the new code.
     */
    @Override
    public void getCountryCode(String countryCode) {
        CommonUtilities._Log(CommonUtilities.logs.e, "MobileEmailCallBack ", "getCountryCode= " + countryCode);
        this.countryCode.setText(countryCode);
        entertext_dialog.setText("");
        eText.setText("");
        posBtnEnableDisable(0);

    }

    /**
     * An empty result or the text "problem" is treated as no connection. Otherwise a
     * FORGOT_PASSWORD reply with success 1 stores 0 in TRACK_OTP_VALUE for mobile (non-empty
     * isd_code) or 1 for email, and then calls back. Any other success value shows the server's
     * message. The outer catch discards any exception, including one from a null result.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        try {
            if (!result.isEmpty() && !result.equalsIgnoreCase("problem")) {
                switch (serviceType) {
                    case FORGOT_PASSWORD:
                        CommonUtilities.hideLoading();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.getInt("success") == 1) {
                                if (!isd_code.equalsIgnoreCase("")) {
                                    SharedPrefManager.setIntPrefVal(context, "TRACK_OTP_VALUE", 0);
                                } else {
                                    SharedPrefManager.setIntPrefVal(context, "TRACK_OTP_VALUE", 1);
                                }
                                // user_id is read as an int and turned into a string by
                                // concatenation. If the key is missing, the JSONException is
                                // caught below and the callback is not made.
                                callbackListener.getMobileEmailValue(value, isd_code, "" + jsonObject.getInt("user_id"));
                            } else {
                                CommonUtilities.showSnackIcon(dialog_parent, jsonObject.getString("message"));
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            CommonUtilities._Log(CommonUtilities.logs.e, "CommonMobileEmailDialog ", "Exception= " + e.toString());
                        }
                        // The keyboard is hidden after every FORGOT_PASSWORD reply, whether or not
                        // it succeeded.
                        checkHideKeyboard();
                        break;
                }
            } else {
                CommonUtilities.hideLoading();
                CommonUtilities.showSnackIcon(dialog_parent, "No internet connection!");
            }
        } catch (Exception e) {

        }
    }

    /**
     * Animates the view with id reveal as a circle centred on it. With revealStart true, the
     * circle grows from 0 to maxRadius and the view is made visible. With false, it shrinks to 0,
     * and when it ends it dismisses the given dialog and hides the view; the dialog argument is
     * used only on that path.
     */
    public void revealShow(View rootView, boolean revealStart, final AlertDialog dialog) {

        final View view = rootView.findViewById(R.id.reveal);

        int w = view.getWidth();
        int h = view.getHeight();

        // Half the diagonal, so the circle covers the corners; for example, w=600 and h=800 give
        // sqrt(90000+160000) = 500. Each term is divided as an int, so odd sizes lose a fraction.
        float maxRadius = (float) Math.sqrt(w * w / 4 + h * h / 4);

        if (revealStart) {
            Animator revealAnimator = ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, 0, maxRadius);

            view.setVisibility(View.VISIBLE);
            revealAnimator.start();

        } else {

            Animator anim =
                    ViewAnimationUtils.createCircularReveal(view, w / 2, h / 2, maxRadius, 0);

            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    dialog.dismiss();
                    view.setVisibility(View.INVISIBLE);

                }
            });

            anim.start();
        }
    }

    /**
     * Posts username and isd_code as form fields to the forgot-password path on the domain-one
     * URL. The reply arrives later in getWebResponse with the FORGOT_PASSWORD type; offline, only
     * a snackbar is shown.
     */
    public void requestForgotPassword(String value, String isd_code) {
        checkHideKeyboard();
        if (NetworkStatus.getInstance(context).isConnectedToInternet()) {
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("username", value);
            builder.add("isd_code", isd_code);
            CallAddr callAddr = new CallAddr(context,
                    CommonUtilities.getDomainOneUrl(context) + "/app/common_services/module_forgot_password.php/forgot_password", builder, CommonUtilities.SERVICE_TYPE.FORGOT_PASSWORD, this);
            callAddr.execute();
            // The loading view is shown after the call starts; getWebResponse hides it in both its
            // success and no-connection branches.
            CommonUtilities.showLoading(context, "Loading", null, false);
        } else {
            CommonUtilities.showSnackIcon(dialog_parent, "No internet connection!");
        }
    }
}
