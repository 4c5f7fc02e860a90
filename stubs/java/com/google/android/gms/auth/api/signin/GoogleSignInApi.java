/*
 * Stand-in for Google Play services' GoogleSignInApi: getSignInIntent gives the Intent of the Google sign-in
 * page (action ACTION_SIGN_IN), which the caller starts for a result. The page answers RESULT_OK with the
 * account the person signed in with as String extras "id", "name" (display name) and "email";
 * getSignInResultFromIntent turns that answer into a GoogleSignInResult, failed when it holds no "id".
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.common.api.GoogleApiClient;

public final class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public GoogleSignInApi() {
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        Bundle account = data == null ? null : data.getExtras();
        if (account == null || TextUtils.isEmpty(account.getString("id"))) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(
                account.getString("id"), account.getString("email"), account.getString("name")));
    }
}
