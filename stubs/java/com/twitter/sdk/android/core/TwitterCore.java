/*
 * Stand-in for the Twitter kit's TwitterCore: the auth config, and the session of the last sign-in, for which
 * getApiClient answers.
 */
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static final TwitterCore instance = new TwitterCore();
    private TwitterSession activeSession;

    private TwitterCore() {
    }

    /** Throws before Twitter.initialize, as the kit does. */
    public static TwitterCore getInstance() {
        if (Twitter.config == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return instance;
    }

    public TwitterAuthConfig getAuthConfig() {
        return Twitter.config.authConfig;
    }

    /** Set by TwitterAuthClient on a sign-in (the kit's SessionManager does this). */
    public void setActiveSession(TwitterSession session) {
        activeSession = session;
    }

    public TwitterApiClient getApiClient() {
        return new TwitterApiClient(activeSession);
    }
}
