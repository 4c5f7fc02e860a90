/*
 * Checks in the background whether an HTTPS address answers with status 200, then reports the
 * yes/no outcome to a listener on the main thread. doInBackground records the outcome in the
 * isWorking field, which onPostExecute reads; the returned string carries nothing.
 */
package com.TalviMex.android.Bank.network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class isTalviMexWorking extends AsyncTask<String, Void, String> {
    boolean isWorking = false;
    String webUrl = "";
    Context context;
    ClickListener clickListener;

    public isTalviMexWorking(Context context, String webUrl, ClickListener clickListener) {
        this.context = context;
        this.webUrl = webUrl;
        this.clickListener = clickListener;
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            URL url = new URL("https://" + webUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Connection", "close");
            // Only the connect step is limited to 30 seconds; no read timeout is set here.
            connection.setConnectTimeout(30000);
            connection.connect();
            int responseCode = connection.getResponseCode();
            // Any code other than 200, including 204, counts as not working.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                isWorking = true;
            } else {
                isWorking = false;
            }
        } catch (MalformedURLException e) {
            isWorking = false;
            e.printStackTrace();
        } catch (IOException e) {
            isWorking = false;
            e.printStackTrace();
        }
        return "";
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Without a listener the result is dropped; setClickListener can supply one before
        // execute.
        if (clickListener != null)
            clickListener.websiteStatus(isWorking);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void websiteStatus(boolean isWorking);
    }
}
