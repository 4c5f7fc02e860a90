/*
 * Stand-in for Firebase Auth's PhoneAuthProvider: verifyPhoneNumber makes a random 6-digit code for a number
 * in international form (+ and 7 to 15 digits), "sends" it by writing "SMS to <number>: <code>" to the log
 * and to standard output, and then calls onCodeSent with a new verification id; a malformed number gets
 * onVerificationFailed. Each call sends a new code. The code is not read back from an SMS, so
 * onVerificationCompleted never comes: the person types it and FirebaseAuth checks it.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final String TAG = "PhoneAuthProvider";
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private final SecureRandom random = new SecureRandom();
    /** Verification id to {phone number, code} of each code sent and not yet signed in with. */
    private final Map<String, String[]> sent = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        verifyPhoneNumber(phoneNumber, timeout, unit, activity, callbacks, null);
    }

    /** The timeout bounds the wait for reading the SMS back, which the stand-in does not do. */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        Handler main = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[1-9][0-9]{6,14}")) {
            final FirebaseException e = new FirebaseAuthInvalidCredentialsException(
                    "The format of the phone number provided is incorrect: " + phoneNumber);
            main.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(e);
                }
            });
            return;
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        final String verificationId = UUID.randomUUID().toString();
        sent.put(verificationId, new String[]{phoneNumber, code});
        String sms = "SMS to " + phoneNumber + ": " + code;
        Log.i(TAG, sms);
        System.out.println(sms);
        main.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    /** Throws IllegalArgumentException without a verification id or a code. */
    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        if (TextUtils.isEmpty(verificationId) || TextUtils.isEmpty(code)) {
            throw new IllegalArgumentException("A phone credential needs a verification id and a code");
        }
        return new PhoneAuthCredential(verificationId, code);
    }

    /** The phone number the credential's code was sent to, used up by this; null when the code is not that one. */
    String useCode(PhoneAuthCredential credential) {
        String[] numberAndCode = sent.get(credential.verificationId);
        if (numberAndCode == null || !numberAndCode[1].equals(credential.smsCode)) {
            return null;
        }
        sent.remove(credential.verificationId);
        return numberAndCode[0];
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }
}
