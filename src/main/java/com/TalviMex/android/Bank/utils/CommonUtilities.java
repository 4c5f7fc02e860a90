package com.TalviMex.android.Bank.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.TalviMex.android.Bank.database.DBHelper;
import com.TalviMex.android.Bank.handlers.CategoriesHandler;
import com.TalviMex.android.Bank.network.CallAddr;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;

/**
 * Helpers every screen shares: the service's domains and request token, the loading overlay,
 * dialogs, snackbars, toasts and the keyboard, the app's fonts, app and device facts, page-name
 * logging, date and time formats, files, crash reports to the service, and the local handling of
 * a finished test (its upload JSON and the removal of its local rows).
 */
public class CommonUtilities {

    /**
     * The request a reply belongs to; CallAddr hands it back with the body.
     */
    public enum SERVICE_TYPE {
        ADD_MAINCAT, BRIEF_ANALYSIS, CHANGEPASSWORD, COMMON_URL, CONTACT_US, EXAMALERTSNOTIFICATION,
        EXAM_LEVEL_ID, FACEBOOK_LOGIN, FORGOT_PASSWORD, FRIENDS_COMPARISON, GENERATE_NEW_TTAKEN,
        GEN_SIMILAR, GET_COMMENTS, GET_EXAM_ALERTS, GET_EXAM_ALERT_INFO, GET_FILE_DOWNLOADLINK,
        GET_SECTIONAL_ANALYSIS, GET_SUBCATS, GET_TIME_ANALYSIS, GK_UPDATES, GMAIL_LOGIN, LOAD_TEST,
        LOGIN_SERVICE, LOGOUT, MAIN_CAT_LIST, MOBILE_VERIFY_FCM, OPEN_TESTS, POST_FEEDBACK,
        SCORE_CARD_GMAT, SEARCH_TEST, SEND_VERIFICATION_CODE, SIGNUP_SERVICE, TEST_ATTEMPTED,
        TEST_HISTORY, TEST_LIST, TEST_TYPE, TWITTER_LOGIN, USERNAME_CHECK, VERIFY_CODE
    }

    /**
     * The kind of view setTypeface is given; each is a TextView.
     */
    public enum VIEW_TYPE {
        TEXTVIEW, BUTTON, EDITTEXT, RADIOBUTTON, CUSTOMTEXTVIEW
    }

    /**
     * The app's fonts, each a file in assets.
     */
    public enum TYPE_FACE {
        CALLIBRI("fonts/callibri.ttf"), ICON_FONT("fonts/icon_font.ttf"), OSWALD("fonts/oswald.ttf"),
        WEBLYSLEEK("fonts/weblysleek.ttf"), WEBLYSLEEK_BOLD("fonts/weblysleek_bold.ttf"),
        BEBAS("fonts/bebas.ttf"), EXAMPREP("fonts/examprep.ttf");

        final String asset;

        TYPE_FACE(String asset) {
            this.asset = asset;
        }
    }

    /**
     * Log levels of _Log.
     */
    public enum logs {
        e
    }

    /**
     * The dialog showDialog showed last; a button's listener dismisses it through this field.
     */
    public static Dialog dialog;

    private static ProgressDialog loading;
    private static Context appContext;
    private static final Map<TYPE_FACE, Typeface> typefaces = new EnumMap<>(TYPE_FACE.class);
    private static final String CRASH_REPORT = UrlConstants.BASE_URL + UrlConstants.ERROR_REPORT;

    public static void _Log(logs level, String tag, String message) {
        switch (level) {
            case e:
                Log.e(tag, String.valueOf(message));
                break;
        }
    }

    /**
     * Logs the name of the page being opened.
     */
    public static void getClassName(Activity activity) {
        appContext = activity.getApplicationContext();
        Log.i("Page", activity.getClass().getSimpleName());
    }

    /**
     * Logs the name of the fragment page being opened.
     */
    public static void getClassNameFragment(Fragment fragment) {
        if (fragment.getContext() != null) {
            appContext = fragment.getContext().getApplicationContext();
        }
        Log.i("Page", fragment.getClass().getSimpleName());
    }

