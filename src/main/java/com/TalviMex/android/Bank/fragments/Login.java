/*
 * Runs the login screen. It offers a two-step username and password login, plus sign-in through
 * Google, Facebook and Twitter. Every path ends in a form POST through CallAddr, and the reply
 * comes back to getWebResponse. Step one posts the typed username to a check service: on success
 * the first panel gives way to the password panel, otherwise a sign-up dialog can move the host
 * pager to the sign-up page. All four login types share one reply handler, which saves credentials
 * and profile fields through SharedPrefManager and then replaces the activity with SignUp2 or
 * NewDashboard. The fields form and socialLogin are shared by every flow, so each new request
 * overwrites them.
 */
package com.TalviMex.android.Bank.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.Bank.LoginSignup;
import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.SignUp2;
import com.TalviMex.android.Bank.classes.NewDashboard;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.customviews.ShowHidePasswordEditText;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.newotp.New_OTP_Screen;
import com.TalviMex.android.Bank.utils.CommonMobileEmailDialog;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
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
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.MessageDigest;
import java.util.Arrays;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class Login extends Fragment implements View.OnClickListener, OnWebServiceResult, GoogleApiClient.OnConnectionFailedListener, CommonMobileEmailDialog.MobileEmailCallBack {

    /**
     * Request code for the Google account chooser. onActivityResult sends this code to the Google
     * handler and Twitter's default auth code to the Twitter client. Any other code goes to the
     * Facebook CallbackManager.
     */
    private static final int RC_SIGN_IN = 0;
    SignInButton google_login;
    View v;
    /**
     * Static, so each init replaces it with the newest view. On a LOGIN_SERVICE success,
     * getWebResponse reads the trimmed text from here and saves it as the password.
     */
    public static ShowHidePasswordEditText etxt_password;
    RelativeLayout parent;
    /**
     * Static like the password field. go_btn, login_btn and the LOGIN_SERVICE success branch all
     * read the trimmed username from here.
     */
    public static EditText etxt_username;
    TextView text_forgotpass;
    TextView msg;
    CallAddr webCall;
    private GoogleApiClient mGoogleApiClient;
    private CallbackManager mCallbackManager;
    private ProfileTracker mProfileTracker;
    private AccessTokenTracker mTokenTracker;
    /**
     * username is set by the go button from the trimmed field. latlng starts empty and is sent
     * as-is in every social login form; this class only reads it.
     */
    public static String username = "", latlng = "";
    LoginButton btn_facebook;
    Button login_btn, go_btn;
    ImageView logo_image, button_fb, button_google;
    AlertDialog dialog;
    /**
     * content_main1 stays visible until a username check succeeds. The USERNAME_CHECK branch then
     * hides it and shows content_main2.
     */
    public static LinearLayout content_main1, content_main2;
    RelativeLayout dialog_parent;
    double latitude, longitude;
    /**
     * Rebuilt before each request. If a reply cannot be parsed, this field is passed to
     * sendErrorReport, so the report carries whichever form was built most recently.
     */
    FormBody.Builder form;
    CallAddr socialLogin;
    String email;
    GoogleSignInOptions gso;

    ImageView button_twitter;
    /**
     * Kept as a field so the close icon and sign-up button listeners can dismiss the dialog they
     * belong to.
     */
    Dialog signUpDialog;
    /**
     * Created in init. It receives Twitter results in onActivityResult and is cancelled there when
     * the user backs out.
     */
    private TwitterAuthClient authClient;

    //twitter
    Callback<TwitterSession> twitterSessionCallback = new Callback<TwitterSession>() {
        @Override
        public void success(Result<TwitterSession> result) {
            // Handed to authClient.authorize. A success moves on to fetch the account details,
            // while a failure is only logged.
            CommonUtilities._Log(CommonUtilities.logs.e, "TWITTER", "twitterLogin" + result);

            loginWithTwitterAccount(result.data);
        }

        @Override
        public void failure(TwitterException exception) {
            CommonUtilities._Log(CommonUtilities.logs.e, "TWITTER", "twitterLogin" + exception);
        }
    };

    /**
     * The third argument to verifyCredentials (includeEmail = true) asks Twitter to return the
     * account's email. The first two turn off entities and leave statuses included. The reply is
     * turned into a social_login form once it arrives asynchronously.
     */
    private void loginWithTwitterAccount(TwitterSession session) {
        TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient();
        AccountService accountService = twitterApiClient.getAccountService();
        Call<User> call = accountService.verifyCredentials(false, false, true);

        call.enqueue(new Callback<User>() {
            @Override
            public void success(Result<User> userResult) {


                String userName = userResult.data.name;
                String email = userResult.data.email;
                long id = userResult.data.id;
                boolean is_verified = userResult.data.verified;

                // Twitter gives no gender, so an empty string is sent for it. The numeric id
                // becomes text through string concatenation, for example 12345 becomes "12345".
                form = new FormBody.Builder();
                form.add("action", "social_login");
                form.add("social_id", id + "");
                form.add("email", email);
                form.add("social_type", "twitter");
                form.add("name", userName);
                form.add("gender", "");
                form.add("verified", "" + is_verified);
                form.add("latlng", latlng);
                form.add("regId", SharedPrefManager.getPrefVal(getActivity(), "gcmToken"));
                // The request is sent only when a connection is present. Otherwise noNetwork is
                // shown on the fragment's root view and nothing is posted.
                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                    socialLogin = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/social_login", form, CommonUtilities.SERVICE_TYPE.TWITTER_LOGIN, Login.this);
                    // The loader is shown before execute so it covers the whole request.
                    // temp_username is saved before the reply arrives, so the email is stored even
                    // if the login later fails.
                    CommonUtilities.showLoading(getActivity(), "Loading...", socialLogin, false);
                    SharedPrefManager.setPrefVal(getActivity(), "temp_username", email);
                    socialLogin.execute();
                    LoginManager.getInstance().logOut();
                } else {
                    CommonUtilities.noNetwork(v);
                }
            }

            @Override
            public void failure(TwitterException exception) {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run after inflation because every view lookup in it goes through v.
        v = inflater.inflate(R.layout.activity_login_user, container, false);
        init();
        return v;
    }

    @SuppressLint("PackageManagerGetSignatures")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtilities.getClassNameFragment(this);

        // These steps run in onCreate, which comes before onCreateView. init later registers the
        // Facebook callback on mCallbackManager and reads gso's scopes, so both must already
        // exist.
        mCallbackManager = CallbackManager.Factory.create();
        setupTokenTracker();
        setupProfileTracker();

        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .enableAutoManage(getActivity(), this /* OnConnectionFailedListener */)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();


        // Tracking starts here and stops in onDestroy, which keeps the start and stop calls paired
        // over the fragment's lifetime.
        mTokenTracker.startTracking();
        mProfileTracker.startTracking();

        try {
            PackageInfo info = getActivity().getPackageManager().getPackageInfo("com.TalviMex.android.Bank", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());

            }
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on init having assigned etxt_username during onCreateView, which always runs
        // before onResume.
        etxt_username.requestFocus();

    }

    @Override
    public void onDestroy() {
        // The trackers started in onCreate stop with the fragment.
        mTokenTracker.stopTracking();
        mProfileTracker.stopTracking();
        super.onDestroy();
    }

    private void setupTokenTracker() {
        // The change callback is empty, so tracking changes no state in this class.
        mTokenTracker = new AccessTokenTracker() {
            @Override
            protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
            }
        };
    }

    private void setupProfileTracker() {

        // Same as the token tracker: profile changes are observed but not acted on.
        mProfileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
            }
        };
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CommonUtilities._Log(CommonUtilities.logs.e, "info", "onActivityResult:" + requestCode + ":" + resultCode + ":" + data);

        // Every failure in routing is caught and only logged, including a null data intent, which
        // makes getExtras throw. In that case no dialog is shown.
        try {

            Bundle bundle = data.getExtras();
            // For a cancelled result, only Twitter is told, via cancelAuthorize. Google and
            // Facebook get no callback on cancel.
            if (resultCode != Activity.RESULT_CANCELED) {
                if (bundle != null) {
                    // Logs each extra for debugging before routing. A null value in the bundle
                    // throws on toString and ends in the catch below.
                    for (String key : bundle.keySet()) {
                        Object value = bundle.get(key);
                        CommonUtilities._Log(CommonUtilities.logs.e, "Gmail login", String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
                    }
                    // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
                    if (requestCode == RC_SIGN_IN) {
                        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                        handleSignInResult(result);
                    } else if (requestCode == TwitterAuthConfig.DEFAULT_AUTH_REQUEST_CODE) {
                        authClient.onActivityResult(requestCode, resultCode, data);
                    } else

                    {
                        // The fallback branch. Because btn_facebook was given this fragment, its
                        // login result lands here and the CallbackManager forwards it to
                        // mFacebookCallback.
                        mCallbackManager.onActivityResult(requestCode, resultCode, data);
                    }

                } else {
                    // Reached when the result is not cancelled but carries no extras, whichever
                    // provider it came from.
                    CommonUtilities.showDialog(getActivity(), "", "Something went wrong. Please try later");
                }

            } else {
                if (authClient != null) {
                    authClient.cancelAuthorize();

                }
            }

        } catch (Exception e) {

            CommonUtilities._Log(CommonUtilities.logs.e, "Login Fragment ", "Exception " + e.toString());
        }

    }


    private void handleSignInResult(GoogleSignInResult result) {
        // Unsuccessful results are dropped without any message.
        if (result.isSuccess()) {
            // Signed in with Google; send the account to the social login service.
            GoogleSignInAccount acct = result.getSignInAccount();
            // Unlike the Facebook and Twitter forms, this one carries no action, gender or
            // verified fields. It is also sent without a network check.
            form = new FormBody.Builder();
            form.add("social_id", acct.getId());
            form.add("social_type", "gmail");
            form.add("email", acct.getEmail());
            form.add("name", acct.getDisplayName());
            form.add("latlng", latlng);
            form.add("regId", SharedPrefManager.getPrefVal(getActivity(), "gcmToken"));
            socialLogin = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/social_login", form, CommonUtilities.SERVICE_TYPE.GMAIL_LOGIN, this);
            CommonUtilities.showLoading(getActivity(), "Loading...", socialLogin, false);
            SharedPrefManager.setPrefVal(getActivity(), "temp_username", acct.getEmail());
            socialLogin.execute();
            // Clears the default Google account, so the next sign-in shows the account chooser
            // again instead of reusing this account.
            mGoogleApiClient.clearDefaultAccountAndReconnect();
        }
    }


    private void signIn() {
        // The chooser result comes back to onActivityResult with RC_SIGN_IN. From there it goes to
        // handleSignInResult.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);


    }

    private FacebookCallback<LoginResult> mFacebookCallback = new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) {
            // A successful Facebook login is followed by a Graph /me request with the new token.
            // The form is built only when that request completes.
            GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    FacebookRequestError error = response.getError();
                    // If the Graph response has an error, nothing is sent and no message is shown.
                    // optString returns an empty string for missing keys, so an account without an
                    // email sends "".
                    if (error == null) {
                        email = object.optString("email");
                        form = new FormBody.Builder();
                        form.add("action", "social_login");
                        form.add("social_id", object.optString("id"));
                        form.add("email", object.optString("email"));
                        form.add("social_type", "facebook");
                        form.add("name", object.optString("name"));
                        form.add("gender", "" + object.optString("gender"));
                        // optBoolean gives false when the key is absent, so "verified" is sent as
                        // "false" in that case.
                        form.add("verified", "" + object.optBoolean("is_verified"));
                        form.add("latlng", latlng);
                        form.add("regId", SharedPrefManager.getPrefVal(getActivity(), "gcmToken"));
                        if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                            socialLogin = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/social_login", form, CommonUtilities.SERVICE_TYPE.FACEBOOK_LOGIN, Login.this);
                            CommonUtilities.showLoading(getActivity(), "Loading...", socialLogin, false);
                            SharedPrefManager.setPrefVal(getActivity(), "temp_username", object.optString("email"));
                            socialLogin.execute();
                            // Logs out of the Facebook SDK right after sending. Later taps
                            // therefore start a fresh Facebook login instead of reusing this
                            // token.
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
        public void onError(FacebookException e) {


        }
    };


    private void init() {
        parent = v.findViewById(R.id.parent);
        content_main1 = v.findViewById(R.id.content_main1);
        content_main2 = v.findViewById(R.id.content_main2);

        logo_image = v.findViewById(R.id.logo_image);
        logo_image.setOnClickListener(this);
        go_btn = v.findViewById(R.id.go_btn);
        CommonUtilities.setTypeface(getActivity(), go_btn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        login_btn = v.findViewById(R.id.login_btn);


        // The Facebook and Google SDK buttons are created in code and never added to the layout.
        // The image buttons in the layout stand in for them; button_fb, for example, calls
        // performClick on btn_facebook.
        btn_facebook = new LoginButton(getActivity());
        // Routes the Facebook login activity's result to this fragment's onActivityResult, and
        // from there into mCallbackManager.
        btn_facebook.setFragment(this);
        String[] permissionNeeds = {"public_profile, email"};
        btn_facebook.setReadPermissions(Arrays.asList(permissionNeeds));
        btn_facebook.registerCallback(mCallbackManager, mFacebookCallback);

        google_login = new SignInButton(getActivity());

        button_google = v.findViewById(R.id.button_google);
        button_google.setOnClickListener(this);

        button_fb = v.findViewById(R.id.button_fb);
        button_fb.setOnClickListener(this);

        msg = v.findViewById(R.id.message);

        text_forgotpass = v.findViewById(R.id.text_forgotpass);
        CommonUtilities.setTypeface(getActivity(), text_forgotpass, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        text_forgotpass.setOnClickListener(this);

        etxt_username = v.findViewById(R.id.field_username);
        etxt_password = v.findViewById(R.id.field_password);


        google_login.setSize(SignInButton.SIZE_STANDARD);
        // Reads scopes from gso, which onCreate built. That is why this method must run after
        // onCreate.
        google_login.setScopes(gso.getScopeArray());
        login_btn.setText(getString(R.string.login));
        go_btn.setOnClickListener(this);
        login_btn.setOnClickListener(this);
        etxt_username.setInputType(InputType.TYPE_CLASS_TEXT);
        // Combining the text class with the password variation masks the typed password.
        etxt_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        CommonUtilities.setTypeface(getActivity(), etxt_username, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), etxt_password, CommonUtilities.VIEW_TYPE.EDITTEXT, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), login_btn, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);


        //TWiTTER INITIALIZATION

        TwitterConfig config = new TwitterConfig.Builder(getActivity())
                .logger(new DefaultLogger(Log.DEBUG))
                .twitterAuthConfig(new TwitterAuthConfig(getString(R.string.TWITTER_KEY),
                        getString(R.string.TWITTER_SECRET)))
                .debug(true)
                .build();
        // Twitter must be initialized before a TwitterAuthClient is built, so the client is
        // created only after this call. Each init runs initialization again with the same config.
        Twitter.initialize(config);
        button_twitter = v.findViewById(R.id.button_twitter);
        authClient = new TwitterAuthClient();
        button_twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check happens before authorize. Without a connection only a snackbar
                // appears and Twitter is never contacted.
                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                    authClient.authorize(getActivity(), twitterSessionCallback);
                } else {
                    CommonUtilities.showSnack(parent, "No internet connection!");
                }

            }
        });

    }

    @Override
    public void getWebResponse(String data, CommonUtilities.SERVICE_TYPE type) {
        // An empty reply of any type shows a generic snackbar and hides the loader, without
        // reaching the per-type handling.
        if (data.isEmpty()) {
            CommonUtilities.showSnack(v, "Something went wrong. Please try later.");
            CommonUtilities.hideLoading();
        } else {
            switch (type) {


                case LOGIN_SERVICE:
                case TWITTER_LOGIN:
                case GMAIL_LOGIN:
                case FACEBOOK_LOGIN:
                    // The password login and all three social logins share this parsing. success
                    // == 0 shows the server's message, rendered as HTML, in a dialog with a single
                    // dismiss action.
                    CommonUtilities.hideLoading();
                    try
                    {
                        JSONObject response = new JSONObject(data);
                        if (response.getInt("success") == 0)
                        {
                            CommonUtilities.showDialog(getActivity(), "", Html.fromHtml(response.getString("message")) + "", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CommonUtilities.dialog.dismiss();
                                }
                            }, 1);
                        }
                        else
                        {

                            switch (type)
                            {

                                // The password login saves what the user typed, trimmed. The
                                // social logins below instead save the email and password the
                                // server returns, since the user typed neither.
                                case LOGIN_SERVICE:
                                    SharedPrefManager.setPrefVal(getActivity(), "user_name", etxt_username.getText().toString().trim());
                                    SharedPrefManager.setSecretPrefVal(getActivity(), "password", etxt_password.getText().toString().trim());

                                    break;

                                case TWITTER_LOGIN:
                                case GMAIL_LOGIN:
                                case FACEBOOK_LOGIN:
                                    SharedPrefManager.setPrefVal(getActivity(), "user_name", response.getString("email").trim());// email as username
                                    SharedPrefManager.setSecretPrefVal(getActivity(), "password", response.getString("password").trim());
                                    break;
                            }

                            // getString and getInt throw JSONException when a key is missing. Any
                            // missing field below stops the handler: the catch sends an error
                            // report and no navigation happens.
                            SharedPrefManager.setPrefVal(getActivity(), "user_id", response.getString("user_id"));
                            SharedPrefManager.setPrefVal(getActivity(), "user_profile_img", response.getString("profile_pic"));
                            SharedPrefManager.setPrefVal(getActivity(), "name_of_user", response.getString("name"));
                            SharedPrefManager.setPrefVal(getActivity(), "email", response.getString("email"));
                            SharedPrefManager.setIntPrefVal(getActivity(), "show_refer",response.getInt("show_refer"));
                            SharedPrefManager.setPrefVal(getActivity(), "image",response.getString("image"));
                            SharedPrefManager.setPrefVal(getActivity(), "description",response.getString("description"));
                            SharedPrefManager.setPrefVal(getActivity(), "device_id",CommonUtilities.deviceID(getActivity()));


                            Intent intent;
                            // mobile_verification == 0 sends the user to SignUp2, and any other
                            // value goes to NewDashboard. Both finish the host activity so Back
                            // does not return here.
                            if (response.getInt("mobile_verification") == 0)
                            {
                                intent = new Intent(getActivity(), SignUp2.class);
                                startActivity(intent);
                                getActivity().finish();
                            } else {
                                intent = new Intent(getActivity(), NewDashboard.class);
                                // The flag is read before it is cleared. For example, a stored
                                // true gives first_time=true on this login, and the stored value
                                // is then false, so the next login gives first_time=false.
                                if (SharedPrefManager.getBooleanPrefVal(getActivity(), "login_first_tym")) {
                                    intent.putExtra("first_time", true);
                                } else {
                                    intent.putExtra("first_time", false);
                                }
                                SharedPrefManager.setBooleanPrefVal(getActivity(), "login_first_tym", false);
                                startActivity(intent);
                                getActivity().finish();
                            }


                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(getActivity(), type, form, data, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case FORGOT_PASSWORD:
                    // Shows the server's message in an "Info" dialog whatever its success value.
                    // The keyboard is hidden even when parsing fails.
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject object_forgot = new JSONObject(data);
                        CommonUtilities.showDialog(getActivity(), "Info", object_forgot.getString("message"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(getActivity(), type, form, data, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonUtilities.hideKeyboard(getActivity());
                    break;
                case USERNAME_CHECK:
                    CommonUtilities.hideLoading();
                    try {
                        JSONObject object_username = new JSONObject(data);
                        // The isShown check means a repeated success does not toggle the panels
                        // back. Any success value other than 1 opens the sign-up dialog with the
                        // server's message.
                        if (object_username.getInt("success") == 1) {
                            if (content_main1.isShown()) {
                                content_main1.setVisibility(View.GONE);
                                content_main2.setVisibility(View.VISIBLE);
                            }
                        } else {
                            showSignUPDialog(object_username.getString("message"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(getActivity(), type, form, data, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard is hidden first for every click, including views with no case below, such
        // as logo_image.
        CommonUtilities.hideKeyboard(getActivity());
        switch (v.getId()) {


            case R.id.button_fb:
                btn_facebook.performClick();
                break;

            case R.id.button_google:
                signIn();
                break;


            case R.id.go_btn:

                // A blank or whitespace-only entry shows a snackbar, because trimming reduces it
                // to empty. A valid entry is also stored in the static username field and in
                // temp_username before the check is sent.
                username = etxt_username.getText().toString().trim();
                if (TextUtils.isEmpty(username)) {
                    CommonUtilities.showSnack(parent, "Please Enter Valid Username/Email");
                } else {
                    if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                        form = new FormBody.Builder();
                        form.add("username", username);
                        // The username check goes to the domain-one service, while login and
                        // social login use domain two. The loader is shown with a null request.
                        CallAddr usernameCheck = new CallAddr(getActivity(), CommonUtilities.getDomainOneUrl(getActivity()) + "/app/common_services/mode_test_questions.php/username_check", form, CommonUtilities.SERVICE_TYPE.USERNAME_CHECK, this);
                        CommonUtilities.showLoading(getContext(), "Loading", null, false);
                        SharedPrefManager.setPrefVal(getActivity(), "temp_username", username);
                        usernameCheck.execute();
                    } else
                        CommonUtilities.noNetwork(parent);

                }


                break;
            case R.id.login_btn:

                    try {
                        // A password that is empty after trimming shows "Please enter password".
                        // Otherwise the trimmed username and password are posted with the stored
                        // gcmToken; for example, "  abc  " is sent as "abc".
                        if (!TextUtils.isEmpty(etxt_password.getText().toString().trim())) {
                            if (etxt_username.getText().toString().trim().length() > 0 || etxt_password.getText().toString().trim().length() > 0) ;
                            {
                                CommonUtilities.hideKeyboard(getActivity());

                                form = new FormBody.Builder();
                                form.add("user_name", etxt_username.getText().toString().trim());
                                form.add("password", etxt_password.getText().toString().trim());
                                form.add("regId", SharedPrefManager.getPrefVal(getActivity(), "gcmToken"));
                                if (NetworkStatus.getInstance(getActivity()).isConnectedToInternet()) {
                                    webCall = new CallAddr(getActivity(), CommonUtilities.getDomainTwoUrl(getActivity()) + "/app/exam_prep_app_upgraded/exam_prep.php/login", form, CommonUtilities.SERVICE_TYPE.LOGIN_SERVICE, this);

                                    SharedPrefManager.setPrefVal(getActivity(), "temp_username", etxt_username.getText().toString().trim());
                                    webCall.execute();
                                    CommonUtilities.showLoading(getActivity(), "Loading...", webCall, false);


                                } else CommonUtilities.noNetwork(v);
                            }
                        } else
                            CommonUtilities.showSnack(parent, "Please enter password");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                break;

            case R.id.text_forgotpass:
                // This fragment is passed as the dialog's callback, so the entered mobile number
                // or email comes back through getMobileEmailValue.
                new CommonMobileEmailDialog(this, getContext()).showDialogNewProcess();
                break;
        }
    }

    /**
     * The server message is rendered as HTML. On Android N and later the two-argument fromHtml
     * with legacy mode is used, and older versions use the one-argument form.
     */
    private void showSignUPDialog(String message) {
        signUpDialog = new Dialog(getActivity(), R.style.CustomDialog);
        View signup_view = LayoutInflater.from(getActivity()).inflate(R.layout.signup_dailog, null);
        CustomTextviews cross_icon = signup_view.findViewById(R.id.cross_icon);
        cross_icon.setTypeface(CommonUtilities.getTypeface(getActivity(), CommonUtilities.TYPE_FACE.ICON_FONT));
        TextView backend_text = signup_view.findViewById(R.id.backend_text);
        Button signup_pop_button = signup_view.findViewById(R.id.signup_pop_button);
        CommonUtilities.setTypeface(getActivity(), backend_text, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(getActivity(), signup_pop_button, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.BOLD);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)

        {
            backend_text.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else

        {
            backend_text.setText(Html.fromHtml(message));
        }

        signup_pop_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed before the pager switches to page 1. The cast requires
                // the host activity to be a LoginSignup, or it throws ClassCastException.
                signUpDialog.dismiss();
                ((LoginSignup) getActivity()).login_signup_pager.setCurrentItem(1);
                SignUpStep1.setData();
            }
        });
        // The content view is set before the close listener is attached. Both listeners dismiss
        // the same signUpDialog field, so opening a second dialog redirects them to the newer one.
        signUpDialog.setContentView(signup_view);
        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signUpDialog.dismiss();


            }
        });

        if (signUpDialog != null && !signUpDialog.isShowing()) {
            signUpDialog.show();
        }


    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void getMobileEmailValue(String mobileEmail, String isd_code, String user_id) {
        CommonUtilities._Log(CommonUtilities.logs.e, "Login ", "getMobileEmailValue value=" + mobileEmail + " isd_code= " + isd_code + " user_id " + user_id);
        // Dismisses the dialog through its static field, then opens the OTP screen. The screen
        // receives the entered value, ISD code and user id as the extras "value", "isd_code" and
        // "user_id".
        CommonMobileEmailDialog.dialog.dismiss();
        startActivity(new Intent(getContext(), New_OTP_Screen.class)
                .putExtra("value", mobileEmail)
                .putExtra("isd_code", isd_code)
                .putExtra("user_id", user_id));
    }
}
