/*
 * An AsyncTask that downloads a URL into a per-user folder on external storage while a
 * non-cancelable progress dialog is shown. The task is run with two strings, the URL and the file
 * name. doInBackground copies the stream in 4096-byte chunks and sets error on any failure.
 * onPostExecute then reads that flag on the UI thread and either shows a toast or passes the
 * finished file to CommonUtilities.openPdfIntent.
 */
package com.TalviMex.android.Bank.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;

public class DownloadFileService extends AsyncTask<String, Integer, String> {
    String path;
    ProgressDialog pd;
    /**
     * These are static and so shared by all instances; a second task that starts before the first
     * finishes changes which file the first opens.
     */
    public static String fileName,url;
    boolean mExternalStorageAvailable = false;
    boolean mExternalStorageWriteable = false;
    boolean error = false;
    double total;
    double fileLength;
    String size_str, ttaken;
    /**
     * Static, so each new instance replaces the context that onPostExecute of any running task
     * will use.
     */
    static Context mContext;


    public DownloadFileService(Context context) {

        this.mContext = context;
        pd = new ProgressDialog(context);
        // The path ends in a slash, so fileName can be appended directly; dirChecker is called on
        // it before any download.
        path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/" + context.getPackageName() + "/files/" + SharedPrefManager.getPrefVal(context, Constants.USER_ID) + "/";
        CommonUtilities.dirChecker(path);


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pd.setCancelable(false);
        pd.setMessage("Downloading....");
        pd.show();
    }

    @Override
    protected String doInBackground(String... strings) {
        // strings[0] is the URL and strings[1] the file name; a shorter array throws an exception.
        url = strings[0];
        downloadfiles(strings);
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        pd.dismiss();
        // A failed download has no whole file to open.
        if (error) {
            CommonUtilities.showToast(mContext, "Something went wrong. Please try later");
        } else {
            CommonUtilities.openPdfIntent(mContext, path + fileName);
        }
    }

    protected void downloadfiles(String[] strings) {
        InputStream in;
        OutputStream out;
        try {
            // Read-only or absent storage counts as failure before any network access.
            if (!externalStorageCheck()) {
                error = true;
                return;
            }

            URL fileUrl = new URL(strings[0]);

            URLConnection connection = fileUrl.openConnection();
            connection.setRequestProperty("Accept-Encoding", "identity");


            // fileLength is a double, so the percentage below uses floating division: 2048 of 8192
            // bytes gives 25.
            fileLength = connection.getContentLength();
            size_str = formatter(fileLength);
            in = new BufferedInputStream(fileUrl.openStream());
            fileName = strings[1];
            out = new FileOutputStream(path + fileName);
            byte buffer[] = new byte[4096];
            int len;
            total = 0;
            while (true) {
                try {
                    // A failure mid-copy sets error and returns at once, leaving the partly
                    // written file on disk.
                    if ((len = in.read(buffer)) == -1) break;
                    total += len;
                    publishProgress((int) (total * 100 / fileLength));
                    out.write(buffer, 0, len);
                } catch (Exception e) {
                    e.printStackTrace();
                    error = true;
                    return;
                }

            }
            out.flush();
            out.close();
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            error = true;
        }

    }


    /**
     * Values above 1048576 bytes are shown in MB, others in KB, with at most two decimals: 1536000
     * gives 1.46 MB, and exactly 1048576 gives 1024 KB.
     */
    protected String formatter(double value) {
        DecimalFormat format = new DecimalFormat("###.##");

        if (value > (1024 * 1024)) {
            return format.format(value / (1024 * 1024)) + " MB";
        } else {
            return format.format(value / 1024) + " KB";
        }

    }

    /**
     * Returns true only for MEDIA_MOUNTED; the two member flags are set as a side effect.
     */
    protected boolean externalStorageCheck() {

        boolean result = false;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            result = mExternalStorageAvailable = mExternalStorageWriteable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            mExternalStorageAvailable = true;
            mExternalStorageWriteable = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            //  to know is we can neither read nor write
            mExternalStorageAvailable = mExternalStorageWriteable = false;
        }

        return result;

    }

}