    /**
     * The application context of the page opened last (getClassName and the like); null before any.
     */
    public static Context getAppContext() {
        return appContext;
    }

    // ---- the service ----

    public static String getDomainOneUrl(Context context) {
        return SharedPrefManager.getPrefVal(context, "domain1");
    }

    public static String getDomainTwoUrl(Context context) {
        return SharedPrefManager.getPrefVal(context, "domain2");
    }

    public static String getDomainFourUrl(Context context) {
        return SharedPrefManager.getPrefVal(context, "domain4");
    }

    /**
     * The token to send with a request: the one the service sent last (token), or "" before any.
     */
    public static String getToken(Context context, String token) {
        return token == null ? "" : token;
    }

    /**
     * True when the reply carried a token header that is not empty.
     */
    public static boolean isValidEnc(Context context, String token) {
        return token != null && !token.isEmpty();
    }

    /**
     * The service's "message" of a failed reply, or a general message when it has none.
     */
    public static String checkErrorMessage(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            if (obj.has("message")) {
                return obj.getString("message");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Constants.SOMETHING_WRONG;
    }

    /**
     * Reports a reply the app could not read, with the request that got it, to the service's
     * crash_report.
     */
    public static void sendErrorReport(Context context, SERVICE_TYPE type, FormBody.Builder params, String response, Exception error) {
        postReport(context, type, String.valueOf(type), formText(params), response, error);
    }

    /**
     * Reports a failed test upload (body is the upload's form as text) to the service's
     * crash_report.
     */
    public static void sendErrorReportUploading(Context context, String body, String result, Exception error) {
        postReport(context, null, UrlConstants.SUBMIT_TEST_JSON, body, result, error);
    }

    private static String formText(FormBody.Builder params) {
        if (params == null) {
            return "";
        }
        FormBody form = params.build();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < form.size(); i++) {
            text.append(i == 0 ? "" : "&").append(form.name(i)).append('=').append(form.value(i));
        }
        return text.toString();
    }

