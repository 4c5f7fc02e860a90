/*
 * Downloads one file over HTTP with OkHttp on a background thread and reports progress and
 * failures through two listener interfaces. A caller sets the listeners, then calls download. The
 * thread waits for connectivity, adds query parameters, compares free space with the body size,
 * then copies the body into destFile in reads of up to 8192 bytes. Fields such as url, destFile,
 * downloaded, strLastModified and fileLength outlive each attempt, and that is what lets
 * retryDownload resume on the same instance.
 */
package com.TalviMex.android.Bank.utils;

import static com.TalviMex.android.Bank.utils.CommonUtilities.logs.e;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.TalviMex.android.Bank.network.NetworkStatus;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Downloads a URL into a file on its own thread. It resumes with a Range request when an earlier
 * attempt in this instance recorded Last-Modified, reports percent progress, and restarts itself
 * a few seconds after a network failure (IOException other than the low-space stop).
 */
public class DownloadFileFromInternet {
    Object tag;
    /**
     * Total size taken from the first full response; a resumed attempt keeps it, so progress stays
     * relative to the whole file.
     */
    long fileLength;
    Context context;
    File destFile;
    String url;
    private Request.Builder builder;
    private Call call;
    private BufferedSink sink;
    private Buffer sinkBuffer;
    /**
     * Stays empty until a full response supplies Last-Modified; a resume is attempted only while
     * it is non-empty.
     */
    private String strLastModified = "";
    ProgressListener pubListener;
    ErrorOccurredListener errorOccurredListener;

    /**
     * Bytes already on disk when an attempt starts; it is set only by the resume check and is
     * never reset to 0.
     */
    long downloaded = 0;
    BufferedSource source;
    /**
     * Never cleared, so after stopDownload every later attempt on this instance ends at its first
     * read.
     */
    private boolean stop = false;
    /**
     * Once true, it blocks every later automatic retry on this instance.
     */
    private boolean notEnoughSpace = false;

    /**
     * The context must be an Activity, because the low-space path casts it to call runOnUiThread
     * and finish.
     */
    public DownloadFileFromInternet(Context context) {
        this.context = context;
        CommonUtilities._Log(e, "Const", "Yo This one");
    }

    public void download(final String url, final File destFile) {

        CommonUtilities._Log(e, "Const", "Starting of download function");

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!NetworkStatus.getInstance(context).isConnectedToInternet()) SystemClock.sleep(1000);
                    // The request carries these values; url itself is kept bare for a retry.
                    String requestUrl = url
                            + "&platform=android&app=" + Constants.APP_NAME
                            + "&version=" + CommonUtilities.getAppVersion(context)
                            + "&device_id=" + CommonUtilities.deviceID(context)
                            + "&user_idd=" + SharedPrefManager.getPrefVal(context, Constants.USER_ID)
                            + "&beta_idd=" + SharedPrefManager.getPrefVal(context, Constants.USER_ID);
                    // Stored so that retryDownload can repeat the same call.
                    DownloadFileFromInternet.this.url = url;
                    DownloadFileFromInternet.this.destFile = destFile;
                    builder = new Request.Builder();
                    builder.url(requestUrl);
                    CommonUtilities._Log(e,"url",url);
                    if (destFile.exists() && !strLastModified.isEmpty()) {

                        downloaded = destFile.length();
                        CommonUtilities._Log(e, "File", "file located");
                    }
                    if (downloaded > 0) {
                        builder.addHeader("Range", "bytes=" + downloaded + "-");
                        // With If-Range, a server whose copy changed answers 200 with the whole
                        // body; the sink chosen below then overwrites the file instead of
                        // appending.
                        builder.addHeader("If-Range", strLastModified);

                    }

                    Request request = builder.build();
                    OkHttpClient client = new OkHttpClient();
                    call = client.newCall(request);

                    Response downloadResponse = call.execute();
                    // An error status (e.g. 404) carries no file, and asking again gets the same.
                    if (!downloadResponse.isSuccessful()) {
                        throw new IllegalStateException("HTTP " + downloadResponse.code());
                    }

                    ResponseBody body = downloadResponse.body();

