/*
 * Uploads, one after another, every locally stored test attempt of the current user whose
 * test_info row is not flagged DTflag 'Y'. For each test it reads the attempt id and language,
 * builds the answer JSON, and posts it as a form with a token header. The token header returned by
 * the server is stored in TopEdge.token2, and the next request derives its token from it, so the
 * requests chain through that shared static state. publishResults then either marks the test as
 * uploaded and deletes its local data, or broadcasts an error.
 */
package com.TalviMex.android.Bank.backgroundservices;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.TalviMex.android.Bank.TopEdge;
import com.TalviMex.android.Bank.database.DBHelper;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;

import java.net.URLEncoder;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class BackgroundUploading extends JobIntentService {

    /**
     * These fields hold the values of the test currently being uploaded and are overwritten on
     * each pass of the loop.
     */
    String result, json, testId, ttaken, categoryId,language,lang_id;
    DBHelper dbhelper;
    /**
     * JobIntentService expects the same job id on every enqueue for this service class.
     */
    static final int JOB_ID = 7002;

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            CommonUtilities._Log(CommonUtilities.logs.e,"Background service","Background service class");
            dbhelper= CommonUtilities.getDBObject(this);
            String userId = SharedPrefManager.getPrefVal(getApplicationContext(),"user_id");

            // The count check skips the id query when nothing is pending; "not like 'Y'" selects
            // tests that have not been uploaded yet.
            if(dbhelper.getFullCount("test_info","DTflag not like 'Y'"
                            +" AND "+"user_id"+" like '"+SharedPrefManager.getPrefVal(getApplicationContext(),"user_id")+"'")>0)
            {
                String[] testIds = dbhelper.getValues(false,"test_info","test_id",
                        "DTflag not like 'Y'"+" AND user_id"
                                +" like "+"'"+SharedPrefManager.getPrefVal(getApplicationContext(),"user_id")+"'",
                        "id");


                for(int i=0; i<testIds.length; i++) {
                    testId = testIds[i];
                    ttaken = dbhelper.getValue("test_info", "ttakenId", "test_id like '" + testId + "' AND user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'");
                    language = dbhelper.getValue("test_info", "language", "test_id like '" + testId + "' AND user_id = '" + SharedPrefManager.getPrefVal(getApplicationContext(), "user_id") + "'");

                    // categoryId is only written to the log below; it is not sent with the
                    // request.
                    categoryId=SharedPrefManager.getPrefVal(this,"main_cat_id");


                    json=CommonUtilities.genUploadDataJson(getApplicationContext(), testId,0,"","");

                    CommonUtilities._Log(CommonUtilities.logs.e,"json result=  ",json+"");
                    CommonUtilities._Log(CommonUtilities.logs.e,"URLEncoder result=  ",URLEncoder.encode(json, "utf-8")+"");

                    OkHttpClient client = new OkHttpClient();
                    FormBody payload;
                    Response resultUpload = null;
                    String url = CommonUtilities.getDomainTwoUrl(this)+"/app/exam_prep_app_upgraded/exam_prep.php/SubmitTestJson";
                    FormBody.Builder params = new FormBody.Builder();

                    CommonUtilities._Log(CommonUtilities.logs.e,"userId=  ",userId+" ttakenid "+ttaken+" category_Id "+categoryId);
                    params.add("uid", userId);
                    // A language of "hindi", in any case, maps to lang_id "2" and any other value
                    // to "1"; a null language would throw here and end the run through the outer
                    // catch.
                    if (language.equalsIgnoreCase("hindi")){
                        lang_id="2";
                    }
                    else{
                        lang_id="1";
                    }
                    params.add("lang_id",lang_id);
                    params.add("ttakenid", ttaken);
                    // The json field carries text that is already URL-encoded, and FormBody
                    // applies its own form encoding when the body is built.
                    params.add("json", URLEncoder.encode(json, "utf-8"));
                    params.add("version", "" + CommonUtilities.getAppVersion(getApplicationContext()));
                    params.add("app", "gk");
                    params.add("platform", "android");
                    params.add("device_id", CommonUtilities.deviceID(this));
                    params.add("app_type", "gk");
                    params.add("dev", "1");
                    params.add("beta_idd", userId);


                    CommonUtilities._Log(CommonUtilities.logs.e,"process_gen","process_gen_url"+url+" uid= "+userId
                            +" ttakenid= "+ttaken+" json= "+URLEncoder.encode(json, "utf-8"));

                    // The token is derived from token2, which the previous response set; the first
                    // call uses whatever token2 held beforehand.
                    TopEdge.token = CommonUtilities.getToken(this,TopEdge.token2);

                    payload = params.build();
                    Request request = new Request.Builder()
                            .url(url)
                            .addHeader("token", TopEdge.token)
                            .post(payload)
                            .build();

                    // This string mirrors the form fields and is used only for the error report if
                    // the call fails.
                    String bodyString = "uid="+userId+
                            "&lang_id="+lang_id+
                            "&ttakenid="+ttaken+
                            "&json="+URLEncoder.encode(json, "utf-8")+
                            "&version="+CommonUtilities.getAppVersion(getApplicationContext())+
                            "&app=gk"+
                            "&platform=android"+
                            "&device_id="+CommonUtilities.deviceID(this)+
                            "&app_type=gk"+
                            "&dev=1"+
                            "&beta_idd="+userId;

                    // Each test starts with no result, so a failed call can't reuse the test before it.
                    result = "";
                    try {
                        resultUpload = client.newCall(request).execute();
                        // If the response has no token header, token2 becomes null for the next
                        // getToken call.
                        TopEdge.token2= resultUpload.header("token");
                        CommonUtilities._Log(CommonUtilities.logs.e, "Background=", "Uploading header=" + (resultUpload.header("token") != null ? "received" : "missing"));

                            if (!resultUpload.isSuccessful() ) {
                            result = resultUpload.toString();
                        }
                        // the body is read whether or not the call succeeded
                        result = resultUpload.body().string();
                        CommonUtilities._Log(CommonUtilities.logs.e, "Result=", result);
                    }
                    catch (Exception e)
                    {
                        // After a failed call, the token is cleared and publishResults runs with
                        // the empty result, which reports TEST_UPLOAD_ERROR.
                        TopEdge.token="";
                        e.printStackTrace();
                        CommonUtilities.sendErrorReportUploading(getApplicationContext(),bodyString, result,e);
                    }
                    // This runs after both a successful and a failed call, so every test produces
                    // a broadcast as long as the database is open.
                    publishResults(result, testId, userId);
                }

            }
        }catch (Exception e){
            TopEdge.token="";
            e.printStackTrace();
        }

    }

    /**
     * Sends a broadcast with no target component; receivers must register for the action
     * ("TEST_UPLOADED" or "TEST_UPLOAD_ERROR") and read the "message" extra.
     */
    public void sendBroadCast(String action, String message) {
        Intent intent = new Intent();
        intent.putExtra("message", message);
        intent.setAction(action);
        sendBroadcast(intent);
    }
    /**
     * This is the static entry point callers use to queue an upload run under JOB_ID.
     */
    public static void enqueueWork(Context context, Intent intent) {
        CommonUtilities._Log(CommonUtilities.logs.e,"enqueueWork","inside");
        enqueueWork(context, BackgroundUploading.class, JOB_ID, intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * If dbhelper is null or the database is closed, nothing is updated and no broadcast is sent.
     */
    private void publishResults(String result, String testid, String userId) {
        CommonUtilities._Log(CommonUtilities.logs.e,"result","result= "+result+" testid= "+testid);
        if (dbhelper != null && dbhelper.dbOpenCheck()) {

            try {
                // An empty or non-JSON result throws here, so the catch clears both tokens and
                // broadcasts a generic error.
                JSONObject response = new JSONObject(result);
                if (response.getInt("success") == 1) {
                    ContentValues cv = new ContentValues();
                    cv.put("DTflag","Y");
                    // Flagging both tables 'Y' keeps later runs from selecting this test again;
                    // its local data is then removed by deleteTestAllTables.
                    dbhelper.updateDTFlag("test_info",cv,"test_id like '"+testid+"'",null);
                    dbhelper.updateDTFlag("test_details",cv,"test_id like '"+testid+"'",null);
                    CommonUtilities.deleteTestAllTables(getApplicationContext(),testid,userId,false);


                    // The server message is optional and defaults to an empty string.
                    sendBroadCast("TEST_UPLOADED", response.has("message") ? response.getString("message") : "");
                } else {
                    sendBroadCast("TEST_UPLOAD_ERROR", response.has("message") ? response.getString("message") : "");
                }
            } catch (Exception e) {
                TopEdge.token2="";
                TopEdge.token="";
                e.printStackTrace();
                sendBroadCast("TEST_UPLOAD_ERROR", "Something went wrong. Please try later");

            }
        }
    }

}
