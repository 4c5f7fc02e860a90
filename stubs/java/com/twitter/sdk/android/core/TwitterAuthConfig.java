/*
 * Stand-in for the Twitter kit's TwitterAuthConfig: the app's consumer key, shown to the sign-in page, and the
 * request code of a sign-in. The secret signs requests to the service, which the stand-in does not make.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    /** The kit's request code for a sign-in. */
    public static final int DEFAULT_AUTH_REQUEST_CODE = 140;
    private final String consumerKey;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public int getRequestCode() {
        return DEFAULT_AUTH_REQUEST_CODE;
    }
}
