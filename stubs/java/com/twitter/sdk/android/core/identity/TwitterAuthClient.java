/*
 * Stand-in for the Twitter kit's TwitterAuthClient: authorize starts the Twitter sign-in page for a result from
 * the activity given (an Intent with action ACTION_AUTHORIZE and the app's "consumer_key", request code
 * TwitterAuthConfig.getRequestCode(), 140). The page answers RESULT_OK with the account the person signed in
 * with as String extras "id" (numeric), "name", "email", "verified" ("true"/"false") and "profile_image_url";
 * onActivityResult makes that the active TwitterSession and calls success. Any other answer calls failure;
 * cancelAuthorize drops the sign-in in progress without calling back.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class TwitterAuthClient {
    public static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.core.identity.AUTHORIZE";
    private static final String TAG = "Twitter";
    private final TwitterAuthConfig authConfig;
    private Callback<TwitterSession> inProgress;

    public TwitterAuthClient() {
        authConfig = TwitterCore.getInstance().getAuthConfig();
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        if (inProgress != null) {
            Twitter.getLogger().e(TAG, "Authorize already in progress");
            callback.failure(new TwitterException("Authorize failed."));
            return;
        }
        inProgress = callback;
        Intent intent = new Intent(ACTION_AUTHORIZE).putExtra("consumer_key", authConfig.getConsumerKey());
        activity.startActivityForResult(intent, authConfig.getRequestCode());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (inProgress == null) {
            Twitter.getLogger().e(TAG, "Authorize not in progress");
            return;
        }
        if (requestCode != authConfig.getRequestCode()) {
            return;
        }
        Callback<TwitterSession> callback = inProgress;
        inProgress = null;
        Bundle account = data == null ? null : data.getExtras();
        if (resultCode != Activity.RESULT_OK || account == null || TextUtils.isEmpty(account.getString("id"))) {
            callback.failure(new TwitterException("Authorize failed."));
            return;
        }
        TwitterSession session = new TwitterSession(new User(Long.parseLong(account.getString("id")),
                account.getString("name"), account.getString("email"),
                Boolean.parseBoolean(account.getString("verified")), account.getString("profile_image_url")));
        TwitterCore.getInstance().setActiveSession(session);
        callback.success(new Result<>(session, null));
    }

    public void cancelAuthorize() {
        inProgress = null;
    }
}
