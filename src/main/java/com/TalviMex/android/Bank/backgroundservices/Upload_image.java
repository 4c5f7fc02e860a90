/*
 * Runs the upload in three AsyncTask steps: onPreExecute shows a loading indicator, doInBackground
 * builds the multipart form and posts it off the UI thread, and onPostExecute hides the indicator
 * and acts on the reply. The shared TopEdge.token is refreshed before the request and replaced by
 * the reply's header, so the check in onPostExecute sees this reply's token. The context must be
 * the NewDashboard activity, since a successful upload calls back into it.
 */
package com.TalviMex.android.Bank.backgroundservices;

import android.content.Context;
import android.os.AsyncTask;

import com.TalviMex.android.Bank.TopEdge;
import com.TalviMex.android.Bank.classes.NewDashboard;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;
import com.TalviMex.android.Bank.utils.UrlConstants;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the cropped profile picture at path for the user, with the request token as CallAddr
 * sends it. The service's reply names the stored picture's URL: it is kept in user_profile_img
 * and shown in the dashboard's drawer. A failure is told in a toast.
 */
public class Upload_image extends AsyncTask<Void, Void, String> {

    Context context;
    String path, userId;

    public Upload_image(Context context, String path, String userId) {
        this.context = context;
        this.path = path;
        this.userId = userId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        CommonUtilities.showLoading(context, "Uploading", false);
    }

    @Override
    protected String doInBackground(Void... voids) {
        File file = new File(path);
        // The type follows the file's extension in any letter case, so "a.PNG" is sent as
        // image/png and every other name as image/jpeg.
        MediaType type = MediaType.parse(path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("user_id", userId)
                .addFormDataPart("image", file.getName(), RequestBody.create(type, file))
                .build();
        TopEdge.token = CommonUtilities.getToken(context, TopEdge.token);
        Request request = new Request.Builder()
                .url(CommonUtilities.getDomainTwoUrl(context) + UrlConstants.MODULE_USER_DETAILS + UrlConstants.BROWSE_IMAGE)
                .addHeader("token", TopEdge.token)
                .post(body)
                .build();
        try {
            Response response = new OkHttpClient().newCall(request).execute();
            // header returns null when the reply lacks the header, and that null is what the
            // validity check in onPostExecute then sees.
            TopEdge.token = response.header("token");
            return response.body().string();
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here becomes an empty result, which fails to parse as JSON and so ends
            // in the generic message.
            return "";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        CommonUtilities.hideLoading();
        CommonUtilities._Log(CommonUtilities.logs.e, "Upload_image", "result= " + result);
        String message = "Something went wrong. Please try later";
        try {
            // A reply that is not JSON skips the token check and shows the generic message.
            JSONObject reply = new JSONObject(result);
            // A reply without a token is refused, as CallAddr refuses it.
            if (!CommonUtilities.isValidEnc(context, TopEdge.token)) {
                message = "Error: Unauthorized access";
            } else if (reply.getInt("success") == 1) {
                String url = reply.getString("image");
                SharedPrefManager.setPrefVal(context, "user_profile_img", url);
                ((NewDashboard) context).refreshImage(url);
                return;
            } else {
                message = reply.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonUtilities.showToast(context, message);
    }
}
