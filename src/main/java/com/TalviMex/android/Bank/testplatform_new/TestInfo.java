/*
 * Shows a test's details (name, total time, instructions, per-section rows) and then opens the
 * test itself. onCreate first looks in the local test_json table for this user's copy of the test
 * that has not been started yet. If it finds one, getResult renders it without asking for images.
 * Otherwise loadTest posts to the server, and getWebResponse passes the LOAD_TEST reply to
 * getResult with the image request on, which in turn asks for an image archive link that
 * downloadimagesfile saves under path and unzips. The Start button leads to startTest, which marks
 * the cached row as started and launches TestPlatform.
 */
package com.TalviMex.android.Bank.testplatform_new;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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
import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnWebServiceResult so that CallAddr requests created here report back through
 * getWebResponse, keyed by SERVICE_TYPE.
 */
public class TestInfo extends AppCompatActivity implements OnWebServiceResult {

    TextView name, timetotal, questioncount, test_info_txt, tv_switchInst;
    DBHelper dbhelper;
    View list_footer;
    ListView sectionList;
    Button start;
    Long time_in_db;
    /**
     * resumeCheck holds the number of resume_test rows for this user and test, and picks the Start
     * or Resume label.
     */
    int totalSections, totalQuestions,resumeCheck;
    /**
     * ttakenid comes from the server JSON in getResult (or from a GENERATE_NEW_TTAKEN reply) and
     * is passed to TestPlatform as ttakenId.
     */
    String timeTotal, testName, testId, ttakenid;
    String[] questionId;
    JSONObject testInfo;
    TextView markingScheme;
    Intent intent;
    Toolbar toolbar;
    /**
     * loadTest posts for the test JSON and imagepathfile asks for the image archive link; both are
     * answered in getWebResponse.
     */
    CallAddr imagepathfile, loadTest;
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    String path;
    String imagespath;
    AlertDialog dialog;
    ProgressDialog pd;
    /**
     * zipfile first holds the archive URL from the server; downloadimagesfile then overwrites it
     * with the bare file name, which onPostExecute joins to path.
     */
    String zipfile;
    /**
     * Set by downloadimagesfile when storage is not writable or the download throws; onPostExecute
     * then deletes the partial file instead of unzipping it.
     */
    boolean error;
    String getimagesurl;
    /**
     * Holds the form of the most recent request, and is also what error reports send, whichever
     * request failed.
     */
    FormBody.Builder params;
    RelativeLayout parent;
    ImageView no_network;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_info);
        // totalQuestions still has its default of 0 at this point, so this array starts empty.
        questionId = new String[totalQuestions];
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        parent = findViewById(R.id.testInfo);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        Drawable upArrow = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setTitle("Test Info");
        no_network = findViewById(R.id.no_network);


        // The no-network image doubles as a retry button and reruns the whole server load.
        no_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadTest();
            }
        });

        dbhelper = CommonUtilities.getDBObject(this);
        pd = new ProgressDialog(this);
          // Archive files are named by appending a file name straight to this string, so unzip and
          // delete work against path + name.
          path = CommonUtilities.externalPath(this);
        name = findViewById(R.id.nametest);
        timetotal = findViewById(R.id.timetotal);
        questioncount = findViewById(R.id.questioncount);
        questioncount.setVisibility(View.GONE);
        CommonUtilities.setTypeface(this, name, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, timetotal, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, questioncount, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        sectionList = findViewById(R.id.section_list);
        // Header text, instructions and the start button live in a list footer, so they scroll
        // below the section rows.
        list_footer = LayoutInflater.from(this).inflate(R.layout.test_info_footer, null);
        list_footer.setBackgroundColor(getResources().getColor(R.color.white));
        test_info_txt = list_footer.findViewById(R.id.test_info_txt);
        tv_switchInst = list_footer.findViewById(R.id.tv_switchInst);
        CommonUtilities.setTypeface(this, test_info_txt, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        CommonUtilities.setTypeface(this, tv_switchInst, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        start = list_footer.findViewById(R.id.startbtn);
        // This label is replaced a few lines below by Start or Resume, depending on resumeCheck.
        start.setText(getIntent().getExtras().getString("btn"));
        CommonUtilities.setTypeface(this, start, CommonUtilities.VIEW_TYPE.BUTTON, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        markingScheme = list_footer.findViewById(R.id.markingScheme1);
        CommonUtilities.setTypeface(this, markingScheme, CommonUtilities.VIEW_TYPE.TEXTVIEW, CommonUtilities.TYPE_FACE.CALLIBRI, Typeface.NORMAL);
        // The footer is added as not selectable, so tapping it does not fire list item clicks.
        sectionList.addFooterView(list_footer, null, false);
        testId = getIntent().getStringExtra("test_id");
        getimagesurl = CommonUtilities.getDomainTwoUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/zip_images";

        //check here test available or not in db
        if (dbhelper.getFullCount("test_json", "test_id like '" + escapeSqlLiteral(testId) + "' AND user_id = '" + escapeSqlLiteral(SharedPrefManager.getPrefVal(this, "user_id")) + "'" +" AND "+"test_started" +"=0" ) > 0) {
            // false skips the image request, so a cached test relies on images saved by an earlier
            // visit.
            getResult(dbhelper.getValue("test_json", "Jsonstring", "test_id like '" + escapeSqlLiteral(testId) + "' AND user_id = '" + escapeSqlLiteral(SharedPrefManager.getPrefVal(this, "user_id")) + "'"  +" AND "+"test_started" +"=0"), false);
        } else {
            // With no usable cached copy, the test is fetched, and the reply arrives in
            // getWebResponse as LOAD_TEST.
            loadTest();
        }
       resumeCheck=  dbhelper.getFullCount("resume_test", "test_id like '" + escapeSqlLiteral(testId) + "' AND user_id = '" + escapeSqlLiteral(SharedPrefManager.getPrefVal(this, "user_id"))+ "'" );
     // if test id not available in db then test will be start if available then test will be resume
       if (resumeCheck<=0)
       {
        start.setText("Start");
       }
       else
       {
        start.setText("Resume");
       }

        // A lang extra of 2 means a choice of language is offered. English starts with
        // languageFlag true and Hindi with false. Closing the dialog with the cross starts
        // nothing. Any other lang value starts at once with true.
        start.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().getExtras().getInt("lang") == 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(TestInfo.this);
                    LayoutInflater inflater = getLayoutInflater();
                    final View dialoglayout = inflater.inflate(R.layout.language_dialog,  null);
                    CustomTextviews crossicon = dialoglayout.findViewById(R.id.cross_icon);
                    crossicon.setTypeface(CommonUtilities.getTypeface(TestInfo.this,CommonUtilities.TYPE_FACE.ICON_FONT));
                    Button english = dialoglayout.findViewById(R.id.english);
                    Button hindi = dialoglayout.findViewById(R.id.hindi);
                    builder.setView(dialoglayout);
                    dialog = builder.create();
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    crossicon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
                } else {
                    startTest(true);
                }

            }
        });

    }

    /**
     * Before posting, the main layout and the no-network image are both hidden while the loading
     * indicator shows. The reply makes the layout visible again through the GET_FILE_DOWNLOADLINK
     * or GENERATE_NEW_TTAKEN branches. When offline, only the no-network image is shown, and
     * tapping it calls this again.
     */
    private void loadTest() {
        if (NetworkStatus.getInstance(this).isConnectedToInternet()) {
            String loadTestUrl = CommonUtilities.getDomainTwoUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/";
            params = new FormBody.Builder();
            params.add("test_id", testId);
            params.add("isChallenge", "false");
           params.add("user_id", SharedPrefManager.getPrefVal(this, "user_id"));
            // The service name test_json is appended to the base URL, giving
            // ".../exam_prep.php/test_json".
            loadTest = new CallAddr(this, loadTestUrl + "test_json", params, CommonUtilities.SERVICE_TYPE.LOAD_TEST, TestInfo.this);

            CommonUtilities.showLoading(this, "Loading..", loadTest, false);
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.GONE);
            loadTest.execute();

        }else{
            parent.setVisibility(View.GONE);
            no_network.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Disabling the button and changing its label keeps a second tap from launching the test twice
     * while the intent is built.
     */
    private void startTest(boolean languageFlag) {
        start.setClickable(false);
        start.setText("Please Wait..");
        // The extras passed here reach TestViewFragment unchanged, because TestPlatform hands its
        // intent extras to it as arguments.
        intent = new Intent(TestInfo.this, TestPlatform.class);
        intent.putExtra("test_id", testId);
        intent.putExtra("boolFlag", true);
        intent.putExtra("isMock", getIntent().getExtras().getInt("isMock"));
        intent.putExtra("lang", getIntent().getExtras().getInt("lang"));
        intent.putExtra("languageFlag", languageFlag);
        intent.putExtra("testattempted", "");
        intent.putExtra("ttakenId", ttakenid);
        // Marking the row started means the check in onCreate will not reuse this cached JSON next
        // time.
        ContentValues values = new ContentValues();
        values.put("test_started",1);
        dbhelper.updateRecords("test_json",values, "user_id" + " = '" + escapeSqlLiteral(SharedPrefManager.getPrefVal(TestInfo.this, "user_id")) + "'" + " AND " + "test_id" + " = '" + escapeSqlLiteral(testId) + "'", null);

        startActivity(intent);
        // Finishing removes the info screen, so back from the test does not return here.
        finish();
    }

    /**
     * Doubles each single quote so a value can sit inside a quoted SQL literal, e.g. a'b becomes
     * a''b. Null is returned as null, and string concatenation then writes the text null into the
     * query.
     */
    private static String escapeSqlLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Up closes this screen. The home action brings up NewDashboard with CLEAR_TOP, dropping
     * activities above it in the task.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_home:
                Intent intent = new Intent(this, NewDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return false;
    }

    /**
     * Handles replies to the three request types. An empty reply in any branch shows an error
     * dialog whose button closes this activity. A JSONException is sent as an error report with
     * the current params. Other exceptions, such as a null result in result.toString(), are only
     * printed.
     */
    @Override
    public void getWebResponse(String result, CommonUtilities.SERVICE_TYPE serviceType) {
        try {
            switch (serviceType) {

                case LOAD_TEST:
                    if (result.toString().isEmpty()) {
                        CommonUtilities.showDialog(this, "Error", "Something went wrong. Please try later", new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CommonUtilities.dialog.dismiss();
                                TestInfo.this.finish();
                            }
                        }, 1);
                        return;
                    }
                    // true makes getResult go on to request the image archive link.
                    getResult(result, true);
                    break;
                case GET_FILE_DOWNLOADLINK:
                    // This reply ends the load sequence begun in loadTest, so the indicator is
                    // hidden and the layout shown here.
                    CommonUtilities.hideLoading();
                    parent.setVisibility(View.VISIBLE);
                    if (result.toString().isEmpty()) {
                        CommonUtilities.showDialog(this, "Error", "Something went wrong. Please try later", new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CommonUtilities.dialog.dismiss();
                                TestInfo.this.finish();
                            }
                        }, 1);
                        return;
                    }
                    JSONObject filedownloadobj = new JSONObject(result);
                    int success = filedownloadobj.getInt("success");
                    // A nonzero success means a link is present. A zero success carries a message
                    // instead.
                    if (success != 0) {
                        zipfile = filedownloadobj.getString("link");

                        // The local file name is the last URL segment; for example
                        // ".../files/t12.zip" gives "t12.zip".
                        String[] segments = zipfile.split("/");
                        String filename = segments[segments.length - 1];

                        // The name is appended to path with no separator, so path must end in one.
                        // An existing file is unzipped again without downloading, unless it can't
                        // be unpacked (e.g. a download cut short left it), when it is downloaded.
                        boolean zipPresent = new File(path + filename).exists();
                        if (!zipPresent) {
                            new downloadimagesfile().execute();
                        } else if (!new Unzip(path + filename, path).unzip()) {
                            new downloadimagesfile().execute();
                        }
                    } else {
                        // a "No images" message means the test simply has no images
                        if (!filedownloadobj.getString("message").contains("No images")) {
                            CommonUtilities.showDialog(this, "", Html.fromHtml(filedownloadobj.getString("message")) + "");
                        }
                    }

                    break;

                // Stores the new taken id locally, then launches the intent that startTest builds.
                // This branch therefore depends on startTest having set intent first.
                case GENERATE_NEW_TTAKEN:
                    parent.setVisibility(View.VISIBLE);
                    CommonUtilities.hideLoading();
                    if (result.toString().isEmpty()) {
                        CommonUtilities.showDialog(this, "Error", "Something went wrong. Please try later", new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CommonUtilities.dialog.dismiss();
                                TestInfo.this.finish();
                            }
                        }, 1);
                        return;
                    }

                    JSONObject detailsOfTtaken = new JSONObject(result);
                    int ttakenSuccess = detailsOfTtaken.getInt("success");
                    if (ttakenSuccess != 0) {
                        ttakenid = detailsOfTtaken.getString("test_taken_id");
                        dbhelper.insertTtaken(SharedPrefManager.getPrefVal(TestInfo.this, "user_id"), testId, ttakenid);
                        startActivity(intent);
                        finish();
                    } else {
                        CommonUtilities.showDialog(this, "", Html.fromHtml(detailsOfTtaken.getString("message")) + "");
                    }

                    break;
            }


        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtilities.sendErrorReport(this, serviceType, params, result, e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the header, instructions and section list from the test JSON and saves that JSON with
     * test_started 0 for the user and test. It calls insertTestJson and insertTtaken on both the
     * cached and the network path. When imagecall is true it also requests the image archive link.
     * A failure partway leaves the fields set before it in place.
     */
    private void getResult(String result, boolean imagecall) {
        try {
            testInfo = new JSONObject(result);
            if (testInfo.has("test_info")) {
                test_info_txt.setText(testInfo.getString("test_info"));
            } else {
                test_info_txt.setVisibility(View.GONE);
            }
            // Android N and later take a mode flag. Older versions use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                markingScheme.setText(Html.fromHtml(testInfo.getString("instruction"), Html.FROM_HTML_MODE_LEGACY));
            } else {
                markingScheme.setText(Html.fromHtml(testInfo.getString("instruction")));
            }

            // For the one category id compared here, the switch note is hidden. For all others it
            // shows only when allow_section_switch is present and equal to 0.
            if (testInfo.has("categoryId") && testInfo.getString("categoryId") != null && testInfo.getString("categoryId").equalsIgnoreCase("107197")) {
                tv_switchInst.setVisibility(View.GONE);
            } else {
                tv_switchInst.setVisibility(testInfo.has("allow_section_switch") && testInfo.getInt("allow_section_switch") == 0 ? View.VISIBLE : View.GONE);
            }
            // Counts arrive as strings. A non-numeric value throws NumberFormatException, which
            // the generic catch only prints.
            totalSections = Integer.parseInt(testInfo.getString("totalsections"));
            timeTotal = CommonUtilities.convertTime(testInfo.getLong("total_time_in_sec") + "");
            testName = testInfo.getString("test_name");
            totalQuestions = Integer.parseInt(testInfo.getString("totalquestions"));
            time_in_db = testInfo.getLong("total_time_in_sec");
            dbhelper.insertTestJson(SharedPrefManager.getPrefVal(TestInfo.this, "user_id"), testId, result.toString(), getIntent().getExtras().getInt("isMock"), getIntent().getExtras().getInt("lang"), testName, totalQuestions, timeTotal, testInfo.getLong("total_time_in_sec"),0);
            // The id is also written through insertTtaken, next to the cached test JSON.
            ttakenid = testInfo.getString("test_taken_id");
            dbhelper.insertTtaken(SharedPrefManager.getPrefVal(TestInfo.this, "user_id"), testId, ttakenid);

            name.setText(testName);
            questioncount.setText(totalQuestions + " questions");
            timetotal.setText(timeTotal);

            JSONArray sections = testInfo.getJSONArray("sections");

            SectionInfo info;
            ArrayList<SectionInfo> infoList = new ArrayList<>();
            // Rows are numbered from 1: the first section named "Maths" becomes "Sec 1: Maths".
            for (int i = 0; i < sections.length(); i++) {
                JSONObject secJSON = sections.getJSONObject(i);
                info = new SectionInfo();
                info.setSectionName("Sec " + (i + 1) + ": " + secJSON.getString("name"));
                info.setQuesCount(secJSON.getString("questions"));
                info.setCorrectMark(secJSON.getString("section_marks"));
                info.setNegativeMark(secJSON.getString("incorrect"));
                info.setSecTime(CommonUtilities.convertTime(secJSON.getString("time_sec") + ""));
                infoList.add(info);
            }
            // Unlike the check above, getInt requires the key here. Without it a JSONException is
            // reported and the list gets no adapter.
            MultiSectionAdapter adapter = new MultiSectionAdapter(this, infoList, testInfo.getInt("allow_section_switch"));
            sectionList.setAdapter(adapter);
            // The image request names the language and the test. When offline, the layout is
            // swapped for the no-network image.
            if (imagecall) {
                params = new FormBody.Builder();
                params.add("lang_id", getIntent().getExtras().getInt("lang") + "");
                params.add("test_id", testId);
                if (NetworkStatus.getInstance(this).isConnectedToInternet()) {

                    imagepathfile = new CallAddr(this, getimagesurl, params, CommonUtilities.SERVICE_TYPE.GET_FILE_DOWNLOADLINK, TestInfo.this);
                    imagepathfile.execute();
                }else{
                    parent.setVisibility(View.GONE);
                    no_network.setVisibility(View.VISIBLE);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Reported as LOAD_TEST even when the JSON came from the local cache.
            CommonUtilities.sendErrorReport(this, CommonUtilities.SERVICE_TYPE.LOAD_TEST, params, result, e);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * A mounted medium is readable and writable. A read-only mount is readable only. Any other
     * state is neither.
     */
    protected void externalStorageCheck() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }
    }

    /**
     * Downloads the archive at zipfile into path on a worker thread, showing percentage progress.
     * It then unzips it on the UI thread in onPostExecute. It shares zipfile, path, pd and error
     * with the activity.
     */
    class downloadimagesfile extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pd.setMessage("Caching images");
            pd.setCancelable(false);
            // Showing a dialog for an activity that is finishing would fail, so it is skipped
            // then.
            if (!isFinishing()) {
                pd.show();
            }

        }

        @Override
        protected String doInBackground(String... f_url) {

            int count = 0;
            try {
                externalStorageCheck();
                if (!mExternalStorageAvailable || !mExternalStorageWriteable) {
                    error = true;

                } else {
                    URL url = new URL(zipfile);
                    // A separate connection is opened only to read the length that the progress
                    // percentage divides by.
                    int fileLength = url.openConnection().getContentLength();

                    // download the file
                    InputStream input = new BufferedInputStream(url.openStream());
                    String[] segments = zipfile.split("/");
                    String filename = segments[segments.length - 1];

                    if (filename.contains(".zip")) {
                        imagespath = filename;
                    }
                    // From here on zipfile holds the local file name, not the URL, which is what
                    // onPostExecute expects.
                    zipfile = filename;

                    File f = new File(path);
                    // Creates the target folder and any missing parents before the output file is
                    // opened.
                    if (!f.isDirectory()) {
                        f.mkdirs();
                    }
                    // Output stream to write file
                    OutputStream output = new FileOutputStream(path + filename);

                    byte data[] = new byte[4096];

                    long total = 0;

                    while ((count = input.read(data)) != -1) {
                        total += count;

                        // Multiplying before dividing in long keeps early values from truncating
                        // to 0. For example, 4096 of 16384 bytes gives 409600 / 16384 = 25.
                        publishProgress((int) ((total * 100) / fileLength));
                        // writing data to file
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();

                    // onPostExecute decides by the error flag, not by this returned string.
                    JSONObject obj = new JSONObject();
                    obj.put("message", "success");
                    return obj.toString();
                }
            } catch (Exception e) {
                error = true;

                e.printStackTrace();
            }

            return "";

        }

        /**
         * Runs on the UI thread with the percentage from publishProgress.
         */
        protected void onProgressUpdate(Integer... progress) {

            super.onProgressUpdate(progress);
            // setting progress percentage

            pd.setProgress(progress[0]);

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is closed before unzipping, which runs here on the UI thread.
            pd.dismiss();

            // A failed download or an archive that can't be unpacked is removed, so the next
            // visit downloads it again.
            String targetpath = path + zipfile;
            if (error || !new Unzip(targetpath, path).unzip()) {
                new File(targetpath).delete();
            }


        }
    }
}