    /**
     * Posts the report through CallAddr (started on the main thread); nothing is sent while the
     * service's domain is not known yet.
     */
    private static void postReport(Context context, final SERVICE_TYPE type, String service, String params, String response, Exception error) {
        final Context app = context.getApplicationContext();
        final String url = getDomainTwoUrl(app);
        if (url.isEmpty()) {
            return;
        }
        final FormBody.Builder report = new FormBody.Builder();
        report.add("service", service);
        report.add("page", context.getClass().getSimpleName());
        report.add("params", params == null ? "" : params);
        report.add("response", response == null ? "" : response);
        report.add("error", Log.getStackTraceString(error));
        report.add("user_id", SharedPrefManager.getPrefVal(app, "user_id"));
        report.add("device", Build.MANUFACTURER + " " + Build.MODEL);
        report.add("os_version", "" + Build.VERSION.SDK_INT);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new CallAddr(app, url + CRASH_REPORT, report, type, null).execute();
            }
        });
    }

    // ---- loading, dialogs, messages ----

    public static void showLoading(Context context, String message, boolean cancelable) {
        showLoading(context, message, null, cancelable);
    }

    /**
     * Shows the loading overlay with message in place of any shown before. When cancelable, Back
     * cancels it, and with it the request (if one is given).
     */
    public static void showLoading(Context context, String message, final CallAddr request, boolean cancelable) {
        hideLoading();
        loading = new ProgressDialog(context);
        loading.setMessage(message);
        loading.setCancelable(cancelable);
        loading.setCanceledOnTouchOutside(false);
        loading.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (request != null) {
                    request.cancel(true);
                }
            }
        });
        loading.show();
    }

    public static void hideLoading() {
        if (loading != null) {
            try {
                if (loading.isShowing()) {
                    loading.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // its window went with a screen already closed
                e.printStackTrace();
            }
            loading = null;
        }
    }

    /**
     * A message with an OK button that closes it. An empty title shows none.
     */
    public static void showDialog(Context context, String title, String message) {
        showDialog(context, title, message, null, 1, View.GONE);
    }

    /**
     * As showDialog(context, title, message), with a Cancel button when cancelVisibility is
     * View.VISIBLE.
     */
    public static void showDialog(Context context, String title, String message, int cancelVisibility) {
        showDialog(context, title, message, null, 1, cancelVisibility);
    }

    /**
     * A message whose OK button runs okListener (which closes CommonUtilities.dialog itself). Back
     * closes it only when cancelable is 1.
     */
    public static void showDialog(Context context, String title, String message, View.OnClickListener okListener, int cancelable) {
        showDialog(context, title, message, okListener, cancelable, View.GONE);
    }

    public static void showDialog(Context context, String title, String message, int cancelable, int cancelVisibility) {
        showDialog(context, title, message, null, cancelable, cancelVisibility);
    }

    /**
     * Shows a message dialog and keeps it in CommonUtilities.dialog. OK runs okListener, or closes
     * the dialog when there is none; a Cancel button that closes it is shown when cancelVisibility
     * is View.VISIBLE; Back closes it only when cancelable is 1.
     */
    public static void showDialog(Context context, String title, String message, View.OnClickListener okListener,
                                  int cancelable, int cancelVisibility) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        if (cancelVisibility == View.VISIBLE) {
            builder.setNegativeButton("Cancel", null);
        }
        builder.setCancelable(cancelable == 1);
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(false);
        dialog = alert;
        alert.show();
        if (okListener != null) {
            alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(okListener);
        }
    }

    public static void showSnack(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    public static void showSnackLong(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * A snackbar whose message has an alert icon before it.
     */
    public static void showSnackIcon(View view, String message) {
        Snackbar snack = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        TextView text = snack.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        text.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
        text.setCompoundDrawablePadding(16);
        snack.show();
    }

    public static void noNetwork(View view) {
        showSnack(view, Constants.NO_NETWORK);
    }

    /**
     * Says there is no network until the user taps Retry, which runs retry.
     */
    public static void noNetworkRetry(View view, Activity activity, View.OnClickListener retry) {
        Snackbar.make(view, Constants.NO_NETWORK, Snackbar.LENGTH_INDEFINITE).setAction(Constants.RETRY, retry).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows view (laid out to its full height) by growing it from nothing.
     */
    public static void expand(final View view) {
        View parent = (View) view.getParent();
        int widthSpec = parent != null && parent.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int target = view.getMeasuredHeight();
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation grow = new Animation() {
            @Override
            protected void applyTransformation(float t, Transformation transformation) {
                view.getLayoutParams().height = t == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT : Math.max(1, (int) (target * t));
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        grow.setDuration(300);
        view.startAnimation(grow);
    }

    /**
     * Hides view by shrinking it to nothing.
     */
    public static void collapse(final View view) {
        final int initial = view.getMeasuredHeight();
        Animation shrink = new Animation() {
            @Override
            protected void applyTransformation(float t, Transformation transformation) {
                if (t == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initial - (int) (initial * t);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        shrink.setDuration(300);
        view.startAnimation(shrink);
    }

    // ---- fonts ----

    /**
     * Sets the font on view (any of VIEW_TYPE, all TextViews) with style (Typeface.NORMAL, BOLD ...).
     */
    public static void setTypeface(Context context, View view, VIEW_TYPE viewType, TYPE_FACE face, int style) {
        ((TextView) view).setTypeface(getTypeface(context, face), style);
    }

    /**
     * The font from its asset file, loaded once; Typeface.DEFAULT when the file is missing.
     */
    public static synchronized Typeface getTypeface(Context context, TYPE_FACE face) {
        Typeface typeface = typefaces.get(face);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), face.asset);
            } catch (RuntimeException e) {
                _Log(logs.e, "Typeface", face.asset + " not found");
                typeface = Typeface.DEFAULT;
            }
            typefaces.put(face, typeface);
        }
        return typeface;
    }

    // ---- app and device ----

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The app's version code.
     */
    public static int getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The device's Android id ("" when it has none).
     */
    public static String deviceID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static int currentSDK() {
        return Build.VERSION.SDK_INT;
    }

    // ---- dates and times ----

    /**
     * A duration in seconds as shown to the user: "90" gives "1 min 30 sec", "3600" "60 min".
     */
    public static String convertTime(String seconds) {
        try {
            long sec = Long.parseLong(seconds.trim());
            return (sec / 60) + " min" + (sec % 60 != 0 ? " " + (sec % 60) + " sec" : "");
        } catch (NumberFormatException e) {
            return seconds;
        }
    }

    /**
     * A duration in milliseconds as hh:mm:ss.
     */
    public static String timeCalculate(long millis) {
        long sec = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, (sec / 60) % 60, sec % 60);
    }

    /**
     * The start of a day given as yyyy-MM-dd (single-digit month and day allowed), in
     * milliseconds; 0 when the text is no date.
     */
    public static long convertDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Now, in milliseconds.
     */
    public static long getCurrDate() {
        return System.currentTimeMillis();
    }

    /**
     * Today as yyyy-MM-dd.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * The date part of "yyyy-MM-dd HH:mm:ss" as "dd MMM yyyy"; the text itself when it starts with
     * no such date.
     */
    public static String dateFormatter(String dateTime) {
        Date date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(dateTime, new ParsePosition(0));
        return date == null ? dateTime : new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date);
    }

    /**
     * The parts of a dash-separated date in reverse order: "2015-03-07" gives "07-03-2015" and back.
     */
    public static String simpleDateFormatterNewReverse(String date) {
        if (date == null) {
            return "";
        }
        String[] parts = date.trim().split("-");
        StringBuilder reversed = new StringBuilder();
        for (int i = parts.length - 1; i >= 0; i--) {
            reversed.append(parts[i]).append(i > 0 ? "-" : "");
        }
        return reversed.toString();
    }

    public static String caseSmall(String text) {
        return text.toLowerCase(Locale.ROOT);
    }

    // ---- files ----

    /**
     * The app's external files folder (its internal one when there is no external storage),
     * ending with "/".
     */
    public static String externalPath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath() + "/";
    }

    /**
     * Creates the folder path (with its parents) when it does not exist.
     */
    public static void dirChecker(String path) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    /**
     * The text of an assets file (UTF-8); "" when it cannot be read.
     */
    public static String readFromAssets(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                return new String(readAll(in), "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Copies the local database to externalPath, where it can be pulled off the device.
     */
    public static void exportDB(Context context) {
        File db = context.getDatabasePath(Constants.DATABASE_NAME);
        try {
            InputStream in = new FileInputStream(db);
            OutputStream out = new FileOutputStream(externalPath(context) + db.getName());
            try {
                out.write(readAll(in));
            } finally {
                in.close();
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the PDF file at path in an app that shows PDFs (through the app's FileProvider).
     */
    public static void openPdfIntent(Context context, String path) {
        try {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/pdf");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast(context, "No app found to open PDF files");
        }
    }

    // ---- local data ----

    public static DBHelper getDBObject(Context context) {
        appContext = context.getApplicationContext();
        return DBHelper.getInstance(context);
    }

    /**
     * The exam categories the user has chosen (prefs cat1_id/cat1_name, cat2_id/cat2_name, as
     * SelectMainCat stores them); null before any page has been opened.
     */
    public static List<CategoriesHandler> getUserSelectedCategories() {
        if (appContext == null) {
            return null;
        }
        List<CategoriesHandler> chosen = new ArrayList<>();
        for (int n = 1; n <= 2; n++) {
            String id = SharedPrefManager.getPrefVal(appContext, "cat" + n + "_id");
            if (!id.isEmpty()) {
                chosen.add(new CategoriesHandler(id, SharedPrefManager.getPrefVal(appContext, "cat" + n + "_name")));
            }
        }
        return chosen;
    }

    private static final String[] TEST_INFO_TEXT = {"test_name", "stamptime", "language", "rating", "comment"};
    private static final String[] TEST_INFO_INT = {"totalsections", "totalquestions", "totalscore", "attempted", "correct"};

    /**
     * The signed-in user's finished attempt of testId as SubmitTestJson takes it:
     * <pre>
     * {"ttakenId", "test_id", "user_id", "test_name", "stamptime", "language", "rating", "comment",
     *  "totalsections", "totalquestions", "totalscore", "attempted", "correct" (ints), "score" (number),
     *  "is_challenge" (int), "challenge_id", "challenge_ttaken_id",
     *  "questions": [{"question_id", "section_no" (int), "ques_type", "answer_given" ("u" = not
     *                 answered), "correct" (the answer), "result" (int: 1 right, 2 wrong, 0 not
     *                 answered), "time" (int seconds)}, ...]}
     * </pre>
     * from test_info, test_details (in answer order) and, when test_info has no attempt id,
     * ttaken_table. Text columns with no value are left out. A plain attempt passes 0, "", "" for
     * the challenge fields.
     */
    public static String genUploadDataJson(Context context, String testId, int isChallenge, String challengeId, String challengeTtakenId) {
        DBHelper db = getDBObject(context);
        String userId = SharedPrefManager.getPrefVal(context, "user_id");
        String[] args = {testId, userId};
        String where = "test_id = ? AND user_id = ?";
        JSONObject upload = new JSONObject();
        try {
            upload.put("test_id", testId);
            upload.put("user_id", userId);
            String ttakenId = null;
            Cursor info = db.getTableRecords("test_info", null, where, args, "id DESC");
            try {
                if (info.moveToFirst()) {
                    ttakenId = info.getString(info.getColumnIndex("ttakenId"));
                    for (String column : TEST_INFO_TEXT) {
                        upload.put(column, info.getString(info.getColumnIndex(column)));
                    }
                    for (String column : TEST_INFO_INT) {
                        upload.put(column, info.getInt(info.getColumnIndex(column)));
                    }
                    upload.put("score", info.getDouble(info.getColumnIndex("score")));
                }
            } finally {
                info.close();
            }
            if (ttakenId == null || ttakenId.isEmpty() || ttakenId.equals("0")) {
                Cursor ttaken = db.getTableRecords("ttaken_table", new String[]{"ttakenId"}, where, args, "id DESC");
                try {
                    ttakenId = ttaken.moveToFirst() ? ttaken.getString(0) : ttakenId;
                } finally {
                    ttaken.close();
                }
            }
            upload.put("ttakenId", ttakenId);
            upload.put("is_challenge", isChallenge);
            upload.put("challenge_id", challengeId);
            upload.put("challenge_ttaken_id", challengeTtakenId);

            JSONArray questions = new JSONArray();
            Cursor details = db.getTableRecords("test_details",
                    new String[]{"question_id", "section_no", "ques_type", "answer_given", "correct", "result", "time"},
                    where, args, "id");
            try {
                while (details.moveToNext()) {
                    JSONObject question = new JSONObject();
                    question.put("question_id", details.getString(0));
                    question.put("section_no", details.getInt(1));
                    question.put("ques_type", details.getString(2));
                    question.put("answer_given", details.getString(3));
                    question.put("correct", details.getString(4));
                    question.put("result", details.getInt(5));
                    question.put("time", details.getInt(6));
                    questions.put(question);
                }
            } finally {
                details.close();
            }
            upload.put("questions", questions);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return upload.toString();
    }

    /**
     * Removes the user's local rows of testId: its resume state, cached test JSON and attempt id,
     * and, when withResult, the finished attempt itself (test_info, test_details). After an upload
     * the attempt is kept (false), as the test lists read it to open its analysis.
     */
    public static void deleteTestAllTables(Context context, String testId, String userId, boolean withResult) {
        DBHelper db = getDBObject(context);
        String[] args = {testId, userId};
        String[] tables = withResult
                ? new String[]{"resume_test", "resume_question", "test_json", "ttaken_table", "test_info", "test_details"}
                : new String[]{"resume_test", "resume_question", "test_json", "ttaken_table"};
        for (String table : tables) {
            db.deleteRecords(table, "test_id = ? AND user_id = ?", args);
        }
    }
}
