/*
 * Stand-in for the Facebook SDK's AccessToken: the token a Facebook login gives. It holds the account the
 * person signed in with, from which the stand-in's GraphRequest answers "/me".
 */
package com.facebook;

import android.os.Bundle;

public final class AccessToken {
    private static AccessToken current;
    final Bundle account;

    public AccessToken(Bundle account) {
        this.account = new Bundle(account);
    }

    /** Makes the token the current one and tells the AccessTokenTrackers that track. */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        AccessTokenTracker.currentAccessTokenChanged(old, accessToken);
    }
}
