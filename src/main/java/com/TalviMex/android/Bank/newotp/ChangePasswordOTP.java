/*
 * Screen where the user sets a new password for a linked account. The intent supplies a list of
 * LinkingAccountBean, a selected position and a list of logo sources. A paid account (paid == 1)
 * shows only its own logo; otherwise every logo in listLogo is shown. The submit button is enabled
 * only while the first field has text. A tap checks the input locally and then posts it through
 * CallAddr with the account's beta_id, and getWebResponse shows the server message, closing the
 * screen on success. A receiver registered while resumed hides the loader when a "No internet
 * connection!" broadcast arrives.
 */
package com.TalviMex.android.Bank.newotp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.bumptech.glide.Glide;

import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordOTP extends AppCompatActivity implements View.OnClickListener, OnWebServiceResult {

    EditText change_password_edit, re_change_password_edit;
    LinearLayout linear_scroll;
    TextView text_change_password, text_auto_change;
    Button dialog_pos_btn;
    RelativeLayout parent;
    /**
     * Index into list of the account whose password changes; stays 0 when the intent has no
     * position extra.
     */
    int position;
    /**
     * Kept in a field so the JSON error path can pass the sent form to sendErrorReport.
     */
    FormBody.Builder params;
    /**
     * Must be supplied by the launching intent together with the position extra, since onCreate
     * reads list.get(position).
     */
    List<LinkingAccountBean> list;
    /**
     * Logo sources loaded by Glide when the selected account is not paid; each element is passed
     * straight to load.
     */
    List listLogo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password_otp);

        // list and listLogo are read only when a position extra is present.
        if (getIntent().hasExtra("position")) {
            position = getIntent().getExtras().getInt("position");
            list = (List<LinkingAccountBean>) getIntent().getSerializableExtra("list");
            listLogo = (List) getIntent().getSerializableExtra("listLogo");
        }

        text_change_password = findViewById(R.id.text_change_password);
        text_auto_change = findViewById(R.id.text_auto_change);
        linear_scroll = findViewById(R.id.linear_scroll);
        parent = findViewById(R.id.parent);
        change_password_edit = findViewById(R.id.change_password_edit);
        re_change_password_edit = findViewById(R.id.re_change_password_edit);
        dialog_pos_btn = findViewById(R.id.dialog_pos_btn);

        dialog_pos_btn.setOnClickListener(this);
        // Starts disabled; the watcher on the first password field enables it once text appears.
        posBtnEnableDisable(0);
        // paid == 1 shows only the selected account's logo; any other value adds one row per entry
        // of listLogo, so three logos give three rows.
        if (list.get(position).getPaid() == 1) {
            callViewContainer(position);
        } else {
            for (int i = 0; i < listLogo.size(); i++) {
                CommonUtilities._Log(CommonUtilities.logs.e, "change_password_edit ", "position " + position + " listLogo.size() " + listLogo.size());
                callViewContainerLogo(i);
            }
        }
        // The same paid test chooses the notice: a single account versus all related accounts.
        if (list.get(position).getPaid() == 1) {
            text_auto_change.setText("This will reset the password of below account.");
        } else {
            text_auto_change.setText("This will reset the password for all your TCY related accounts");
        }
        CommonUtilities.setTypeface(ChangePasswordOTP.this, text_change_password, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.OSWALD, Typeface.BOLD);
        CommonUtilities.setTypeface(ChangePasswordOTP.this, text_auto_change, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(ChangePasswordOTP.this, change_password_edit, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(ChangePasswordOTP.this, re_change_password_edit, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);
        CommonUtilities.setTypeface(ChangePasswordOTP.this, dialog_pos_btn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        // Only the first field is watched, so the button state ignores the confirmation field.
        change_password_edit.addTextChangedListener(new GenericTextWatcher());
    }

    /**
     * Maps the first field's length to the button state: any character enables it, and clearing
     * the field disables it again.
     */
    class GenericTextWatcher implements TextWatcher {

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

        }
    }

    /**
     * 0 disables the button and greys it; any other value enables it with the submit drawable and
     * white text.
     */
    private void posBtnEnableDisable(int i) {
        if (i == 0) {
            dialog_pos_btn.setEnabled(false);
            dialog_pos_btn.setBackgroundColor(ContextCompat.getColor(ChangePasswordOTP.this, R.color.grey_link));
            dialog_pos_btn.setTextColor(ContextCompat.getColor(ChangePasswordOTP.this, R.color.black));

        } else {
            dialog_pos_btn.setEnabled(true);
            dialog_pos_btn.setBackground(ContextCompat.getDrawable(ChangePasswordOTP.this, R.drawable.submit_buttonstates5));
            dialog_pos_btn.setTextColor(ContextCompat.getColor(ChangePasswordOTP.this, R.color.white));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered for an action string equal to the snackbar text and unregistered in onPause,
        // so the receiver acts only while the screen is in front.
        registerReceiver(receiver, new IntentFilter("No internet connection!"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Wrapped because unregisterReceiver throws IllegalArgumentException if the receiver is
        // not registered.
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callViewContainer(int i) {
        // Inflated with no parent and appended to linear_scroll; each call adds one logo row.
        View rowView = getLayoutInflater().inflate(R.layout.change_centre_logo_row, null);
        ImageView imageLogo = rowView.findViewById(R.id.centre_logo_change);
        Glide.with(this).load(list.get(i).getLogo()).into(imageLogo);
        linear_scroll.addView(rowView);

    }

    private void callViewContainerLogo(int i) {
        View rowView = getLayoutInflater().inflate(R.layout.change_centre_logo_row, null);
        ImageView imageLogo = rowView.findViewById(R.id.centre_logo_change);
        Glide.with(this).load(listLogo.get(i)).into(imageLogo);
        linear_scroll.addView(rowView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_pos_btn:
                CommonUtilities.hideKeyboard(ChangePasswordOTP.this);
                // Checks run in order and stop at the first failure: empty new password, fewer
                // than 6 characters after trimming, empty confirmation, then an exact match of the
                // untrimmed texts. For example, "abc123 " passes the length test but fails to
                // match "abc123".
                if (change_password_edit.getText().toString().trim().length() == 0) {
                    CommonUtilities.showSnack(parent, getString(R.string.new_pwd));
                    change_password_edit.requestFocus();
                } else if (change_password_edit.getText().toString().trim().length() < 6) {
                    change_password_edit.requestFocus();
                    CommonUtilities.showSnack(parent, "Password must be at least 6 characters long.");
                } else if (re_change_password_edit.getText().toString().trim().length() == 0) {
                    re_change_password_edit.requestFocus();
                    CommonUtilities.showSnack(parent, getString(R.string.confirm_pwd));
                } else if (!change_password_edit.getText().toString().equals(re_change_password_edit.getText().toString())) {
                    re_change_password_edit.requestFocus();
                    CommonUtilities.showSnack(parent, "Please check confirmed password");
                } else {
                    // Connectivity is checked here and again inside requestPasswordChange.
                    if (NetworkStatus.getInstance(ChangePasswordOTP.this).isConnectedToInternet()) {
                        requestPasswordChange();
                    } else {
                        CommonUtilities.showSnackIcon(parent, "No internet connection!");
                    }

                }
                break;
        }
    }

    /**
     * Sends the untrimmed password with the selected account's beta_id; the loader shown here is
     * hidden in getWebResponse or by the no-internet receiver.
     */
    private void requestPasswordChange() {
        CommonUtilities.hideKeyboard(ChangePasswordOTP.this);
        params = new FormBody.Builder();
        params.add("beta_id", list.get(position).getBeta_id());
        params.add("password", change_password_edit.getText().toString());
        if (NetworkStatus.getInstance(ChangePasswordOTP.this).isConnectedToInternet()) {
            // The activity is the listener, so the reply comes back to getWebResponse tagged
            // CHANGEPASSWORD.
            new CallAddr(ChangePasswordOTP.this, CommonUtilities.getDomainOneUrl(this) + "/app/common_services/module_forgot_password.php/change_password", params, CommonUtilities.SERVICE_TYPE.CHANGEPASSWORD, this).execute();
            CommonUtilities.showLoading(ChangePasswordOTP.this, "Loading", null, false);
        } else {
            CommonUtilities.showSnackIcon(parent, "No internet connection!");
        }
    }


    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE type) {
        CommonUtilities.hideLoading();
        // CallAddr returns an empty string when the request fails, and that case lands here.
        if (result.isEmpty()) {
            CommonUtilities.showSnackIcon(parent, "Something went wrong");
        } else {
            switch (type) {

                case CHANGEPASSWORD:
                    try {
                        JSONObject response = new JSONObject(result);
                        // success 0, which includes CallAddr's unauthorized reply, shows the
                        // message and keeps the screen open; any other value shows it as HTML with
                        // a button that dismisses the dialog and finishes.
                        if (response.getInt("success") == 0) {
                            CommonUtilities.showDialog(ChangePasswordOTP.this, "", response.getString("message"));
                        } else {
                            CommonUtilities.showDialog(ChangePasswordOTP.this, "", Html.fromHtml(response.getString("message")) + "", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (CommonUtilities.dialog != null) {
                                        CommonUtilities.dialog.dismiss();
                                    }
                                    finish();
                                }
                            }, 1, View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities._Log(CommonUtilities.logs.e, "ChangePasswordOTP ", "Exception " + e.toString());
                        // Only a JSON parsing failure sends an error report with the type, the
                        // form and the raw reply; other exceptions are only logged.
                        CommonUtilities.sendErrorReport(ChangePasswordOTP.this, type, params, result, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtilities._Log(CommonUtilities.logs.e, "ChangePasswordOTP ", "Exception " + e.toString());
                    }
                    break;
            }
        }

    }

    /**
     * Hides any loading dialog and tells the user; active for the "No internet connection!" action
     * between onResume and onPause.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("No internet connection!")) {
                CommonUtilities.hideLoading();
                CommonUtilities.showSnackIcon(parent, "No internet connection!");
            }
        }
    };

}
