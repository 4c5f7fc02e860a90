/*
 * Drives a login screen that offers three sign-in paths (username and password, Facebook, and
 * Google) plus a forgot-password dialog. Each path fills the shared params form body and starts a
 * CallAddr request tagged with a SERVICE_TYPE, passing this fragment as the result listener.
 * getWebResponse then switches on that type, copies the returned account fields into
 * SharedPrefManager, and hands off to SignUp2 or NewDashboard, finishing the host activity. The
 * order of setup matters: onCreate builds the Facebook callback manager and the Google sign-in
 * options before onCreateView calls init, and init wires both into the buttons.
 */
package com.TalviMex.android.Bank.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.Bank.LoginSignup;
import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.SignUp2;
import com.TalviMex.android.Bank.classes.NewDashboard;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.Arrays;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click handler for every button that init registers. It is also the
 * OnWebServiceResult target of every CallAddr it creates, and it is the connection-failure
 * listener that enableAutoManage requires for the Google client.
 */
public class Login_backup extends Fragment implements View.OnClickListener, OnWebServiceResult, GoogleApiClient.OnConnectionFailedListener {

    SignInButton google_login;
    Button btn_signup, btn_createaccount;
    AlertDialog dialog;

    /**
     * Request code for the Google sign-in activity. onActivityResult sends only this code to the
     * Google result parser and forwards every other code to the Facebook callback manager.
     */
    private static final int RC_SIGN_IN = 0;

