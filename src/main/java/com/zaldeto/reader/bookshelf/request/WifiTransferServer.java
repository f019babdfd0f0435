/*
 * Runs a small NanoHTTPD web server that lets a browser on the same network upload files to the
 * device. GET requests are answered from the app's assets: "/" gets index.html, and .js, .css and
 * .png paths are streamed from the wifitrans asset folder once a check rejects ".." segments. POST
 * requests to /upload are parsed by NanoHTTPD into a temporary file. That file is copied into the
 * external storage root under its last name segment, and the UploadListener hears the start and
 * then the completion or failure. Other HTTP methods are left to NanoHTTPD's default serve.
 */
package com.zaldeto.reader.bookshelf.request;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.DebugLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import fi.iki.elonen.NanoHTTPD;

public class WifiTransferServer extends NanoHTTPD {

    /**
     * Used to open assets, so it must remain usable for as long as the server answers requests.
     */
    private Context context;
    public static final String ASSETS_DIR = "wifitrans";
    public static final String MIME_PNG = "image/png";
    public static final String MIME_JS = "application/javascript";
    public static final String MIME_CSS = "text/css";
    public static final int PORT = 8092;

    public WifiTransferServer(Context context, int port, UploadListener listener) {
        super(port);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public Response serve(IHTTPSession session) {
        DebugLog.error("wifi", "HttpServer serve:" + session.getMethod() + " " + session.getUri() + " " + session.getQueryParameterString());
        Method method = session.getMethod();

        if (Method.GET.equals(method)) {
            return serveGet(session);
        } else if (Method.POST.equals(method)) {
            return servePost(session);
        }
        return super.serve(session);
    }

    private Response serveGet(IHTTPSession session) {
        String uri = session.getUri();
        // Empty URIs and any path with a ".." segment skip the asset branch and get the plain "OK"
        // reply below.
        if (!TextUtils.isEmpty(uri) && isInsideAssetsDir(uri)) {
            try {
                if (uri.endsWith(".js")) {
                    // The asset path is the folder name joined directly to the URI, which starts
                    // with "/": "/js/app.js" opens "wifitrans/js/app.js". The stream is sent
                    // chunked, so no length is needed in advance.
                    InputStream inputStream = context.getAssets().open(ASSETS_DIR + uri);
                    return newChunkedResponse(Response.Status.OK, MIME_JS, inputStream);
                } else if (uri.endsWith(".css")) {
                    InputStream inputStream = context.getAssets().open(ASSETS_DIR + uri);
                    return newChunkedResponse(Response.Status.OK, MIME_CSS, inputStream);
                } else if (uri.endsWith(".png")) {
                    InputStream inputStream = context.getAssets().open(ASSETS_DIR + uri);
                    return newChunkedResponse(Response.Status.OK, MIME_PNG, inputStream);
                } else if (uri.equals("/")) {
                    // index.html is read from the asset root, not from the wifitrans folder, and
                    // is buffered into a string so it can go out as a fixed-length response.
                    String htmlString = readAsset("index.html");
                    return newFixedLengthResponse(htmlString);
                }
            } catch (IOException e) {
                // A missing or unreadable asset is only logged, and the request then falls through
                // to the 200 "OK" reply below.
                uri = "Error opening file" + uri;
                DebugLog.debug("HttpServer", uri);
                e.printStackTrace();
            }
        }
        // Also answers URIs with any other extension, so clients get status 200 with body "OK" for
        // anything not served above.
        return newFixedLengthResponse(Response.Status.OK, "text/plain", "OK");
    }

    private static boolean isInsideAssetsDir(String uri) {
        // Splits on both slash and backslash, so "/a/../b.png" yields "", "a", "..", "b.png" and
        // is rejected, while "/a..b.png" stays one segment and is allowed.
        for (String segment : uri.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    private Response servePost(IHTTPSession session) {
        Map<String, List<String>> decodedQueryParameters = session.getParameters();
        Method method = session.getMethod();
        String uri = session.getUri();
        Response response = null;

        // parseBody fills this map with form field names mapped to temporary file paths, so
        // "files[]" here is the temp copy while the parameter of the same name holds the browser's
        // file name.
        Map<String, String> files = new HashMap<>();
        if (Method.POST.equals(method) || Method.PUT.equals(method)) {
            try {
                // Browsers send a file name as UTF-8 without naming a charset, which NanoHTTPD 2.3.1
                // would read as US-ASCII; UTF-8 is named for it when the request names none.
                String contentType = session.getHeaders().get("content-type");
                if (contentType != null) {
                    session.getHeaders().put("content-type", new ContentType(contentType).tryUTF8().getContentTypeHeader());
                }
                session.parseBody(files);
            } catch (IOException ioe) {
                // I/O and NanoHTTPD parse errors end the request at once with their own status,
                // before any listener call.
                return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
            } catch (ResponseException re) {
                return newFixedLengthResponse(re.getStatus(), "text/plain", re.getMessage());
            }
        }

        if ("/upload".equalsIgnoreCase(uri)) {
            // Only the first name is used, so a post carrying several files stores one.
            List<String> filenames = decodedQueryParameters.get("files[]");
            String filename = null;
            if (filenames != null && filenames.size() > 0) {
                 filename = filenames.get(0);
            }
            String tempFile = files.get("files[]");
            DebugLog.error("wifi", "filename :" + filename + ",tmpFilePath:" + tempFile);
            // A response is set only for /upload with both a name and a temp path; in every other
            // case the null response is returned as it is.
            if (filename != null && tempFile != null) {
                // keep only the last path segment so the upload stays inside the storage root
                File dst = new File(Environment.getExternalStorageDirectory(), new File(filename).getName());
                if (dst.exists()) {
                }

                // The listener receives the temporary source at start, but the destination file on
                // completion or failure.
                File source = new File(tempFile);
                if(listener != null) {
                    listener.onUploadStart(source);
                }

                try {
                    InputStream in = new FileInputStream(source);
                    // FileOutputStream truncates an existing file at dst, so a file of the same
                    // name in the storage root is overwritten.
                    OutputStream out = new FileOutputStream(dst);
                    // Copies in 64 KiB chunks until read reports the end of the stream.
                    byte[] buf= new byte[65536];
                    int len;
                    while ((len = in.read(buf))>0) {
                        out.write(buf, 0, len);
                    }
                    in.close();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if(listener != null) {
                        listener.onUploadFailed(dst);
                    }
                    // After onUploadFailed the request ends with a 500 and the exception message,
                    // and onUploadComplete is skipped.
                    return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "SERVER INTERNAL ERROR: IOException: " + e.getMessage());
                }

                if(listener != null) {
                    listener.onUploadComplete(dst);
                }
                response = newFixedLengthResponse(Response.Status.OK, "text/plain", "OK");
            }
        }

        return response;
    }

    /**
     * Copies a file or a whole directory tree into dst, creating each missing directory. It stops
     * with false at the first directory that cannot be made or the first file that fails to copy;
     * true means every entry was copied.
     */
    private boolean copyRecursively(File src, File dst) {
        if (src.isDirectory()) {
            if (!dst.exists()) {
                if (!dst.mkdir()) {
                    return false;
                }
            }
            String files[] = src.list();

            for (int index = 0; index < src.listFiles().length; index++) {
                if (!copyRecursively(new File(src, files[index]),
                        new File(dst, files[index]))) {
                    return false;
                }
            }
        } else {
            try {
                InputStream in = new FileInputStream(src);
                OutputStream out = new FileOutputStream(dst);
                byte[] buf= new byte[65536];
                int len;
                while ((len = in.read(buf))>0) {
                    out.write(buf, 0, len);
                }
                in.close();
                out.close();
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads a text asset from the asset root line by line, so every line, the last included, ends
     * with "\n" whatever the original line endings were. Any exception yields an empty string.
     */
    public String readAsset(String path){
        String ret = "";
        try {
            InputStream is = context.getResources().getAssets().open(path);
            InputStreamReader inputStreamReader = new InputStreamReader(is);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String line = "";
            while((line = bufferedReader.readLine()) != null)
                ret += line + "\n";
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }
        return ret;
    }

    private UploadListener listener;
    /**
     * onUploadStart is called once before copying, then onUploadFailed on an I/O error or
     * onUploadComplete after a successful copy.
     */
    public interface UploadListener {
        void onUploadStart(File file);
        void onUploadComplete(File file);
        void onUploadFailed(File file);
    }
}
