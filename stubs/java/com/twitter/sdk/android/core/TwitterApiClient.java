/*
 * Stand-in for the Twitter kit's TwitterApiClient: the API of a session (none before a sign-in).
 */
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

public class TwitterApiClient {
    private final TwitterSession session;

    TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        return new AccountService(session == null ? null : session.user);
    }
}