    LoginButton btn_facebook;
    GoogleSignInOptions gso;
    private GoogleApiClient mGoogleApiClient;
    private AccessTokenTracker mTokenTracker;
    private CallbackManager mCallbackManager;
    private ProfileTracker mProfileTracker;
    TextView text_forgotpass;
    /**
     * Static, so each init call reassigns them. The LOGIN_SERVICE branch of getWebResponse reads
     * them back to save the typed username and password.
     */
    public static EditText etxt_username, etxt_password;
    View etxt_password_view;
    View user_view, v;
    RelativeLayout parent, dialog_parent;
    TextView msg;
    CustomTextviews txt_userIcon, txt_pwdIcon;
    String email;
    /**
     * Rebuilt before every request, so it always holds the most recent request's fields. The catch
     * blocks in getWebResponse pass it to sendErrorReport together with the failing response.
     */
    FormBody.Builder params;
    CallAddr webCall, socialLogin;
    /**
     * This class only reads this value, sending it as the latlng field of both social logins. It
     * starts as an empty string.
     */
    public static String latlng = "";
    double longitude, latitude;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.login, container, false);
        init();
        txt_userIcon.setTextColor(Color.parseColor("#2E91B6"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            txt_userIcon.setBackground(getResources().getDrawable(R.drawable.circle_xml));
        } else {
            txt_userIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_xml));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            txt_pwdIcon.setBackground(getResources().getDrawable(R.drawable.circle_xml));
        } else {
            txt_pwdIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_xml));
        }
        txt_pwdIcon.setTextColor(Color.parseColor("#37BA69"));
        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialised before CallbackManager.Factory.create and the trackers that
        // follow it.
        FacebookSdk.sdkInitialize(getContext());
        CommonUtilities.getClassNameFragment(this);
        mCallbackManager = CallbackManager.Factory.create();
        setupTokenTracker();
        setupProfileTracker();
        // The options are built here rather than in init, because init calls gso.getScopeArray().
        // The Fragment lifecycle runs onCreate before onCreateView, so gso is already set by then.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // enableAutoManage ties the client's connect and disconnect to the host activity's
        // lifecycle and registers this fragment's onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        mTokenTracker.startTracking();
        mProfileTracker.startTracking();

        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo(
                    "com.TalviMex.android.Bank",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (Exception e) {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        etxt_username.requestFocus();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            txt_userIcon.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.circle_xml));
        } else {
            txt_userIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_xml));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            txt_pwdIcon.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.circle_xml));
        } else {
            txt_pwdIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_xml));
        }
    }

    @Override
    public void onDestroy() {
        // The trackers started in onCreate stop with the fragment.
        mTokenTracker.stopTracking();
        mProfileTracker.stopTracking();
        super.onDestroy();
    }

    private void setupTokenTracker() {
        mTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };
    }

    private void setupProfileTracker() {
        mProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
            }
        };

    }

    /**
     * Created during construction, so it already exists when init registers it on the Facebook
     * button.
     */
    private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(final LoginResult loginResult) {

            // The Facebook "me" request runs asynchronously with the token from the login result.
            // The form is posted only from its completion callback, so nothing is sent if the
            // Graph request fails.
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object,
                                                GraphResponse response) {
                            // When the response carries an error, the callback does nothing: no
                            // loading indicator and no message appear.
                            if (response.getError() == null) {
                                // Missing fields become empty strings because optString returns ""
                                // for absent keys. Likewise optBoolean yields false, so the
                                // "verified" field is always the text "true" or "false".
                                email = object.optString("email");
                                params = new FormBody.Builder();
                                params.add("action", "social_login");
                                params.add("social_id", object.optString("id"));
                                params.add("email", object.optString("email"));
                                params.add("social_type", "facebook");
                                params.add("name", object.optString("name"));
                                params.add("gender", object.optString("gender"));
                                params.add("verified", "" + object.optBoolean("is_verified"));
                                params.add("latlng", latlng);
                                // The connectivity check happens after the Graph response, so the
                                // network state is tested just before the server call.
                                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                                    socialLogin = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl((getActivity()))+"/app/exam_prep_app_upgraded/exam_prep.php/social_login", params, CommonUtilities.SERVICE_TYPE.FACEBOOK_LOGIN, Login_backup.this);
                                    CommonUtilities.showLoading(getActivity(), "Loading...", socialLogin, false);
                                    socialLogin.execute();
                                    // Clearing the Facebook session right after the request is
                                    // queued means the SDK does not keep a current token. The next
                                    // tap on the Facebook button starts a fresh login.
                                    LoginManager.getInstance().logOut();
                                } else {
                                    CommonUtilities.noNetwork(v);
                                }
                            }
                        }
                    });
            request.executeAsync();
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException error) {
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with RC_SIGN_IN are parsed as Google sign-in results. Everything else, including
        // the Facebook login activity's result, goes to mCallbackManager, which in turn calls
        // mFacebookCallback.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        } else {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only a successful result sends anything, so a cancelled or failed Google sign-in leaves the
     * screen unchanged. Unlike the Facebook path, this form carries no "action" field and sets
     * social_type to "gmail". No connectivity check comes before the call. The reply arrives in
     * getWebResponse as GMAIL_LOGIN.
     */
    private void handleSignInResult(GoogleSignInResult result) {

        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            params = new FormBody.Builder();
            params.add("social_id", acct.getId());
            params.add("social_type", "gmail");
            params.add("email", acct.getEmail());
            params.add("name", acct.getDisplayName());
            params.add("latlng", latlng);
            socialLogin = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl((getActivity()))+"/app/exam_prep_app_upgraded/exam_prep.php/social_login", params, CommonUtilities.SERVICE_TYPE.GMAIL_LOGIN, Login_backup.this);
            CommonUtilities.showLoading(getActivity(), "Loading...", socialLogin, false);
            socialLogin.execute();
        }

    }

    /**
     * The intent is started through the fragment's own startActivityForResult, so the result
     * returns to this fragment's onActivityResult with RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private void init() {
        // The layout includes the same field layout twice, under R.id.user and R.id.password. Both
        // copies use the ids field_icon and field_name, so those widgets must be looked up inside
        // user_view or etxt_password_view; searching from v would find the first match only.
        parent = v.findViewById(R.id.parent);
        user_view = v.findViewById(R.id.user);
        btn_signup = v.findViewById(R.id.sign_up);
        btn_facebook = v.findViewById(R.id.btn_fb);
        btn_createaccount = v.findViewById(R.id.btn_createaccount);
        btn_createaccount.setOnClickListener(this);
        // Setting the fragment makes the Facebook login activity report back to this fragment's
        // onActivityResult. registerCallback relies on mCallbackManager, which onCreate has
        // already created.
        btn_facebook.setFragment(this);
        btn_facebook.setReadPermissions(Arrays.asList("public_profile, email"));
        btn_facebook.registerCallback(mCallbackManager, mFacebookCallback);
        google_login = v.findViewById(R.id.button_sign_in);
        msg = v.findViewById(R.id.message);
        etxt_password_view = v.findViewById(R.id.password);
        txt_userIcon = user_view.findViewById(R.id.field_icon);
        txt_pwdIcon = etxt_password_view.findViewById(R.id.field_icon);
        text_forgotpass = v.findViewById(R.id.text_forgotpass);

        CommonUtilities.setTypeface(getActivity(), text_forgotpass, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        text_forgotpass.setOnClickListener(this);
        etxt_username = user_view.findViewById(R.id.field_name);
        etxt_password = etxt_password_view.findViewById(R.id.field_name);
        txt_userIcon.setText(getString(R.string.iconuser));
        txt_pwdIcon.setText(getString(R.string.pwd_icon));
        etxt_username.setHint("Username/Email");
        google_login.setSize(SignInButton.SIZE_STANDARD);
        // This reads gso, which onCreate sets before the view is created.
        google_login.setScopes(gso.getScopeArray());
        google_login.setOnClickListener(this);
        // The button with id sign_up shows the login label. onClick treats it as the username and
        // password submit.
        btn_signup.setText(getString(R.string.login));
        btn_signup.setOnClickListener(this);
        etxt_password.setHint(getString(R.string.passwrd_hint));
        etxt_username.setInputType(InputType.TYPE_CLASS_TEXT);
        // Combining TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD masks the typed characters.
        etxt_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        CommonUtilities.setTypeface(getActivity(), txt_userIcon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), txt_pwdIcon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), etxt_username, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), etxt_password, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), btn_signup, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), btn_createaccount, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
    }

    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE type) {
        // An empty body is handled before any parsing, so the JSON branches below never see an
        // empty string.
        if (response.toString().isEmpty()) {
            CommonUtilities.showSnack(v, "Something went wrong. Please try later.");
            CommonUtilities.hideLoading();
        } else {
            switch (type) {

                // The reply to the Facebook social_login request.
                case FACEBOOK_LOGIN:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject object = new JSONObject(response);
                        // A success value of 0 means the server refused the login. Its message may
                        // contain HTML, which Html.fromHtml converts and the string concatenation
                        // turns into plain text for the dialog. The dialog's button closes
                        // CommonUtilities.dialog.
                        if (object.getInt("success") == 0) {
                            String msg = object.getString("message");
                            CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(msg), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtilities.dialog.dismiss();
                                }
                            }, 1);
                        } else {
                            // getString and getInt throw JSONException when a key is missing. Keys
                            // saved before the missing one stay stored, the activity switch below
                            // does not happen, and the catch sends an error report.
                            SharedPrefManager.setPrefVal(getActivity(), "user_id", object.getString("user_id"));
                            SharedPrefManager.setPrefVal(getActivity(), "user_profile_img", object.getString("profile_pic"));
                            SharedPrefManager.setPrefVal(getActivity(), "name_of_user", object.getString("name"));

                            SharedPrefManager.setPrefVal(getActivity(), "cat1_id", object.getString("cat1_id"));
                            SharedPrefManager.setPrefVal(getActivity(), "cat1_name", object.getString("cat1_name"));
                            SharedPrefManager.setPrefVal(getActivity(), "cat2_id", object.getString("cat2_id"));
                            SharedPrefManager.setPrefVal(getActivity(), "cat2_name", object.getString("cat2_name"));
                            SharedPrefManager.setPrefVal(getActivity(), "email", object.getString("email"));
                            // This branch and LOGIN_SERVICE store this fixed value. GMAIL_LOGIN
                            // does not store it.
                            SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", "100379");
                            SharedPrefManager.setIntPrefVal(getActivity(), "jsoncount_for_db", object.getInt("jsoncount"));
                            SharedPrefManager.setPrefVal(getActivity(), "update_cats_in_db", object.getString("update_category"));
                            SharedPrefManager.setIntPrefVal(getActivity(), "cat1_show_gk", object.getInt("cat1_show_gk"));
                            SharedPrefManager.setIntPrefVal(getActivity(), "cat2_show_gk", object.getInt("cat2_show_gk"));
                            SharedPrefManager.setIntPrefVal(getActivity(), "show_refer", object.getInt("show_refer"));
                            SharedPrefManager.setPrefVal(getActivity(), "image", object.getString("image"));
                            SharedPrefManager.setPrefVal(getActivity(), "description", object.getString("description"));
                            SharedPrefManager.setPrefVal(getActivity(), "slider_text", object.getString("slider_text"));
                            // For social logins, user_name is the email from the response and
                            // password is the response's password field, saved through
                            // setSecretPrefVal. Only this branch also stores device_id.
                            SharedPrefManager.setPrefVal(getActivity(), "user_name", object.getString("email").trim());
                            SharedPrefManager.setSecretPrefVal(getActivity(), "password", object.getString("password").trim());
                            SharedPrefManager.setPrefVal(getActivity(), "device_id", CommonUtilities.deviceID(getActivity()));

                            // A mobile_verification of 0 sends the user to SignUp2 instead of the
                            // dashboard. Either way, finishing the host activity removes the login
                            // screen from the back stack.
                            if (object.getInt("mobile_verification") == 0) {
                                startActivity(new Intent(getActivity(), SignUp2.class));
                                getActivity().finish();
                            } else {
                                // If the account already has a first category, the dashboard
                                // opens. The first_time extra is true only while the
                                // login_first_tym flag is still true, and the flag is cleared
                                // right after, so only one login can pass true.
                                if (!object.getString("cat1_id").equals("")) {
                                    Intent intent = new Intent(getActivity(), NewDashboard.class);
                                    if (SharedPrefManager.getBooleanPrefVal(getActivity(), "login_first_tym")) {
                                        intent.putExtra("first_time", true);
                                    } else {
                                        intent.putExtra("first_time", false);
                                    }
                                    SharedPrefManager.setBooleanPrefVal(getActivity(), "login_first_tym", false);

                                    startActivity(intent);
                                    getActivity().finish();
                                } else {
                                    // With an empty cat1_id, the extras carry the literal key
                                    // names "cat1_id" and "cat1_name", not stored values.
                                    Intent intent = new Intent(getActivity(), NewDashboard.class);
                                    intent.putExtra("category", "cat1_id");
                                    intent.putExtra("category_name", "cat1_name");
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Only JSON errors produce a report with the request params. Any other
                        // exception is just printed.
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(getActivity(), type, params, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // The reply to the username and password login.
                case LOGIN_SERVICE:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getInt("success") == 0) {
                            String msg = object.getString("message");
                            CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(msg), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtilities.dialog.dismiss();
                                }
                            }, 1);
                        } else {
                            SharedPrefManager.setPrefVal(getActivity(), "user_id", object.getString("user_id"));
                            SharedPrefManager.setPrefVal(getActivity(), "user_profile_img", object.getString("profile_pic"));
                            SharedPrefManager.setPrefVal(getActivity(), "name_of_user", object.getString("name"));
                            SharedPrefManager.setPrefVal(getActivity(), "cat1_id", object.getString("cat1_id"));
                            SharedPrefManager.setPrefVal(getActivity(), "cat1_name", object.getString("cat1_name"));
                            SharedPrefManager.setPrefVal(getActivity(), "cat2_id", object.getString("cat2_id"));
                            SharedPrefManager.setPrefVal(getActivity(), "cat2_name", object.getString("cat2_name"));
                            SharedPrefManager.setPrefVal(getActivity(), "email", object.getString("email"));
                            // Only this branch stores the phone field, as mobile_num.
                            SharedPrefManager.setPrefVal(getActivity(), "mobile_num", object.getString("phone"));
                            SharedPrefManager.setIntPrefVal(getActivity(), "jsoncount_for_db", object.getInt("jsoncount"));
                            SharedPrefManager.setPrefVal(getActivity(), "update_cats_in_db", object.getString("update_category"));
                            SharedPrefManager.setIntPrefVal(getActivity(), "show_refer", object.getInt("show_refer"));
                            SharedPrefManager.setPrefVal(getActivity(), "image", object.getString("image"));
                            SharedPrefManager.setPrefVal(getActivity(), "description", object.getString("description"));
                            SharedPrefManager.setIntPrefVal(getActivity(), "cat1_show_gk", object.getInt("cat1_show_gk"));
                            SharedPrefManager.setIntPrefVal(getActivity(), "cat2_show_gk", object.getInt("cat2_show_gk"));
                            SharedPrefManager.setPrefVal(getActivity(), "main_cat_id", "100379");
                            SharedPrefManager.setPrefVal(getActivity(), "slider_text", object.getString("slider_text"));
                            // Here user_name and password come from what the user typed in the
                            // static fields, not from the response.
                            SharedPrefManager.setPrefVal(getActivity(), "user_name", etxt_username.getText().toString().trim());
                            SharedPrefManager.setSecretPrefVal(getActivity(), "password", etxt_password.getText().toString().trim());
                            if (object.getInt("mobile_verification") == 0) {
                                startActivity(new Intent(getActivity(), SignUp2.class));
                                getActivity().finish();
                            } else {
                                if (!object.getString("cat1_id").equals("")) {
                                    Intent intent = new Intent(getActivity(), NewDashboard.class);
                                    if (SharedPrefManager.getBooleanPrefVal(getActivity(), "login_first_tym")) {
                                        // Unlike the social branches, first_time also needs
                                        // show_refer equal to 1, using the value saved a few lines
                                        // above. For example, with login_first_tym true and
                                        // show_refer 0, the extra is false, yet the flag is still
                                        // cleared below.
                                        if (SharedPrefManager.getIntPrefVal(getActivity(), "show_refer") == 1)
                                            intent.putExtra("first_time", true);
                                        else intent.putExtra("first_time", false);
                                    } else {
                                        intent.putExtra("first_time", false);
                                    }
                                    SharedPrefManager.setBooleanPrefVal(getActivity(), "login_first_tym", false);

                                    startActivity(intent);
                                    getActivity().finish();
                                } else {
                                    Intent intent = new Intent(getActivity(), NewDashboard.class);
                                    intent.putExtra("category", "cat1_id");
                                    intent.putExtra("category_name", "cat1_name");
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(getActivity(), type, params, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // The reply to the Google social_login request. It stores the same account fields
                // as the Facebook branch except main_cat_id and device_id, and it uses the same
                // routing to SignUp2 or NewDashboard.
                case GMAIL_LOGIN:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getInt("success") == 0) {
                            String msg = object.getString("message");
                            CommonUtilities.showDialog(getActivity(), "", "" + Html.fromHtml(msg), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtilities.dialog.dismiss();
                                }
                            }, 1);
                        } else {
                            SharedPrefManager.setPrefVal(getActivity(), "user_id", object.getString("user_id"));
                            SharedPrefManager.setPrefVal(getActivity(), "user_profile_img", object.getString("profile_pic"));
                            SharedPrefManager.setPrefVal(getActivity(), "name_of_user", object.getString("name"));
                            SharedPrefManager.setPrefVal(getActivity(), "cat1_id", object.getString("cat1_id"));
                            SharedPrefManager.setPrefVal(getActivity(), "cat1_name", object.getString("cat1_name"));
                            SharedPrefManager.setPrefVal(getActivity(), "cat2_id", object.getString("cat2_id"));
                            SharedPrefManager.setPrefVal(getActivity(), "email", object.getString("email"));
                            SharedPrefManager.setPrefVal(getActivity(), "cat2_name", object.getString("cat2_name"));
                            SharedPrefManager.setIntPrefVal(getActivity(), "jsoncount_for_db", object.getInt("jsoncount"));
                            SharedPrefManager.setPrefVal(getActivity(), "update_cats_in_db", object.getString("update_category"));
                            SharedPrefManager.setIntPrefVal(getActivity(), "cat1_show_gk", object.getInt("cat1_show_gk"));
                            SharedPrefManager.setIntPrefVal(getActivity(), "cat2_show_gk", object.getInt("cat2_show_gk"));
                            SharedPrefManager.setIntPrefVal(getActivity(), "show_refer", object.getInt("show_refer"));
                            SharedPrefManager.setPrefVal(getActivity(), "image", object.getString("image"));
                            SharedPrefManager.setPrefVal(getActivity(), "description", object.getString("description"));
                            // As with Facebook, the saved credentials come from the response's
                            // email and password fields.
                            SharedPrefManager.setPrefVal(getActivity(), "user_name", object.getString("email").trim());
                            SharedPrefManager.setSecretPrefVal(getActivity(), "password", object.getString("password").trim());
                            SharedPrefManager.setPrefVal(getActivity(), "slider_text", object.getString("slider_text"));
                            if (object.getInt("mobile_verification") == 0) {
                                startActivity(new Intent(getActivity(), SignUp2.class));
                                getActivity().finish();
                            } else {
                                if (!object.getString("cat1_id").equals("")) {
                                    Intent intent = new Intent(getActivity(), NewDashboard.class);
                                    if (SharedPrefManager.getBooleanPrefVal(getActivity(), "login_first_tym")) {
                                        intent.putExtra("first_time", true);
                                    } else {
                                        intent.putExtra("first_time", false);
                                    }
                                    SharedPrefManager.setBooleanPrefVal(getActivity(), "login_first_tym", false);

                                    startActivity(intent);
                                    getActivity().finish();
                                } else {
                                    Intent intent = new Intent(getActivity(), NewDashboard.class);
                                    intent.putExtra("category", "cat1_id");
                                    intent.putExtra("category_name", "cat1_name");
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(getActivity(), type, params, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // The server's message is shown in an Info dialog whatever its success value. The
                // keyboard is hidden after the dialog call, whether or not the parse succeeded.
                case FORGOT_PASSWORD:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject object = new JSONObject(response);
                        CommonUtilities.showDialog(getActivity(), "Info", object.getString("message"));
                    } catch (
                            JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(getActivity(), type, params, response, e);
                    } catch (
                            Exception e) {
                        e.printStackTrace();
                    }
                    CommonUtilities.hideKeyboard(getActivity());
                    break;

            }
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden first for every click, before the switch on the view id.
        CommonUtilities.hideKeyboard(getActivity());

        switch (v.getId()) {

            // The username check runs first, so when both fields are blank only the username
            // message shows. Input is trimmed, so a password of spaces counts as empty.
            case R.id.sign_up:
                try {
                    if (TextUtils.isEmpty(etxt_username.getText().toString().trim())) {
                        CommonUtilities.showSnack(parent, "Please Enter Valid Email or Mobile Number");
                    } else if (TextUtils.isEmpty(etxt_password.getText().toString().trim())) {
                        CommonUtilities.showSnack(parent, "Please enter password");
                    } else if (etxt_username.getText().toString().trim().length() > 0 || etxt_password.getText().toString().trim().length() > 0) {
                        CommonUtilities.hideKeyboard(getActivity());
                        params = new FormBody.Builder();
                        params.add("user_name", etxt_username.getText().toString().trim());
                        params.add("password", etxt_password.getText().toString().trim());
                        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                            // The login reply returns to getWebResponse as LOGIN_SERVICE. In this
                            // branch the loading indicator is shown after execute, whereas the
                            // social paths show it before.
                            webCall = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl((getActivity()))+"/app/exam_prep_app_upgraded/exam_prep.php/login", params, CommonUtilities.SERVICE_TYPE.LOGIN_SERVICE, this);
                            webCall.execute();
                            CommonUtilities.showLoading(getActivity(), "Loading...", webCall, false);
                        } else {
                            CommonUtilities.noNetwork(v);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // A new dialog is inflated on every tap, and its handle is stored in the dialog field
            // so the button listeners below can dismiss it.
            case R.id.text_forgotpass:

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View dialogView = inflater.inflate(R.layout.dialogforgotpassword, null);
                View dialog_view_title = dialogView.findViewById(R.id.dialog_view_title);
                dialog_parent = dialogView.findViewById(R.id.parent);


                CustomTextviews dialog_title_text = dialog_view_title.findViewById(R.id.dialog_title_text);
                CustomTextviews cross_icon = dialog_view_title.findViewById(R.id.cross_icon);
                final EditText eText = dialogView.findViewById(R.id.eText);
                eText.setPadding(10, 5, 5, 5);

                final TextView posButton = dialogView.findViewById(R.id.dialog_pos_btn);
                final TextView negButton = dialogView.findViewById(R.id.dialog_neg_btn);
                dialog_title_text.setText("Retrieve Password");


                CommonUtilities.setTypeface(getActivity(), cross_icon, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.ICON_FONT, Typeface.NORMAL);

                posButton.setText("Yes");
                negButton.setText("No");
                builder.setView(dialogView);
                dialog = builder.create();
                posButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtilities.hideKeyboard(getActivity());
                        String input = eText.getText().toString().trim();
                        if (input.length() > 0) {
                            if (Patterns.EMAIL_ADDRESS.matcher(input).matches() || Patterns.PHONE.matcher(input).matches()) {
                                // The dialog is dismissed only after the request starts. When
                                // there is no connection, the toast appears and the dialog stays
                                // open so the user can retry.
                                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                                    params = new FormBody.Builder();
                                    params.add("username", input);
                                    // The reply returns to getWebResponse as FORGOT_PASSWORD,
                                    // which shows the server's message.
                                    webCall = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl((getActivity()))+"/app/exam_prep_app_upgraded/exam_prep.php/forgot_password", params, CommonUtilities.SERVICE_TYPE.FORGOT_PASSWORD, Login_backup.this);
                                    webCall.execute();
                                    CommonUtilities.hideKeyboard(getActivity());
                                    CommonUtilities.showLoading(getActivity(), "Loading...", webCall, false);
                                    dialog.dismiss();
                                } else {
                                    CommonUtilities.showToast(getActivity(), "No internet connection!");
                                }
                                CommonUtilities.hideKeyboard(getActivity());
                            } else {
                                CommonUtilities.showToast(getActivity(), "Please Enter Valid Email or Mobile Number");
                            }
                        } else {
                            CommonUtilities.showToast(getActivity(), "Please Enter Valid Email or Mobile Number");
                        }
                    }
                });
                // Both No and the cross icon close the dialog without sending anything. Only No
                // also hides the keyboard.
                negButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtilities.hideKeyboard(getActivity());
                        dialog.dismiss();
                    }
                });
                cross_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                break;

            // Starts the Google sign-in flow. Its result comes back through onActivityResult and
            // handleSignInResult.
            case R.id.button_sign_in:
                signIn();
                break;

            // This cast requires the host activity to be LoginSignup; any other host throws
            // ClassCastException. The tap switches that activity's pager to page index 1.
            case R.id.btn_createaccount:
                ((LoginSignup) getActivity()).login_signup_pager.setCurrentItem(1);
                break;

        }
    }


    /**
     * Registered in onCreate through enableAutoManage, which delivers the Google client's
     * connection failures here. The body takes no action on them.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }
}
