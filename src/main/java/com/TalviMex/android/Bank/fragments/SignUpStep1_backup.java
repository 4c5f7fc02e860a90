/*
 * Builds a sign-up form from four repeated field containers, each with an icon and a text field,
 * validates the input and posts it as a form to a signup endpoint through CallAddr. init wires
 * every view and listener, and onCreateView colours the icons afterwards because they exist only
 * once init has run. The sign-up click path runs validationCheck, a domain check and a trimmed
 * password length check, copies the trimmed values into public static fields and starts the
 * request. The result comes back to getWebResponse, which saves the user's details in preferences
 * and opens SignUp2, or shows the server's message in a dialog. The already_member link switches
 * the hosting activity's pager to its first page.
 */
package com.TalviMex.android.Bank.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.Bank.LoginSignup;
import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.SignUp2;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpStep1_backup extends Fragment implements OnWebServiceResult, View.OnClickListener {

    /**
     * Kept as a field so the error report in getWebResponse can include the form values that were
     * sent.
     */
    FormBody.Builder params;
    CallAddr signup_service;
    /**
     * Static, so each new instance overwrites them when init runs.
     */
    static EditText username, email;
    EditText mobile, password;
    TextView already_member;
    Button signup;
    /**
     * Containers from the layout; each holds children with the same ids, field_icon and
     * field_name.
     */
    View user_view, email_view, mob_view, password_view;
    RelativeLayout parent;
    /**
     * Trimmed values captured on the sign-up click; getWebResponse reads u_name back.
     */
    public static String u_name, mob, e_mail, passw;
    CustomTextviews userIcon, mobileIcon, pwdIcon;
    static CustomTextviews emailIcon;
    private String deviceid;
    String latlng;
    View v;
    static TextView txt_message;
    Button btn_gotologin;
    TextView TandP;

    boolean socialbuttonclick = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CommonUtilities.getClassNameFragment(this);
        v = inflater.inflate(R.layout.sign_up_step1, container, false);
        init(); /*View initialization*/
        deviceid = CommonUtilities.deviceID(getActivity());

        // Must follow init, which is where the four icon views are assigned.
        userIcon.setTextColor(Color.parseColor("#8256DA"));
        emailIcon.setTextColor(Color.parseColor("#2E91B6"));
        mobileIcon.setTextColor(Color.parseColor("#C07A28"));
        pwdIcon.setTextColor(Color.parseColor("#37BA69"));

        return v;
    }


    /**
     * This function initialize the fields
     **/

    public void init() {
        parent = v.findViewById(R.id.parent);
        user_view = v.findViewById(R.id.user);
        email_view = v.findViewById(R.id.email);
        TandP = v.findViewById(R.id.terms_conditons);
        CommonUtilities.setTypeface(getActivity(), TandP, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        // The movement method is what makes the links in the HTML text set below respond to taps.
        TandP.setMovementMethod(LinkMovementMethod.getInstance());
        TandP.setText(Html.fromHtml(getString(R.string.agreeTo)));


        mob_view = v.findViewById(R.id.mobile);
        password_view = v.findViewById(R.id.password);
        // The same child ids repeat in every container, so each lookup is scoped to its container
        // rather than to v.
        userIcon = user_view.findViewById(R.id.field_icon);
        emailIcon = email_view.findViewById(R.id.field_icon);
        mobileIcon = mob_view.findViewById(R.id.field_icon);
        pwdIcon = password_view.findViewById(R.id.field_icon);
        username = user_view.findViewById(R.id.field_name);
        email = email_view.findViewById(R.id.field_name);
        mobile = mob_view.findViewById(R.id.field_name);
        // Caps mobile entry at 10 characters, so the exactly-10 check in validationCheck can only
        // fail for shorter input.
        InputFilter[] mobileFilters = new InputFilter[1];
        mobileFilters[0] = new InputFilter.LengthFilter(10);
        mobile.setFilters(mobileFilters);

        password = password_view.findViewById(R.id.field_name);
        already_member = v.findViewById(R.id.already_member);
        already_member.setOnClickListener(this);
        userIcon.setText(getString(R.string.iconuser));
        emailIcon.setText(getString(R.string.email));
        mobileIcon.setText(getString(R.string.mobile));
        pwdIcon.setText(getString(R.string.pwd_icon));
        username.setHint(getString(R.string.username_hint));
        email.setHint(getString(R.string.email_hint));
        mobile.setHint(getString(R.string.mobile_hint));
        password.setHint(getString(R.string.passwrd_hint));
        userIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_xml));
        pwdIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_xml));
        mobileIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_xml));
        emailIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_xml));
        // Sets the keyboard type for each field; the password variation masks the typed text.
        username.setInputType(InputType.TYPE_CLASS_TEXT);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        mobile.setInputType(InputType.TYPE_CLASS_PHONE);
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mobile.setInputType(InputType.TYPE_CLASS_PHONE);


        signup = v.findViewById(R.id.sign_up);
        CommonUtilities.setTypeface(getActivity(), signup, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        signup.setOnClickListener(this);

        btn_gotologin = v.findViewById(R.id.btn_gotologin);

        CommonUtilities.setTypeface(getActivity(), btn_gotologin, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        btn_gotologin.setOnClickListener(this);


        txt_message = v.findViewById(R.id.message);
        // Read once per init; a later change to the lat_lng preference is not picked up until init
        // runs again.
        latlng = SharedPrefManager.getPrefVal(getActivity(), "lat_lng");

        //Setting typeface to fields
        CommonUtilities.setTypeface(getActivity(), userIcon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), emailIcon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), mobileIcon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), pwdIcon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

        CommonUtilities.setTypeface(getActivity(), username, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), email, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), mobile, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), password, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
    }


    @Override
    public void onClick(View v) {
        // The already_member case and the sign-up case are the only ones handled; clicks on any
        // other view fall through.
        switch (v.getId()) {

            case R.id.already_member:

                ((LoginSignup) getActivity()).login_signup_pager.setCurrentItem(0);
                break;

            case R.id.sign_up:
                // When validationCheck fails it has already shown a message and focused the field.
                if (validationCheck()) {

                    if (!email.getText().toString().trim().split("@")[1].equals("yopmail")) {

                        // Trimmed length, unlike validationCheck's raw length: "  abcd  " passes
                        // there at 8 characters and is stopped here at 4.
                        if (password.getText().toString().trim().length() < 6) {
                            CommonUtilities.showSnack(parent, "Password must be of 6 characters");
                            password.requestFocus();

                        } else {
                            // Set before the connectivity check, so they change even when no
                            // request goes out.
                            e_mail = email.getText().toString().trim();
                            u_name = username.getText().toString().trim();
                            mob = mobile.getText().toString().trim();
                            passw = password.getText().toString().trim();
                            if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                                // New builder each click, so values from an earlier attempt do not
                                // carry over.
                                params = new FormBody.Builder();
                                params.add("name", u_name);
                                params.add("email", e_mail);

                                params.add("mobile", mob);
                                params.add("password", passw);
                                params.add("device_id", deviceid);
                                // refer_id comes from the "id" preference, and latlng from the
                                // value read in init.
                                params.add("refer_id", SharedPrefManager.getPrefVal(getActivity(), "id"));
                                params.add("latlng", latlng);


                                // SIGNUP_SERVICE selects the handling branch in getWebResponse,
                                // and this fragment is the callback.
                                signup_service = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/signup", params, CommonUtilities.SERVICE_TYPE.SIGNUP_SERVICE, this);
                                // Shown before execute; getWebResponse hides it first on every
                                // result.
                                CommonUtilities.showLoading(getActivity(), getString(R.string.creatingAcc), signup_service, false);

                                signup_service.execute();

                            } else
                                CommonUtilities.noNetwork(parent);
                        }
                    } else {
                        CommonUtilities.showSnack(parent, "Please enter another email address");
                    }
                }

                break;
        }
    }


    /**
     * Checks run in a fixed order: name, email, email pattern, mobile, mobile length, password,
     * password length. The first failure focuses its field, shows a snack and returns false. The
     * third branch is reached only when the email is non-empty, so its test always passes.
     */
    private boolean validationCheck() {
        if (username.getText().toString().trim().length() == 0) {
            String msg = getString(R.string.chkMsg1);
            username.requestFocus();
            CommonUtilities.showSnack(parent, msg);
            return false;
        } else if (email.getText().toString().trim().length() == 0) {
            String msg = getString(R.string.chkMsg2);
            email.requestFocus();
            CommonUtilities.showSnack(parent, msg);
            return false;
        } else if (email.getText().toString().trim().length() != 0) {
            // The pattern comes from a string resource and is compiled on every call.
            Pattern pat = Pattern.compile(getString(R.string.email_reg));
            Matcher mat = pat.matcher(email.getText().toString().trim());
            if (!mat.matches()) {
                String msg = getString(R.string.chkMsg7);
                email.requestFocus();
                CommonUtilities.showSnack(parent, msg);
                return false;

            } else if (mobile.getText().toString().length() == 0) {
                String msg = getString(R.string.chkMsg3);
                mobile.requestFocus();
                CommonUtilities.showSnack(parent, msg);
                return false;
            } else if (mobile.getText().toString().trim().length() != 10) {
                String msg = getString(R.string.chkMsg8);
                mobile.requestFocus();
                CommonUtilities.showSnack(parent, msg);
                return false;
            } else if (password.getText().toString().length() == 0) {
                String msg = getString(R.string.chkMsg4);
                password.requestFocus();
                CommonUtilities.showSnack(parent, msg);
                return false;
            } else if (password.getText().toString().length() < 6) {
                password.requestFocus();
                CommonUtilities.showSnack(parent, "Password should be minimum of 6 characters");
                return false;
            }

        }
        return
                true;
    }

    /**
     * This is the interface function returning the webResponse in string format
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE service_type) {
        // Hiding comes first so the loading indicator never stays up after a response, including
        // an empty one.
        CommonUtilities.hideLoading();
        if (result.isEmpty()) {
            // An empty result gets a generic snack on the root view and is not parsed.
            CommonUtilities.showSnack(v, "Something went wrong. Please try later.");
        } else {

            switch (service_type) {

                case SIGNUP_SERVICE:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("success");
                        if (status == 0) {
                            // A success value of 0 shows the server's message in a dialog with an
                            // empty title, its HTML turned into plain text.
                            CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(jsonObject.getString("message")));
                        } else {
                            // If user_id is missing, getString throws before anything is saved,
                            // and control moves to the JSONException handler.
                            SharedPrefManager.setPrefVal(getActivity(), "user_id", jsonObject.getString("user_id"));
                            // The mobile number is taken from the field at response time, and the
                            // name from u_name captured at click time.
                            SharedPrefManager.setPrefVal(getActivity(), "mobile_num", mobile.getText().toString());
                            SharedPrefManager.setPrefVal(getActivity(), "name_of_user", u_name);


                            SharedPrefManager.setPrefVal(getActivity(), "user_id", jsonObject.getString("user_id"));
                            SharedPrefManager.setPrefVal(getActivity(), "user_name", email.getText().toString().trim());
                            // The password is saved through setSecretPrefVal, while the other
                            // values use setPrefVal.
                            SharedPrefManager.setSecretPrefVal(getActivity(), "password", password.getText().toString().trim());
                            Intent intent = new Intent(getActivity(), SignUp2.class);
                            // The current activity is not finished, so back navigation returns to
                            // this form.
                            startActivity(intent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The report sends the last click's form values along with the raw
                        // response text.
                        CommonUtilities.sendErrorReport(getActivity(), service_type, params, result, e);
                    } catch (Exception e) {
                        // Any other failure is only printed to the log, and the user sees nothing.
                        e.printStackTrace();
                    }
                    break;

            }
        }


    }

}
