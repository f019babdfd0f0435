/*
 * Routes an incoming intent to a screen and reports whether it handled it. File and content URIs
 * open the local reader; URIs with the app's custom scheme are split into a host path and query
 * parameters, where the detail path opens a book's detail page and the reader path opens the
 * reading screen at an optional chapter index.
 */
package com.zaldeto.reader.common.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.reader.bookshelf.ui.activity.GenuineReadActivity;
import com.zaldeto.reader.bookshelf.ui.activity.LocalReadActivity;
import com.zaldeto.reader.bookstore.ui.activity.BookDetailActivity;
import com.zaldeto.reader.common.callback.BookDetailSource;

import java.util.Map;

public class IntentJumpHandler {
    public static boolean handleJumpIntent(Context context, Intent intent) {
        String scheme = intent.getScheme();
        String dataString = intent.getDataString();
        DebugLog.error("handleJump", "intent.getData() :" + intent.getData());
        if (intent.getData() != null) {
            Uri dataUri = intent.getData();
            // Checked first, so a shared document opens in the local reader whatever else the
            // intent carries.
            if ("file".equals(dataUri.getScheme()) || "content".equals(dataUri.getScheme())) {
                LocalReadActivity.openBookFromIntent(context, intent);
                return true;
            }
        }

        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(dataString)) {
            return false;
        }

        String path = null;
        Map<String, String> queryParams = null;

        // Any other scheme leaves path null, so the method returns false.
        if (scheme.equalsIgnoreCase("jingyu")) {
            // 提取path和参数
            path = UrlUtils.extractHost(dataString);
            queryParams = UrlUtils.parseQueryParams(dataString, scheme, path);
        }

        if (TextUtils.isEmpty(path) || queryParams == null) {
            return false;
        }

        // The home path does nothing and falls through to return false.
        if (path.equalsIgnoreCase(UrlUtils.HOME_TYPE)) {

        } else if (path.equalsIgnoreCase(UrlUtils.DETAIL_TYPE) || path.equalsIgnoreCase(UrlUtils.READER_TYPE)) {
            // 跳转到详情页 or 阅读页
            String bid = queryParams.get("bid");
            if (path.equalsIgnoreCase(UrlUtils.DETAIL_TYPE)) {
                // bid is null when the query lacks it.
                BookDetailActivity.start(context, bid, new BookDetailSource(13));
            } else {
                String cidxStr = queryParams.get("cidx");
                // -1 is kept when cidx is missing or not an integer, e.g. "cidx=abc".
                int cidx = -1;
                if(!TextUtils.isEmpty(cidxStr)){
                    try {
                        cidx = Integer.valueOf(cidxStr);
                    } catch (NumberFormatException e) {
                    }
                }
                GenuineReadActivity.GenuineReadParams genuineReadParams = new GenuineReadActivity.GenuineReadParams();
                genuineReadParams.bookId = bid;
                genuineReadParams.bookName = "";
                genuineReadParams.coverUrl = "";
                genuineReadParams.authorName = "";
                genuineReadParams.from = "detail";
                genuineReadParams.bookSource = null;
                GenuineReadActivity.start(context, genuineReadParams, cidx);
            }

            return true;
        }
        return false;
    }
}