                    CommonUtilities._Log(e, "spaces", "avail= " + getSpace() + " file size= " + body.contentLength());
                    // Both sides are in MiB and twice the body size is required; for a 300 MiB
                    // body, 500 MiB free triggers the stop. An unknown length (-1) gives -2 /
                    // 1048576 = 0, so it stops only when under 1 MiB is free.
                    if (getSpace() <= body.contentLength() * 2 / (1024 * 1024)) {
                        notEnoughSpace = true;
                        CommonUtilities._Log(e, "i am ", "here ditto");
                        ((Activity)context). runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtilities.showDialog(context,
                                        "", Constants.MEMORY,new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                CommonUtilities.dialog.dismiss();
                                                ((Activity)context).finish();
                                            }
                                        }, 0);
                            }
                        });

                        if (errorOccurredListener != null) {
                            CommonUtilities._Log(e,"stopped "," 1");
                            errorOccurredListener.downloadStopped(1);
                        }
                        // This exception type skips the generic error callback, since code 1 was
                        // already reported. notEnoughSpace then prevents a retry.
                        throw new InterruptedIOException();

                    }

                    Headers responseHeaders = downloadResponse.headers();
                    for (int i = 0; i < responseHeaders.size(); i++) {
                        System.out.println(responseHeaders.name(i) + ": " + responseHeaders.value(i));
                    }

                    if (downloaded <= 0) {

                        // A missing header becomes "", which leaves resuming off for later
                        // attempts.
                        strLastModified = Objects.toString(downloadResponse.headers().get("Last-Modified"), "");
                        fileLength = body.contentLength();
                        CommonUtilities._Log(e, "new file", fileLength + "");

                    }
                    source = body.source();

                    // A resumed part (206) is added after the bytes already on disk.
                    sink = Okio.buffer(downloadResponse.code() == HttpURLConnection.HTTP_PARTIAL
                            ? Okio.appendingSink(DownloadFileFromInternet.this.destFile)
                            : Okio.sink(DownloadFileFromInternet.this.destFile));
                    sinkBuffer = sink.buffer();

                    long count = 0;
                    // Starting at the bytes on disk makes the percentage cover the whole file:
                    // with fileLength 1000, 400 on disk and 100 read, count 500 gives 50.
                    if (downloaded > 0) count = downloaded;
                    for (long read; (read = source.read(sinkBuffer, 8192)) != -1; ) {

                        if (stop) {
                            call.cancel();
                            break;
                        }



                        // Writes the chunk just read to the file at once, so memory holds about
                        // one read, not the whole body.
                        sink.emit();
                        count += read;
                        int progress = (int) ((count * 100) / fileLength);

                        if (pubListener != null)
                            pubListener.publishProgress(progress);

                    }

                    sink.flush();
                    sink.close();
                    source.close();


                } catch (Exception ex) {

                    CommonUtilities._Log(e, "Error", Log.getStackTraceString(ex));

                    // SocketTimeoutException is a subclass of InterruptedIOException, so a read
                    // timeout also skips this callback but is still retried below.
                    if (!(ex instanceof InterruptedIOException) && errorOccurredListener != null) {
                        CommonUtilities._Log(e,"stopped "," 0");
                        errorOccurredListener.downloadStopped(0);
                        if (pubListener!=null)pubListener.publishProgress(0);
                    }

                    // A network failure starts a new download thread after a pause; any other
                    // failure (a bad URL, an error status) would only repeat, so it stops here.
                    if (!notEnoughSpace && ex instanceof IOException) {
                        SystemClock.sleep(5000);
                        // Starts a fresh thread through download; this thread then ends.
                        retryDownload();
                    }


                }
            }
        }).start();

    }

    /**
     * Returns the free megabytes of external storage: block size times available blocks.
     * Pre-JELLY_BEAN_MR2 int values are widened before multiplying so the product cannot overflow.
     */
    private long getSpace() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long bytesAvailable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                ? stat.getBlockSizeLong() * stat.getAvailableBlocksLong() : (long) stat.getBlockSize() * stat.getAvailableBlocks();
        // For example, 262144 free blocks of 4096 bytes are 1073741824 bytes, which gives 1024.
        long megAvailable = bytesAvailable / (1024 * 1024);
        System.out.println("Megs :" + megAvailable);
        return megAvailable;

    }

    public void setErrorListener(ErrorOccurredListener errorOccurredListener) {

        this.errorOccurredListener = errorOccurredListener;

    }

    public void setPubListener(ProgressListener pubListener) {
        this.pubListener = pubListener;
    }

    /**
     * Before any download call, url and destFile are null, so the thread fails with a non-IO
     * exception, which is reported as code 0 and not retried.
     */
    public void retryDownload() {
        download(url, destFile);
    }

    /**
     * Only sets a flag, which is checked after each read; a blocked read or the connectivity wait
     * runs on until it returns.
     */
    public void stopDownload() {
        stop = true;
    }

    /**
     * Called on the download thread, not the UI thread, so an implementation that touches views
     * must post to the UI thread itself.
     */
    public interface ProgressListener {
        void publishProgress(int progress);
    }

    /**
     * Called on the download thread: code 1 means too little free space, and code 0 means any
     * other failure except InterruptedIOException.
     */
    public interface ErrorOccurredListener {
        void downloadStopped(int code);
    }


}
