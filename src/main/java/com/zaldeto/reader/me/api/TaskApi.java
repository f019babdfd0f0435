/*
 * Each static method builds one task-related request: it serializes a parameter object to JSON,
 * creates an HttpRequest for a server URL, attaches the listener, and sets a JsonResultParser for
 * the result class. It then passes the request to the context's HttpExecutor and returns the
 * boolean from execute. syncAllTask and getCommonTaskList post to the same user-task URL but
 * differ in body and result class. syncAllTask sends its own SyncAllTaskParam and parses
 * GetTaskListResult, while getCommonTaskList sends a caller-supplied SyncTaskParam and parses
 * GetCommonTaskListResult. getTaskGiftRecord is the only method here that sets cache options.
 */
package com.zaldeto.reader.me.api;

import android.content.Context;

import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.me.mapping.FinishTaskParam;
import com.zaldeto.reader.me.mapping.FinishTaskResult;
import com.zaldeto.reader.me.mapping.FreeBookListParam;
import com.zaldeto.reader.me.mapping.GetCommonTaskListResult;
import com.zaldeto.reader.me.mapping.GetTaskListResult;
import com.zaldeto.reader.me.mapping.SyncAllTaskParam;
import com.zaldeto.reader.me.mapping.SyncTaskParam;
import com.zaldeto.reader.me.mapping.TaskFreeBookResult;
import com.zaldeto.reader.me.mapping.TaskGiftRecordParam;
import com.zaldeto.reader.me.mapping.TaskGiftRecordResult;

public class TaskApi {

    public static boolean syncAllTask(HttpResponseListener<GetTaskListResult> listener, Context context) {
        SyncAllTaskParam param = new SyncAllTaskParam();
        // taskVer is fixed at 1 before serialization, so every body from this method carries that
        // value.
        param.taskVer = 1;
        String body = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.userTaskUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(GetTaskListResult.class));
        return HttpExecutor.getInstance(context).execute(request, body);
    }

    /**
     * This shares userTaskUrl with syncAllTask, so the caller's SyncTaskParam alone tells the two
     * requests apart. The response is parsed into a different result class.
     */
    public static boolean getCommonTaskList(HttpResponseListener<GetCommonTaskListResult> listener, Context context, SyncTaskParam param) {
        String body = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.userTaskUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(GetCommonTaskListResult.class));
        return HttpExecutor.getInstance(context).execute(request, body);
    }

    /**
     * The result is parsed as FinishTaskResult, and the listener's type parameter must match that
     * class.
     */
    public static boolean finishTask(HttpResponseListener<FinishTaskResult> listener, Context context, FinishTaskParam param) {
        String body = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.finishTaskUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(FinishTaskResult.class));
        return HttpExecutor.getInstance(context).execute(request, body);
    }

    /**
     * 获取任务免费书籍列表
     */
    public static boolean getFreeBookList(HttpResponseListener<TaskFreeBookResult> listener,
                                          Context context, FreeBookListParam param) {
        // The caller's FreeBookListParam is serialized as given, so any fields the request needs
        // must be set before this call.
        String body = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.taskFreeBookUrl);
        request.setListener(listener);
        request.setPolicy(new JsonResultParser(TaskFreeBookResult.class));
        return HttpExecutor.getInstance(context).execute(request, body);
    }

    public static boolean getTaskGiftRecord(HttpResponseListener<TaskGiftRecordResult> listener,
                                            Context context, TaskGiftRecordParam param){
        String body = JsonUtils.toJsonString(param);
        HttpRequest request = new HttpRequest(ServerUrls.giftRecordUrl);
        request.setListener(listener);
        // Caching is turned on for this request only, with 180L passed as the second argument to
        // setCacheOptions.
        request.setCacheOptions(true, 180L);
        request.setPolicy(new JsonResultParser(TaskGiftRecordResult.class));
        return HttpExecutor.getInstance(context).execute(request, body);
    }
}
