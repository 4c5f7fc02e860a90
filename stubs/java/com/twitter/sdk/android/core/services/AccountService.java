/*
 * Stand-in for the Twitter kit's AccountService: verifyCredentials gives a retrofit2.Call whose answer is the
 * signed-in account (its email only when asked for), or HTTP 401 with no session. An enqueued call answers on
 * the main thread, as retrofit does on Android.
 */
package com.twitter.sdk.android.core.services;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.models.User;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Answers verify-credentials from the account held in memory and makes no HTTP request; each call
 * runs at most once, and a clone starts fresh.
 */
public class AccountService {
    private final User user;

    public AccountService(User user) {
        this.user = user;
    }

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        User answer = user == null || Boolean.TRUE.equals(includeEmail)
                ? user : new User(user.id, user.name, null, user.verified, user.profileImageUrl);
        return new VerifyCredentialsCall(answer);
    }

    private static final class VerifyCredentialsCall implements Call<User> {
        private final User user;
        private boolean executed;
        private boolean canceled;

        VerifyCredentialsCall(User user) {
            this.user = user;
        }

        @Override
        public Response<User> execute() throws IOException {
            markExecuted();
            if (canceled) {
                throw new IOException("Canceled");
            }
            return answer();
        }

        @Override
        public void enqueue(final Callback<User> callback) {
            markExecuted();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (canceled) {
                        callback.onFailure(VerifyCredentialsCall.this, new IOException("Canceled"));
                    } else {
                        callback.onResponse(VerifyCredentialsCall.this, answer());
                    }
                }
            });
        }

        private void markExecuted() {
            if (executed) {
                throw new IllegalStateException("Already executed.");
            }
            executed = true;
        }

        private Response<User> answer() {
            if (user == null) {
                return Response.error(401, ResponseBody.create(null, "No signed-in session"));
            }
            return Response.success(user);
        }

        @Override
        public boolean isExecuted() {
            return executed;
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        public boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<User> clone() {
            return new VerifyCredentialsCall(user);
        }

        @Override
        public Request request() {
            // The request has only the bare URL, while retrofit's would also carry the query
            // parameters given to verifyCredentials.
            return new Request.Builder().url("https://api.twitter.com/1.1/account/verify_credentials.json").build();
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
