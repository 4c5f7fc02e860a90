package com.TalviMex.android.Bank.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

/**
 * Wraps Firebase phone verification for one screen. Every outcome goes through PhoneAuthCallBack,
 * and the first argument is true only after a successful sign-in.
 */
public class FireBasePhoneAuth {
    /**
     * Set by sendVerificationCode and resendVerificationCode, and echoed back in the onCodeSent
     * and success callbacks. Failure callbacks pass empty strings instead.
     */
    String mobile_number = "";
    String country_code = "";
    private FirebaseAuth mAuth;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks;
    private final PhoneAuthCallBack phoneAuthCallBack;
    private Context context;
    private String TAG = "FireBasePhoneAuth";
    private String mVerificationId;
    private PhoneAuthProvider.ForceResendingToken mResendToken;

    /**
     * The context is cast to Activity when verification starts and when sign-in is awaited, so
     * callers must pass an Activity.
     */
    public FireBasePhoneAuth(PhoneAuthCallBack phoneAuthCallBack, Context context) {
        this.phoneAuthCallBack = phoneAuthCallBack;
        this.context = context;
        init();
    }

    /**
     * Initialises FirebaseAuth and the verification callbacks.
     * Results are delivered through getFireBasePhoneVerification.
     */
    private void init() {
        mAuth = FirebaseAuth.getInstance();
        mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // Firebase can complete verification without the user typing a code, and this
                // credential is then signed in directly.
                Log.e(TAG, "onVerificationCompleted:" + credential);
                signInWithPhoneAuthCredential(credential);
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                // This callback is invoked in an invalid request for verification is made,
                // for instance if the the phone number format is not valid.
                Log.e(TAG, "onVerificationFailed", e);
                // The failure is reported before the exception type is checked, so the caller gets
                // "onVerificationFailed" for every kind of failure.
                phoneAuthCallBack.getFireBasePhoneVerification(false,"onVerificationFailed", "", "");
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    // Invalid request
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    // The SMS quota for the project has been exceeded
                }
            }

            @Override
            public void onCodeSent(String verificationId,
                                   PhoneAuthProvider.ForceResendingToken token) {
                // The SMS verification code has been sent to the provided phone number, we
                // now need to ask the user to enter the code and then construct a credential
                // by combining the code with a verification ID.
                Log.e(TAG, "onCodeSent:" + verificationId);
                // Save verification ID and resending token so we can use them later
                phoneAuthCallBack.getFireBasePhoneVerification(false,"onCodeSent", country_code, mobile_number);
                // verifyPhoneNumberWithCode needs this ID and resendVerificationCode needs the
                // token. Both stay null until the first onCodeSent.
                mVerificationId = verificationId;
                mResendToken = token;
            }
        };
    }

    /**
     * Signs in with the given credential and reports the result through the callback.
     */
    private void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        try {
            mAuth.signInWithCredential(credential)
                    .addOnCompleteListener((Activity) context, new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Sign in success, update UI with the signed-in user's information
                                Log.e(TAG, "signInWithCredential:success");

                                // getResult is read only after isSuccessful, because it throws for
                                // a failed task.
                                FirebaseUser user = task.getResult().getUser();
                                Log.e(TAG, "signInWithCredential:success" + user.getPhoneNumber());
                                Log.e(TAG, "signInWithCredential:success" + user.getUid());
                                // Update UI
                                phoneAuthCallBack.getFireBasePhoneVerification(true,user.getUid(), country_code, mobile_number);
                            } else {
                                // Sign in failed, display a message and update the UI
                                Log.e(TAG, "signInWithCredential:failure", task.getException());
                                // Every failed sign-in reports "failure" with empty number fields,
                                // whatever the exception.
                                phoneAuthCallBack.getFireBasePhoneVerification(false,"failure", "", "");
                                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                    // The verification code entered was invalid
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Exceptions raised while starting sign-in are only logged and the callback is not
            // invoked. One example is a ClassCastException when context is not an Activity.
            CommonUtilities._Log(CommonUtilities.logs.e, "signInWithPhoneAuthCredential ", "Exception "+e.toString());
        }
    }

    /**
     * @param country_code
     * @param mobile_number
     * Get Mobile number of user
     * Send Code to user.
     */
    public void sendVerificationCode(String country_code, String mobile_number) {
        this.country_code = country_code;
        this.mobile_number = mobile_number;
        CommonUtilities._Log(CommonUtilities.logs.e,"mobile ","sendVerificationCode "+country_code + mobile_number);
        // The number is sent as country_code followed directly by mobile_number, e.g. "+1" and
        // "5550100" give "+15550100". The 120-second timeout limits how long Firebase waits to
        // detect the code by itself.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                country_code + mobile_number,        // Phone number to verify
                120,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                (Activity) context,               // Activity (for callback binding)
                mCallbacks);        // OnVerificationStateChangedCallbacks
    }

    /**
     * @param country_code
     * @param mobile_number
     * Resend code to given mobile number.
     */
    public void resendVerificationCode(String country_code, String mobile_number) {
        this.country_code = country_code;
        this.mobile_number = mobile_number;
        CommonUtilities._Log(CommonUtilities.logs.e,"mobile ","sendVerificationCode "+country_code + mobile_number);
        // mResendToken comes from the most recent onCodeSent and is still null before any code has
        // been sent.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                country_code + mobile_number,        // Phone number to verify
                120,                 // Timeout duration
                TimeUnit.SECONDS,   // Unit of timeout
                (Activity) context,               // Activity (for callback binding)
                mCallbacks,         // OnVerificationStateChangedCallbacks
                mResendToken);
    }

    /**
     * @param verificationCode
     * Signs in with the code the user entered.
     */
    public void verifyPhoneNumberWithCode(String verificationCode) {
        try {
            // Any exception here is reported as "connection" with empty number fields.
            // signInWithPhoneAuthCredential catches its own exceptions, so those never reach this
            // handler.
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(mVerificationId, verificationCode);
            signInWithPhoneAuthCredential(credential);
        } catch (Exception e) {
            phoneAuthCallBack.getFireBasePhoneVerification(false,"connection", "", "");
            CommonUtilities._Log(CommonUtilities.logs.e, "verifyPhoneNumberWithCode ", "exception " + e.toString());
        }
    }

    /**
     * auth holds the Firebase user ID on success. Otherwise it holds a status word: "onCodeSent",
     * "onVerificationFailed", "failure" or "connection".
     */
    public interface PhoneAuthCallBack {
        void getFireBasePhoneVerification(Boolean status,String auth, String countryCode, String mobileNumber);
    }
}
