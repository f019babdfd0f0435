/*
 * Fetches user messages in two forms: the full list from noticeUserAllUrl and a type-filtered list
 * from userNoticesUrl. Both methods serialise their param to JSON, attach the caller's listener
 * with a JsonResultParser for the matching result class, and return the boolean from
 * HttpExecutor.execute.
 */
package com.zaldeto.reader.me.api;

import android.content.Context;

import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.me.mapping.GetCommontMessageListResult;
import com.zaldeto.reader.me.mapping.GetMessageListByTypeParam;
import com.zaldeto.reader.me.mapping.MessageListResult;

public class MessageApi {
    
    /*
        获取消息列表
     */
    public static boolean getMessageList(HttpResponseListener<MessageListResult> listener, Context context, HttpBaseParam param) {
        String data = JsonUtils.toJsonString(param);

        // The unfiltered list needs only the base param fields and parses into MessageListResult.
        HttpRequest request = new HttpRequest(ServerUrls.noticeUserAllUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(MessageListResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }

    /*
        按类型获取消息列表
     */
    public static boolean getMessageListByType(HttpResponseListener<GetCommontMessageListResult> listener, Context context, GetMessageListByTypeParam param) {
        String data = JsonUtils.toJsonString(param);

        HttpRequest request = new HttpRequest(ServerUrls.userNoticesUrl);
        request.setListener(listener);
        // The by-type list parses into GetCommontMessageListResult, a different class from the
        // full list's, so the two calls cannot share one listener.
        request.setPolicy(new JsonResultParser(GetCommontMessageListResult.class));

        HttpExecutor executor = HttpExecutor.getInstance(context);
        return executor.execute(request, data);
    }
}
