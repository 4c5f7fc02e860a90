/*
 * Stand-in for Firebase Auth's FirebaseAuth: signInWithCredential succeeds only with the code PhoneAuthProvider
 * sent for the credential's verification id (once), and gives the user of that phone number (the same uid each
 * time for a number); otherwise it fails with FirebaseAuthInvalidCredentialsException. The Task completes on
 * the main thread.
 */
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    /** Phone number to uid, made at the number's first sign-in. */
    private final Map<String, String> uids = new HashMap<>();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public Task<AuthResult> signInWithCredential(final PhoneAuthCredential credential) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String phoneNumber = PhoneAuthProvider.getInstance().useCode(credential);
                if (phoneNumber == null) {
                    source.setException(new FirebaseAuthInvalidCredentialsException(
                            "The verification code is not the one sent for this verification id"));
                    return;
                }
                String uid = uids.get(phoneNumber);
                if (uid == null) {
                    uid = UUID.randomUUID().toString().replace("-", "");
                    uids.put(phoneNumber, uid);
                }
                source.setResult(new AuthResult(new FirebaseUser(uid, phoneNumber)));
            }
        });
        return source.getTask();
    }
}
