/*
 * Stand-in for the Twitter kit's TwitterSession: a signed-in session, holding the account the person signed in
 * with, which the stand-in's AccountService answers with.
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.models.User;

public class TwitterSession {
    final User user;

    public TwitterSession(User user) {
        this.user = user;
    }
}
