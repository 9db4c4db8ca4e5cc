/*
 * Wraps one object storage client for asynchronous uploads and downloads. createClient builds the
 * client that callers then pass to upload or downLoad. Each of those checks its input, starts the
 * SDK's async request and reports through a callback posted to the shared main-thread handler, as
 * are progress updates. The bucket name is read from resources through BaseApplication.newIns on
 * every request, and downLoad first turns an object name or URL into an object key.
 */
package com.company.schoolsv.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ProgressBar;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.company.schoolsv.R;
import com.company.schoolsv.base.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Uploads to and downloads from the object storage bucket set in res/values/oss.xml.
 * Callbacks and progress updates run on the main thread.
 */
public class OSSUtils {
    /**
     * Shared by every callback and progress update, so they run on the main thread in the order
     * they were posted, whatever SDK thread produced them.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * Base of both result callbacks, which lets postError serve uploads and downloads alike; the
     * callback passed in must not be null, since each path ends in error() or result().
     */
    public interface ErrorCallBack {
        void error();
    }

    public interface ResultCallBack extends ErrorCallBack {
        /** url: the public URL of the stored object; path: its object name. */
        void result(String url, String path);
    }

    public interface ResultFileCallBack extends ErrorCallBack {
        /** file: the downloaded object; path: its object name. */
        void result(File file, String path);
    }

    /** The client for the endpoint and keys of res/values/oss.xml. */
    public static OSS createClient(Context context) {
        // 15 s to connect and 15 s per socket read, with at most two retries of a failed request.
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000);
        conf.setSocketTimeout(15 * 1000);
        conf.setMaxErrorRetry(2);
        // Passing the application context means the client does not hold on to the caller's
        // activity.
        return new OSSClient(context.getApplicationContext(), context.getString(R.string.oss_endpoint),
                new OSSPlainTextAKSKCredentialProvider(context.getString(R.string.oss_access_key_id),
                        context.getString(R.string.oss_access_key_secret)), conf);
    }

    /** Stores the file at localPath as objectKey; progressBar (may be null) shows the percentage. */
    public static void upload(final OSS oss, final String objectKey, String localPath, final ProgressBar progressBar,
                              final ResultCallBack callBack) {
        // Bad input is posted instead of called here, so the callback arrives on the main thread
        // and only after upload has returned.
        if (oss == null || TextUtils.isEmpty(localPath) || !new File(localPath).isFile()) {
            postError(callBack);
            return;
        }
        PutObjectRequest request = new PutObjectRequest(bucket(), objectKey, localPath);
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest r, long current, long total) {
                showProgress(progressBar, current, total);
            }
        });
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest r, PutObjectResult result) {
                // presignPublicObjectURL builds the object's public URL from the endpoint, bucket
                // and key; it is computed on the SDK thread before the post.
                final String url = oss.presignPublicObjectURL(bucket(), objectKey);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.result(url, objectKey);
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest r, ClientException clientException, ServiceException serviceException) {
                // Each exception present is logged, then the error is posted to the main thread.
                printFailure(clientException, serviceException);
                postError(callBack);
            }
        });
    }

    /**
     * Fetches an object, named by its object name or by its URL, into the app's external Download
     * folder (cache folder without external storage); progressBar (may be null) shows the percentage.
     */
    public static void downLoad(Context context, OSS oss, String objectUrl, final ProgressBar progressBar,
                                final ResultFileCallBack callBack) {
        // An empty or null objectUrl, or a URL without a path, yields "" here and is posted as an
        // error.
        final String objectKey = objectKey(objectUrl);
        if (oss == null || TextUtils.isEmpty(objectKey)) {
            postError(callBack);
            return;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        // The local name is the key's last segment, e.g. img/2024/a.jpg is saved as a.jpg; an
        // existing file of that name is overwritten.
        final File file = new File(dir, objectKey.substring(objectKey.lastIndexOf('/') + 1));
        GetObjectRequest request = new GetObjectRequest(bucket(), objectKey);
        request.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
            @Override
            public void onProgress(GetObjectRequest r, long current, long total) {
                showProgress(progressBar, current, total);
            }
        });
        oss.asyncGetObject(request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest r, GetObjectResult result) {
                // The copy runs on the SDK callback thread, off the main thread; written becomes
                // true only once the whole stream is in the file.
                boolean written = false;
                try (InputStream in = result.getObjectContent(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    written = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    // A partly written file is removed, so no truncated download is left in the
                    // folder.
                    file.delete();
                }
                final boolean ok = written;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callBack.result(file, objectKey);
                        } else {
                            callBack.error();
                        }
                    }
                });
            }

            @Override
            public void onFailure(GetObjectRequest r, ClientException clientException, ServiceException serviceException) {
                printFailure(clientException, serviceException);
                postError(callBack);
            }
        });
    }

    /**
     * Needs BaseApplication.newIns to be set; it is read again on every call, including twice in
     * objectKey.
     */
    private static String bucket() {
        return BaseApplication.newIns.getString(R.string.oss_bucket);
    }

    /**
     * "a/b.apk", "/a/b.apk" or a URL of the object -> "a/b.apk". The client addresses this endpoint
     * path-style (http://host:port/{bucket}/{key}), so a URL path drops its bucket part.
     */
    private static String objectKey(String objectUrl) {
        if (TextUtils.isEmpty(objectUrl)) {
            return "";
        }
        boolean isUrl = objectUrl.startsWith("http://") || objectUrl.startsWith("https://");
        String key = isUrl ? Uri.parse(objectUrl).getPath() : objectUrl;
        if (key == null) {
            return "";
        }
        // Removes every leading slash, so //a/b.apk becomes a/b.apk.
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        // Only URLs lose the bucket prefix; a plain key that begins with the bucket name keeps it.
        if (isUrl && key.startsWith(bucket() + "/")) {
            key = key.substring(bucket().length() + 1);
        }
        return key;
    }

    private static void showProgress(final ProgressBar progressBar, long current, long total) {
        // A null bar is allowed, and a total of 0 or less is skipped, which keeps the division
        // below from dividing by zero.
        if (progressBar == null || total <= 0) {
            return;
        }
        // Worked in long so current * 100 cannot overflow an int; e.g. 512 of 2048 bytes gives 25.
        final int percent = (int) (current * 100 / total);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // The max is reset on each update so the percentage fits whatever max the bar was
                // given.
                progressBar.setMax(100);
                progressBar.setProgress(percent);
            }
        });
    }

    private static void postError(final ErrorCallBack callBack) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callBack.error();
            }
        });
    }

    /**
     * Either argument may be null; each one present is logged.
     */
    private static void printFailure(ClientException clientException, ServiceException serviceException) {
        if (clientException != null) {
            clientException.printStackTrace();
        }
        if (serviceException != null) {
            serviceException.printStackTrace();
        }
    }
}
