/*
 * Posts a form to a URL off the main thread and hands the reply text to a listener on the main
 * thread. The constructor captures the app version and device id. doInBackground appends fixed and
 * per-user fields, sends the shared TopEdge.token as a header, then replaces that token with the
 * one in the response header. onPostExecute checks the new token with CommonUtilities.isValidEnc
 * and passes either the body or a fixed unauthorized JSON to the listener, along with the service
 * type.
 */
package com.TalviMex.android.Bank.network;

import android.content.Context;
import android.os.AsyncTask;

import com.TalviMex.android.Bank.TopEdge;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallAddr extends AsyncTask<String, Void, String> {

    String url;
    OnWebServiceResult resultListener;
    FormBody.Builder formBody;
    /**
     * Starts empty, so a failed call returns "" rather than null; ChangePasswordOTP treats an
     * empty result as an error.
     */
    String result = "";
    Context context;
    CommonUtilities.SERVICE_TYPE serviceType;
    String version, device_id;

    public CallAddr(Context context, String url, FormBody.Builder formBody, CommonUtilities.SERVICE_TYPE serviceType, OnWebServiceResult resultListener) {
        this.context = context;
        this.formBody = formBody;
        this.url = url;
        this.resultListener = resultListener;
        this.serviceType = serviceType;
        // If either lookup throws, both values are reset to empty strings, so the form fields
        // below are still added.
        try {
            version = CommonUtilities.getAppVersion(context) + "";
            device_id = CommonUtilities.deviceID(context) + "";
        } catch (Exception e) {
            version = "";
            device_id = "";
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        OkHttpClient client = new OkHttpClient.Builder().build();
        // These fields go after whatever the caller already put in the builder; user_idd and
        // beta_idd both carry the stored user_id preference.
        formBody.add("dev", "1");
        formBody.add("version", version);
        formBody.add("device_id", device_id);
        formBody.add("platform", "android");
        formBody.add("app_type", "gk");
        formBody.add("user_idd", SharedPrefManager.getPrefVal(context, "user_id"));
        formBody.add("beta_idd", SharedPrefManager.getPrefVal(context, "user_id"));

        // The header value is whatever CommonUtilities.getToken returns for the current shared
        // token, fetched just before the request is built.
        TopEdge.token = CommonUtilities.getToken(context, TopEdge.token);
        FormBody requestBody = formBody.build();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("token", TopEdge.token)
                .post(requestBody)
                .build();
        // Only the names of the fields are logged: their values may be a password or a code.
        StringBuilder fields = new StringBuilder();
        for (int i = 0; i < requestBody.size(); i++) {
            fields.append(requestBody.name(i)).append(' ');
        }
        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr " + serviceType, "url= " + url + " fields= " + fields);

        try {
            Response response = client.newCall(request).execute();

            // The reply's token header replaces the shared token, and the token becomes null if
            // the header is absent; onPostExecute validates this new value.
            TopEdge.token = response.header("token");
            CommonUtilities._Log(CommonUtilities.logs.e, "cldr=", "header present=" + (response.header("token") != null));
            // Any exception, including a failed connection, leaves result unchanged, so the task
            // returns an empty string.
            result = response.body().string();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        CommonUtilities._Log(CommonUtilities.logs.e, "CallAddr", "service_type= " + serviceType + " result= " + s);
        // Tests the field result, which holds the same text as s; with no listener nothing is
        // delivered.
        if (result != null && resultListener != null) {
            // The token taken from the response decides the outcome: when isValidEnc rejects it,
            // the listener gets a success 0 JSON instead of the server's text, whatever that text
            // was.
            if (CommonUtilities.isValidEnc(context, TopEdge.token))
                resultListener.getWebResponse(s, serviceType);
            else
                resultListener.getWebResponse("{\"success\":0,\"message\":\"Error: Unauthorized access\"}", serviceType);
        }
    }

    /**
     * Accepts text that parses as either a JSON object or a JSON array; for example "[1,2]" fails
     * the object parse, passes the array parse and returns true.
     */
    public boolean isJSONValid(String test) {
        try {
            new JSONObject(test);
        } catch (JSONException ex) {
            // e.g. in case JSONArray is valid as well...
            try {
                new JSONArray(test);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Builds a copy of the request, writes its body into an okio Buffer and reads it back as
     * UTF-8; any failure, such as a request without a body, yields "did not work".
     */
    private static String bodyToString(final Request request) {
        String res;
        try {
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            res = buffer.readUtf8();
        } catch (final Exception e) {
            res = "did not work";
        }
        return res;
    }

}
