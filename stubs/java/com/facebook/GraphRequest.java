/*
 * Stand-in for the Facebook SDK's GraphRequest: "/me" for a token, answered on the main thread with the
 * fields of the account the person signed in with (each extra of the login's result, see LoginManager).
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> me = new HashMap<>();
                for (String key : accessToken.account.keySet()) {
                    me.put(key, accessToken.account.get(key));
                }
                callback.onCompleted(new JSONObject(me), new GraphResponse());
            }
        });
    }
}
