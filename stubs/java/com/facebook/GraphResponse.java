/*
 * Stand-in for the Facebook SDK's GraphResponse: the answer to a GraphRequest, which in the stand-in always
 * succeeds (see FacebookRequestError).
 */
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }

    public FacebookRequestError getError() {
        return null;
    }
}
