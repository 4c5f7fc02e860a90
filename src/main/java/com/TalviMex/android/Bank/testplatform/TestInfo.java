/*
 * Shows a test's name, duration and per-section marking before the user starts it, then hands off
 * to TestPlatform. onCreate first looks for a cached test JSON row for this user and test that has
 * not been started. If one exists, getResult renders it without any network call; otherwise
 * loadTest posts to the test_json service, and the LOAD_TEST reply reaches getWebResponse, which
 * calls getResult with multi set to true. That fresh path also asks for an image zip link, and its
 * reply either unzips a zip already on disk or runs downloadimagesfile to fetch and unpack it into
 * path. startTest marks the cached row as started and launches TestPlatform with the test id, the
 * language choice and the ttakenid stored by getResult.
 */
package com.TalviMex.android.Bank.testplatform;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.TalviMex.android.Bank.R;
import com.TalviMex.android.Bank.classes.NewDashboard;
import com.TalviMex.android.Bank.customviews.CustomTextviews;
import com.TalviMex.android.Bank.database.DBHelper;
import com.TalviMex.android.Bank.listeners.OnWebServiceResult;
import com.TalviMex.android.Bank.network.CallAddr;
import com.TalviMex.android.Bank.network.NetworkStatus;
import com.TalviMex.android.Bank.utils.CommonUtilities;
import com.TalviMex.android.Bank.utils.SharedPrefManager;
import com.TalviMex.android.Bank.utils.Unzip;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestInfo extends AppCompatActivity implements OnWebServiceResult{

    TextView name, timetotal, questioncount, markingScheme;
    RelativeLayout parent;
    Button start;
    DBHelper dbhelper;
    ProgressDialog pd;
    /**
     * error is set by the background download when it fails and is read in onPostExecute to decide
     * whether the zip is deleted; the two storage flags are filled by externalStorageCheck just
     * before a download.
     */
    boolean error, mExternalStorageAvailable = false, mExternalStorageWriteable = false;
    /**
     * zipfile first holds the link URL from the server, then doInBackground replaces it with the
     * bare file name. path is joined directly to file names with no separator added, so any
     * separator must already be at its end.
     */
    String zipfile, imagespath, path;
    /**
     * Requests for the test JSON and for the image zip link; both report back through
     * getWebResponse.
     */
    CallAddr loadTest, imagepathfile;
    /**
     * Holds the form body of the latest request, and is also passed to sendErrorReport when a
     * reply can't be parsed.
     */
    FormBody.Builder params;
    /**
     * Number of resume_test rows for this user and test; any row turns the start button into a
     * resume button.
     */
    int resumeCheck;
    String getimagesurl, testId;
    AlertDialog dialog;
    Toolbar toolbar;
    View list_footer;
    String[] questionId;
    /**
     * Built by startTest and launched there, and launched again from the GENERATE_NEW_TTAKEN
     * reply.
     */
    Intent intent;
    ImageView no_network;
    ListView sectionList;
    /**
     * The next four fields hold values parsed by getResult from the test JSON.
     */
    JSONObject testInfo;
    int totalSections, totalQuestions;
    String timeTotal, testName, ttakenid;
    Long time_in_db;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_info);
        questionId = new String[totalQuestions];

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        parent = findViewById(R.id.testInfo);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(TestInfo.this, R.color.title_color));
        // The stock back arrow is tinted white so it shows against the toolbar.
        Drawable drawable = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        drawable.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);

        getSupportActionBar().setTitle("Test Info");

        no_network = findViewById(R.id.no_network);
        // Tapping the no-network image retries the whole load.
        no_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadTest();
            }
        });

        dbhelper = CommonUtilities.getDBObject(TestInfo.this);

        pd = new ProgressDialog(this);

        path = CommonUtilities.externalPath(TestInfo.this);

        name = findViewById(R.id.nametest);
        timetotal = findViewById(R.id.timetotal);
        questioncount = findViewById(R.id.questioncount);
        questioncount.setVisibility(View.GONE);
        CommonUtilities.setTypeface(TestInfo.this, name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(TestInfo.this, timetotal, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(TestInfo.this, questioncount, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        sectionList = findViewById(R.id.section_list);
        // The footer carries the start button and the marking scheme text, so they scroll below
        // the section rows instead of staying fixed.
        list_footer = LayoutInflater.from(TestInfo.this).inflate(R.layout.test_info_footer, null);
        list_footer.setBackgroundColor(getResources().getColor(R.color.white));

        start = list_footer.findViewById(R.id.startbtn);
        // This label is always overwritten below by the resume_test check; it only shows until
        // then.
        start.setText(getIntent().getExtras().getString("btn"));

        CommonUtilities.setTypeface(TestInfo.this, start, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        markingScheme = list_footer.findViewById(R.id.markingScheme1);
        CommonUtilities.setTypeface(TestInfo.this, markingScheme, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);

        // Passing false makes the footer unselectable, so only its button reacts to taps.
        sectionList.addFooterView(list_footer, null, false);
        testId = getIntent().getStringExtra("test_id");

        getimagesurl = CommonUtilities.getDomainTwoUrl(TestInfo.this) + "/app/exam_prep_app_upgraded/exam_prep.php/" + "zip_images";

        // Reuses a cached copy only while test_started is 0. Every value is escaped through
        // sqlQuote before being joined into the where clause.
        if(dbhelper.getFullCount("test_json", "test_id like " + sqlQuote(testId) + " " +
                "AND user_id = " + sqlQuote(SharedPrefManager.getPrefVal(TestInfo.this, "user_id")) + " AND " +
                "test_started=0") > 0) {
            // multi is false here, so a cached test is shown without requesting the image zip
            // again.
            getResult(dbhelper.getValue("test_json", "Jsonstring", "test_id like " + sqlQuote(testId) + " " +
                    "AND user_id = " + sqlQuote(SharedPrefManager.getPrefVal(TestInfo.this, "user_id")) + " AND " +
                    "test_started=0"), false);
        }else{
            loadTest();
        }

        // The count comes from resume_test, not from test_json, so a started test can still show
        // Resume.
        resumeCheck = dbhelper.getFullCount("resume_test", "test_id like " + sqlQuote(testId) + " " +
                "AND user_id = " + sqlQuote(SharedPrefManager.getPrefVal(TestInfo.this, "user_id")));
        if (resumeCheck <= 0 )
            start.setText("Start");
        else
            start.setText("Resume");

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A lang extra of 2 lets the user pick English or Hindi; any other value starts
                // straight in English, where true means English.
                if(getIntent().getExtras().getInt("lang") == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TestInfo.this);
                    View dialogView = getLayoutInflater().inflate(R.layout.language_dialog, null);
                    CustomTextviews cancel = dialogView.findViewById(R.id.cross_icon);
                    cancel.setTypeface(CommonUtilities.getTypeface(TestInfo.this, CommonUtilities.TYPE_FACE.ICON_FONT));
                    Button english = dialogView.findViewById(R.id.english);
                    Button hindi = dialogView.findViewById(R.id.hindi);
                    builder.setView(dialogView);
                    dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);

                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closing the dialog only dismisses it, leaving the button usable for
                            // another try.
                            dialog.dismiss();
                        }
                    });

                    english.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            startTest(true);
                        }
                    });
                    hindi.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            startTest(false);
                        }
                    });
                    dialog.show();
                }else {
                    startTest(true);
                }
            }


        });
    }


    /**
     * Wraps the value in single quotes and doubles any quote inside it, so a'b becomes 'a''b'.
     * String.valueOf turns a null into the text null before quoting.
     */
    private static String sqlQuote(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * When online, the content is hidden until the reply arrives. When offline, the no-network
     * image is shown instead, and tapping it calls this method again.
     */
    private void loadTest(){
        if(NetworkStatus.getInstance(this).isConnectedToInternet()) {
            String url = CommonUtilities.getDomainTwoUrl(TestInfo.this) + "/app/exam_prep_app_upgraded/exam_prep.php/";
            params = new FormBody.Builder();
            params.add("test_id", testId);
            params.add("isChallenge", "false");
            params.add("user_id", SharedPrefManager.getPrefVal(TestInfo.this, "user_id"));
            loadTest = new CallAddr(TestInfo.this, url + "test_json", params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, TestInfo.this);
            // The loader is tied to this request. The LOAD_TEST branch doesn't hide it; it is
            // hidden when the zip link reply arrives.
            CommonUtilities.showLoading(TestInfo.this, "Loading...", loadTest, false);
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            loadTest.execute();
        }else{
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
        }
    }

    /**
     * language is true for English and false for Hindi. The button is disabled and relabelled
     * first, so a second tap can't start the test twice.
     */
    private void startTest(boolean language){
        start.setClickable(false);
        start.setText("Please Wait..");
        intent = new Intent(this, TestPlatform.class);
        intent.putExtra("test_id", testId);
        intent.putExtra("boolFlag", true);
        intent.putExtra("isMock", getIntent().getExtras().getInt("isMock"));
        intent.putExtra("lang", getIntent().getExtras().getInt("lang"));
        intent.putExtra("languageFlag", language);
        intent.putExtra("testattempted", "");
        intent.putExtra("ttakenId", ttakenid);
        ContentValues contentValues = new ContentValues();
        contentValues.put("test_started", 1);
        // Flagging the cached row as started makes the next visit to this screen fetch the test
        // again instead of reusing this copy.
        dbhelper.updateRecords("test_json", contentValues, "user_id = ? AND test_id = ?",
                new String[]{String.valueOf(SharedPrefManager.getPrefVal(TestInfo.this, "user_id")),
                        String.valueOf(testId)});
        startActivity(intent);
        // Finishing removes this screen from the back stack, so back from the test doesn't return
        // here.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen; the home action reopens the dashboard with the stack above it
        // cleared. false is returned for every item.
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            case R.id.action_home:
                Intent i = new Intent(TestInfo.this, NewDashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return false;
    }

    /**
     * Receives replies from CallAddr. The service type picks the branch, and an empty reply in any
     * handled branch shows an error dialog that closes this screen.
     */
    @Override
    public void getWebResponse(String response, CommonUtilities.SERVICE_TYPE serviceType) {

        switch (serviceType){

            case LOAD_TEST:
                if (response.toString().isEmpty()) {
                    CommonUtilities.showDialog(TestInfo.this, "Error", "Something went wrong. Please try later", new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.dialog.dismiss();
                            finish();
                        }
                    }, 1);
                }else{
                    // true makes getResult go on to request the image zip link.
                    getResult(response, true);
                }
                break;

            case GET_FILE_DOWNLOADLINK:
                CommonUtilities.hideLoading();
                parent.setVisibility(View.VISIBLE);
                if (!response.toString().isEmpty()) {
                    try {
                        JSONObject json = new JSONObject(response);

                        // A success of 0 whose message contains "No images" is passed over
                        // silently, so a test without images still proceeds. Any other message is
                        // shown as HTML.
                        if (json.getInt("success") == 0) {
                            if (!json.getString("message").contains("No images")) {
                                CommonUtilities.showDialog(TestInfo.this, "", "" + Html.fromHtml(json.getString("message")));
                            }

                        } else {
                            zipfile = json.getString("link");
                            // The file name is the last URL segment, so a link ending in /t12.zip
                            // is checked as path + "t12.zip".
                            String[] segments = zipfile.split("/");
                            String filename = segments[segments.length-1];
                            File zipFile = new File(path+filename);
                            // A zip already on disk is unzipped again instead of being downloaded,
                            // unless it can't be unpacked.
                            if(zipFile.exists()){
                                if (!new Unzip(path+filename,path).unzip()) {
                                    new downloadimagesfile().execute();
                                }

                            }else {
                                new downloadimagesfile().execute();
                            }
                        }
                    }catch (JSONException je) {
                        je.printStackTrace();
                        CommonUtilities.sendErrorReport(TestInfo.this,serviceType,params,response,je);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    CommonUtilities.showDialog(TestInfo.this, "Error", "Something went wrong. Please try later", new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.dialog.dismiss();
                            finish();

                        }
                    }, 1);
                }
                break;

            // Stores the new test-taken id from the reply, then launches the intent that startTest
            // built.
            case GENERATE_NEW_TTAKEN:
                parent.setVisibility(View.VISIBLE);
                CommonUtilities.hideLoading();
                if (!response.toString().isEmpty()) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getInt("success") == 0) {
                            CommonUtilities.showDialog(TestInfo.this, "", "" + Html.fromHtml(json.getString("message")));
                        } else {
                            ttakenid = json.getString("test_taken_id");
                            dbhelper.insertTtaken(SharedPrefManager.getPrefVal(TestInfo.this, "user_id"), testId, ttakenid);
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtilities.sendErrorReport(TestInfo.this,serviceType,params,response,e);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    CommonUtilities.showDialog(TestInfo.this, "Error", "Something went wrong. Please try later", new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            CommonUtilities.dialog.dismiss();
                            finish();

                        }
                    }, 1);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Downloads the zip at zipfile into path on a background thread, showing a horizontal progress
     * dialog, then unpacks it in onPostExecute.
     */
    class downloadimagesfile extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage("Caching images");
            pd.setCancelable(false);
            // The dialog is not shown if the activity is already finishing, because there is no
            // window left to attach it to.
            if (!isFinishing()) {
                pd.show();
            }
        }

        @Override
        protected String doInBackground(String... param1) {
            try {


                // Refreshes the storage flags; the download runs only when storage is both mounted
                // and writable.
                externalStorageCheck();
                if (mExternalStorageAvailable && mExternalStorageWriteable) {
                    URL url = new URL(zipfile);

                    URLConnection connection = url.openConnection();

                    // The reported content length is the denominator for the progress percentage.
                    int fileLength = connection.getContentLength();

                    InputStream input = new BufferedInputStream(url.openStream());
                    String[] segments = zipfile.split("/");


                    String filename = segments[segments.length-1];
                    // Replacing the URL with the file name lets onPostExecute rebuild the local
                    // path as path + zipfile.
                    zipfile = filename;
                    if (filename.contains(".zip")) {
                        imagespath = zipfile;
                    }
                    File dir = new File(path);
                    // Creates the target folder when it isn't there yet, so opening the output
                    // stream doesn't fail.
                    if (!dir.isDirectory()) {
                        dir.mkdirs();
                    }
                    OutputStream output = new FileOutputStream(path + filename);

                    byte data[] = new byte[4096];

                    long total = 0;

                    int count;
                    // Each chunk of up to 4096 bytes adds to total. For a 20480-byte file, the
                    // first full chunk gives 4096 * 100 / 20480 = 20 percent.
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        publishProgress((int) (total * 100 / fileLength));
                        output.write(data, 0, count);
                    }

                    output.flush();
                    output.close();
                    input.close();

                    JSONObject obj = new JSONObject();
                    obj.put("message", "success");
                    // onPostExecute reads the error flag, not this string.
                    return obj.toString();
                }else{
                    error = true;
                    return "";
                }
            } catch (Exception e) {
                error = true;
                e.printStackTrace();
            }

            return "";
        }

        /**
         * Runs on the UI thread with the values passed to publishProgress, moving the dialog's
         * bar.
         */
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            pd.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // zipPath is the local zip and path is the folder it is unpacked into. A failed download
            // or an archive that can't be unpacked is removed, so it is downloaded again.
            String zipPath = path + zipfile;
            if (error || !new Unzip(zipPath, path).unzip()) {
                new File(zipPath).delete();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);

    }

    /**
     * Parses the test JSON, caches it through insertTestJson, stores the test-taken id, fills the
     * header and the section list, and with multi set requests the image zip link. The total time
     * is formatted by convertTime for display and also kept raw as a number of seconds.
     */
    private void getResult(String response, boolean multi){
        try {
            testInfo = new JSONObject(response);
            totalSections = Integer.parseInt(testInfo.getString("totalsections"));
            timeTotal = CommonUtilities.convertTime(testInfo.getLong("total_time_in_sec") + "");
            testName = testInfo.getString("test_name");
            totalQuestions = Integer.parseInt(testInfo.getString("totalquestions"));
            time_in_db = testInfo.getLong("total_time_in_sec");
            dbhelper.insertTestJson(SharedPrefManager.getPrefVal(TestInfo.this, "user_id"), testId, response.toString(),
                    getIntent().getExtras().getInt("isMock"), getIntent().getExtras().getInt("lang"), testName,
                    totalQuestions, timeTotal, testInfo.getLong("total_time_in_sec"), 0);

            ttakenid = testInfo.getString("test_taken_id");

            dbhelper.insertTtaken(SharedPrefManager.getPrefVal(TestInfo.this, "user_id"), testId, ttakenid);

            name.setText(testName);
            questioncount.setText(String.valueOf(totalQuestions) + " questions");
            timetotal.setText(timeTotal);

            JSONArray sectionsarray = testInfo.getJSONArray("sections");
            ArrayList<SectionInfo> sectionInfoArrayList = new ArrayList<SectionInfo>();

            for (int i = 0; i < sectionsarray.length(); i++) {
                JSONObject sectionInfo = sectionsarray.getJSONObject(i);
                SectionInfo info = new SectionInfo();
                // Section titles are numbered from 1, so a first section named Physics shows as
                // "Sec 1: Physics".
                info.setSectionName("Sec "+ (i+1) + ": " + sectionInfo.getString("name"));
                info.setQuesCount(sectionInfo.getString("questions"));
                info.setCorrectMark(sectionInfo.getString("section_marks"));
                info.setNegativeMark(sectionInfo.getString("incorrect"));
                sectionInfoArrayList.add(info);
            }

            MultiSectionAdapter multiSectionAdapter = new MultiSectionAdapter(TestInfo.this, sectionInfoArrayList);
            sectionList.setAdapter(multiSectionAdapter);

            // Only a freshly loaded test asks for the images; offline, the content is hidden and
            // the no-network image is shown instead.
            if(multi){
                params = new FormBody.Builder();
                params.add("lang_id", "" + getIntent().getExtras().getInt("lang"));
                params.add("test_id", testId);
                if(NetworkStatus.getInstance(TestInfo.this).isConnectedToInternet()) {
                    imagepathfile = new CallAddr(TestInfo.this, getimagesurl,params, CommonUtilities.SERVICE_TYPE.GET_FILE_DOWNLOADLINK, TestInfo.this);
                    imagepathfile.execute();
                }else{
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.VISIBLE);
                }
            }
        }catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities.sendErrorReport(TestInfo.this, CommonUtilities.SERVICE_TYPE.LOAD_TEST, params, response, e);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A mounted card sets both flags, a read-only card sets only the available flag, and any other
     * state clears both.
     */
    protected void externalStorageCheck()
    {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        }
        else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
        {

            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        }
        else
        {

            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
    }

}
