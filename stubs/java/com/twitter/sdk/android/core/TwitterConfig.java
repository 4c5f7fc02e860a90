/*
 * Stand-in for the Twitter kit's TwitterConfig: the logger and auth config Twitter.initialize takes. The stand-in
 * does nothing differently in debug.
 */
package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Keeps only the logger and auth config; the debug flag and context are dropped.
 */
public class TwitterConfig {
    final DefaultLogger logger;
    final TwitterAuthConfig authConfig;

    private TwitterConfig(DefaultLogger logger, TwitterAuthConfig authConfig) {
        this.logger = logger;
        this.authConfig = authConfig;
    }

    public static class Builder {
        private DefaultLogger logger;
        private TwitterAuthConfig authConfig;

        /**
         * The context is ignored here, while the kit's builder keeps its application context.
         */
        public Builder(Context context) {
        }

        public Builder logger(DefaultLogger logger) {
            this.logger = logger;
            return this;
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        public Builder debug(boolean debug) {
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(logger, authConfig);
        }
    }
}
