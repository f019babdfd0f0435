/*
 * Resolves a voice URL to a local .aac file path, serving it from a FileOnlyCache when present and
 * otherwise downloading it. The single instance is created when the class loads, so
 * BaseApplication must already supply a context by then, and its constructor creates the cache
 * directories. A download runs on the TYPE_DOWNLOAD pool and writes into a temporary directory. On
 * success the file is moved into the cache before the listener is told the final path.
 */
package com.zaldeto.baselib.cache;

import android.text.TextUtils;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.thread.ThreadPoolManager;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.Md5Utils;
import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.zaldeto.baselib.utils.network.http.HttpUtil;
import com.zaldeto.baselib.utils.network.http.callback.DownloadCallback;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;

import java.io.File;

/**
 * 语音文件加载器
 */
public class VoiceLoader {
    private static final String TAG = "VoiceLoader";
    private static final String VOICE_DIR = "/voices/files/";
    private static VoiceLoader instance;
    /**
     * Holds up to 100 files under VOICE_DIR with the ".aac" suffix; the oldest entry is evicted on
     * save once that count is exceeded.
     */
    private FileOnlyCache fileCache;

    public static VoiceLoader getInstance() {
        return instance;
    }

    static {
        instance = new VoiceLoader();
    }

    private VoiceLoader() {
        fileCache = new FileOnlyCache(VOICE_DIR, 100, ".aac");

        // mkdir creates one level only, so the parent "/voices" is made before "/voices/files/".
        File voicesDir = new File(SdCardFileUtils.getAppDirPath(BaseApplication.getContext()) + "/voices");
        if (!voicesDir.exists() || voicesDir.isFile()) {
            voicesDir.mkdir();
        }

        File voiceFilesDir = new File(SdCardFileUtils.getAppDirPath(BaseApplication.getContext()) + "/voices"
                + "/files/");
        if (!voiceFilesDir.exists() || voiceFilesDir.isFile()) {
            voiceFilesDir.mkdir();
        }
    }

    /**
     * 加载语音文件
     *
     * @param url
     * @param listener
     */
    public void loadVoice(String url, VoiceLoadListener listener) {
        // A cache hit calls the listener on the calling thread and returns without any network
        // work.
        String path = fileCache.getCachedFile(url);
        DebugLog.error(TAG, "getFile1:" + path);
        if(!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file != null && file.exists() && file.isFile()) {
                if (listener != null) {
                    listener.onVoiceLoaded(url, file.getAbsolutePath());
                }
                return;
            }
        }

        // The temporary name uses the same MD5 hex and ".aac" suffix as the cached name, so the
        // file keeps its name when it is moved into the cache.
        String tmpDir = SdCardFileUtils.getAppDirPath(BaseApplication.getContext()) + File.separator +
                "voiceTmp";
        DownloadCallback downloadCallback = new DownloadCallback(tmpDir, Md5Utils.md5Hex(url)
                + ".aac") {
            @Override
            public void onSuccessResponse(Object s) {
                // The callback receives the downloaded File; saveFile renames it into the cache
                // directory and may evict the oldest cached file.
                File file = fileCache.saveFile(url, ((File) s).getAbsolutePath());
                DebugLog.error(TAG, "getFile2:" + file.getAbsolutePath());
                if (listener != null) {
                    listener.onVoiceLoaded(url, file.getAbsolutePath());
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                // A failed download is logged and reported to the listener.
                DebugLog.error(TAG, "onFailedResponse:" + result.getReason());
                if (listener != null) {
                    listener.onVoiceLoadFailed(url, result.getReason());
                }
            }

            @Override
            public void onProgress(long progress, long fileSize) {
            }
        };
        // If the download pool was never attached to a context, ThreadPoolManager.execute catches
        // and prints the error, so the download never starts and neither listener method is
        // called.
        ThreadPoolManager.getInstance(ThreadPoolManager.TYPE_DOWNLOAD).execute(new Runnable() {
            @Override
            public void run() {
                HttpUtil.download(url, downloadCallback);
            }
        });
    }


    /**
     * Receives the URL given to loadVoice together with either the local absolute path or the
     * failure reason.
     */
    public interface VoiceLoadListener {
        void onVoiceLoaded(String url, String path);

        void onVoiceLoadFailed(String url, String reason);
    }


}
