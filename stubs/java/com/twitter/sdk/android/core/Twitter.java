/*
 * Stand-in for the Twitter kit's Twitter: holds the kit's configuration, which TwitterCore needs.
 */
package com.twitter.sdk.android.core;

import android.util.Log;

public class Twitter {
    private static final DefaultLogger DEFAULT_LOGGER = new DefaultLogger(Log.DEBUG);
    static TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig config) {
        Twitter.config = config;
    }

    public static DefaultLogger getLogger() {
        return config == null || config.logger == null ? DEFAULT_LOGGER : config.logger;
    }
}
