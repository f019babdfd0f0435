/*
 * Uploads and downloads chat media over HTTP with OkHttp. Every transfer is queued on one
 * single-thread executor, so transfers run one at a time in submission order, and callbacks fire
 * on that worker thread rather than the caller's. Object urls come from the scheme and authority
 * of stsUrl, so setStsUrl must be called first; until then every transfer ends at once in
 * onFailure.
 */
package com.talsanor.im.oss;

import android.net.Uri;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.DebugLog;
import com.talsanor.im.mapping.IMMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stores chat images and voice clips on the app's media store and fetches them back. The store
 * lives on the app server that hands out the STS url (setStsUrl): a file is PUT to and read from
 * {scheme://host:port}/oss/{objectKey}.
 */
public class OssManager {

    private static final String TAG = "OssManager";

    private static final OssManager instance = new OssManager();

    /**
     * One shared client, so all calls reuse its connection pool.
     */
    private final OkHttpClient client = new OkHttpClient();
    /**
     * A single worker: a slow transfer delays every later one.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private String stsUrl;

    /**
     * Shared by uploads and downloads; onSuccess gets a null stream for an upload and the body
     * stream for a download, and onFailure fills either the client or the server text, the other
     * being null.
     */
    public interface UploadCallback {
        void onProgress(IMMessage message, int percent, long currentSize, long totalSize);

        void onSuccess(IMMessage message, String objectKey, InputStream inputStream);

        void onFailure(IMMessage message, String clientErrorInfo, String serverErrorInfo);
    }

    public static OssManager getInstance() {
        return instance;
    }

    public void setStsUrl(String stsUrl) {
        this.stsUrl = stsUrl;
    }

    /** The url a stored object is read from; null while no store is known. */
    public String getSignedUrl(String objectKey) {
        // A missing store or key gives null, which upload and download both report as a failure.
        if (TextUtils.isEmpty(stsUrl) || TextUtils.isEmpty(objectKey)) {
            return null;
        }
        Uri uri = Uri.parse(stsUrl);
        // Only the scheme and authority of the sts url are kept; its path and query are dropped,
        // and the key follows /oss/.
        return uri.getScheme() + "://" + uri.getEncodedAuthority() + "/oss/" + objectKey;
    }

    public void uploadImage(IMMessage message, String localPath, UploadCallback callback) {
        // A random UUID under image/ gives each upload its own key, so uploading the same file
        // twice yields two objects; the key and content type are jpeg whatever the file holds.
        upload(message, localPath, "image/" + UUID.randomUUID() + ".jpg", "image/jpeg", callback);
    }

    public void uploadVoice(IMMessage message, String localPath, UploadCallback callback) {
        upload(message, localPath, "voice/" + UUID.randomUUID() + ".amr", "audio/amr", callback);
    }

    private void upload(final IMMessage message, final String localPath, final String objectKey,
                        final String mime, final UploadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(localPath);
                String url = getSignedUrl(objectKey);
                // Checked on the worker, so a missing file or store reaches the caller through
                // onFailure, not as an exception.
                if (url == null || !file.exists()) {
                    callback.onFailure(message, "no store or no file: " + localPath, null);
                    return;
                }
                Request request = new Request.Builder().url(url)
                        .put(RequestBody.create(MediaType.parse(mime), file)).build();
                try (Response response = client.newCall(request).execute()) {
                    if (response.isSuccessful()) {
                        // Progress is reported once, at 100 percent, and only after the PUT has
                        // succeeded; there are no intermediate updates.
                        callback.onProgress(message, 100, file.length(), file.length());
                        callback.onSuccess(message, objectKey, null);
                    } else {
                        // A non-2xx reply puts the status code and message, such as 403 Forbidden,
                        // in the server text.
                        callback.onFailure(message, null, response.code() + " " + response.message());
                    }
                } catch (IOException e) {
                    DebugLog.error(TAG, "upload error: " + e.getMessage());
                    // Network failures put the exception message in the client text instead.
                    callback.onFailure(message, e.getMessage(), null);
                }
            }
        });
    }

    public void downloadMessageFile(final IMMessage message, final String objectKey, final UploadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String url = getSignedUrl(objectKey);
                if (url == null) {
                    callback.onFailure(message, "no store for " + objectKey, null);
                    return;
                }
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (response.isSuccessful() && response.body() != null) {
                        // try-with-resources closes the response right after onSuccess returns, so
                        // the callback must read the stream fully before returning.
                        callback.onSuccess(message, objectKey, response.body().byteStream());
                    } else {
                        // Also reached when the reply has no body.
                        callback.onFailure(message, null, response.code() + " " + response.message());
                    }
                } catch (IOException e) {
                    DebugLog.error(TAG, "download error: " + e.getMessage());
                    callback.onFailure(message, e.getMessage(), null);
                }
            }
        });
    }
}
