/*
 * Sends each social-feature request (profiles, follows, blacklist, photo and voice uploads,
 * diaries, roses, tags, posts, server time) to the server as one JSON call and reports the reply
 * through the caller's listener. Every request is built the same way: serialize the parameter
 * object with JsonUtils, create an HttpRequest on a ServerUrls address, attach the listener and a
 * JsonResultParser for the expected result class, then pass the request and body to the executor
 * obtained from the given context. The class holds no state of its own. Each method returns the
 * boolean from execute unchanged, so its meaning is whatever HttpExecutor defines.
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
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.post.DeletePostParam;
import com.zaldeto.reader.me.mapping.post.PersonPostListParam;
import com.zaldeto.reader.me.mapping.post.PersonPostListResult;
import com.zaldeto.reader.me.mapping.post.ReportPostParam;
import com.zaldeto.reader.me.mapping.social.AddBlacklistParam;
import com.zaldeto.reader.me.mapping.social.AddPersonTagParam;
import com.zaldeto.reader.me.mapping.social.AvatarListParam;
import com.zaldeto.reader.me.mapping.social.AvatarListResult;
import com.zaldeto.reader.me.mapping.social.BlackListParam;
import com.zaldeto.reader.me.mapping.social.BlackListResult;
import com.zaldeto.reader.me.mapping.social.ConcernUserListParam;
import com.zaldeto.reader.me.mapping.social.ConcernUserListResult;
import com.zaldeto.reader.me.mapping.social.ConcernUserParam;
import com.zaldeto.reader.me.mapping.social.DynamicExampleListResult;
import com.zaldeto.reader.me.mapping.social.GetDynamicAtListResult;
import com.zaldeto.reader.me.mapping.social.GetMyRoseListParam;
import com.zaldeto.reader.me.mapping.social.GetMyRoseListResult;
import com.zaldeto.reader.me.mapping.social.GetPersonInfoParam;
import com.zaldeto.reader.me.mapping.social.GetPersonInfoResult;
import com.zaldeto.reader.me.mapping.social.GetPhotoListResult;
import com.zaldeto.reader.me.mapping.social.GetRecRoseTotalResult;
import com.zaldeto.reader.me.mapping.social.GetRoseTaskListResult;
import com.zaldeto.reader.me.mapping.social.GetServerTimeParam;
import com.zaldeto.reader.me.mapping.social.GetServerTimeResult;
import com.zaldeto.reader.me.mapping.social.GetTagListResult;
import com.zaldeto.reader.me.mapping.social.GetUserInfoParam;
import com.zaldeto.reader.me.mapping.social.GetUserInfoResult;
import com.zaldeto.reader.me.mapping.social.GetUserPhotoListParam;
import com.zaldeto.reader.me.mapping.social.GetUserVoiceListParam;
import com.zaldeto.reader.me.mapping.social.GetVoiceListResult;
import com.zaldeto.reader.me.mapping.social.InviteAddTagParam;
import com.zaldeto.reader.me.mapping.social.PresentRoseGiftParam;
import com.zaldeto.reader.me.mapping.social.PresentRoseGiftResult;
import com.zaldeto.reader.me.mapping.social.PublishDynamicResult;
import com.zaldeto.reader.me.mapping.social.PublishPhotoDynamicParam;
import com.zaldeto.reader.me.mapping.social.PublishVoiceDynamicParam;
import com.zaldeto.reader.me.mapping.social.RemoveBlackListParam;
import com.zaldeto.reader.me.mapping.social.UnConcernUserParam;
import com.zaldeto.reader.me.mapping.social.UploadPhotoParam;
import com.zaldeto.reader.me.mapping.social.UploadPhotoResult;
import com.zaldeto.reader.me.mapping.social.UploadVoiceParam;
import com.zaldeto.reader.me.mapping.social.UploadVoiceResult;
import com.zaldeto.reader.me.mapping.social.ValidRoseListResult;

/**
 * 社交
 */
public class SocialApi {

    /**
     * 获取他人个人信息
     *
     * @param _listener 结果监听器
     * @param _context  应用上下文
     */
    public static boolean getPersonInfo(HttpResponseListener<GetPersonInfoResult> _listener, Context _context, GetPersonInfoParam _param) {
        // The body is serialized before the request exists, so it reflects the parameter's fields
        // at call time; later changes to _param do not reach this request's body, which is an
        // immutable String.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        // The endpoint comes only from the ServerUrls field; everything the server needs about
        // which person to look up travels in the JSON body.
        HttpRequest request = new HttpRequest(ServerUrls.personInfoUrl);
        // The listener must be attached before execute hands the request over, otherwise the
        // executor has no callback to deliver the parsed reply to.
        request.setListener(_listener);
        // The class given to the parser has to be the listener's type argument,
        // GetPersonInfoResult here; the parser turns the reply JSON into that class and the
        // listener receives it, so a mismatch would hand the listener an object of the wrong type.
        request.setPolicy(new JsonResultParser(GetPersonInfoResult.class));
        // execute takes the request and the serialized body as separate arguments; this method
        // does not inspect the returned boolean, it only passes it back.
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 获取用户信息
     *
     * @param _listener 结果监听器
     * @param _context  应用上下文
     */
    public static boolean getUserInfo(HttpResponseListener<GetUserInfoResult> _listener, Context _context, GetUserInfoParam _param) {
        // Same four steps as getPersonInfo, differing only in endpoint (userInfoUrl), parameter
        // type and result type (GetUserInfoResult).
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.userInfoUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(GetUserInfoResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 获取用户相册列表
     */
    public static boolean getUserPhotoList(HttpResponseListener<GetPhotoListResult> _listener, Context _context, GetUserPhotoListParam _param) {
        // The result type GetPhotoListResult is paired with the listener's type argument; keep
        // them identical if either changes.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.userPhotoListUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(GetPhotoListResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 获取用户录音列表
     */
    public static boolean getUserVoiceList(HttpResponseListener<GetVoiceListResult> _listener, Context _context, GetUserVoiceListParam _param) {
        // Counterpart of getUserPhotoList for recordings: same flow, with userVoiceListUrl and
        // GetVoiceListResult.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.userVoiceListUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(GetVoiceListResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 获取关注/粉丝用户列表
     *
     * @param _listener 结果监听器
     * @param _param    请求参数
     */
    public static boolean getConcernUserList(HttpResponseListener<ConcernUserListResult> _listener, Context _context, ConcernUserListParam _param) {
        // The address is followUserListUrl and the reply is parsed as ConcernUserListResult; the
        // method itself adds nothing to the body beyond the serialized ConcernUserListParam.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.followUserListUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(ConcernUserListResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 关注用户
     *
     * @param _listener 结果监听器
     * @param _param    请求参数
     */
    public static boolean concernUser(HttpResponseListener<CommonNoDataResult> _listener, Context _context, ConcernUserParam _param) {
        // The reply is parsed as CommonNoDataResult, the result type shared by the eight write
        // calls here: follow, unfollow, add and remove blacklist, add tag, invite tag, report post
        // and delete post.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.followUserUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(CommonNoDataResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 取消关注用户
     *
     * @param _listener 结果监听器
     * @param _param    请求参数
     */
    public static boolean unConcernUser(HttpResponseListener<CommonNoDataResult> _listener, Context _context, UnConcernUserParam _param) {
        // Mirror of concernUser against unfollowUserUrl; the two are independent requests, and
        // this method does not check whether the user is currently followed.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.unfollowUserUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(CommonNoDataResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 请求附近的头像列表
     *
     * @param _listener 结果监听器
     * @param _param    请求参数
     */
    public static boolean getAvatarList(HttpResponseListener<AvatarListResult> _listener, Context _context, AvatarListParam _param) {
        // Delegates to the four-argument overload with false as the cache flag, so only callers of
        // that overload can turn caching on.
        return getAvatarList(_listener, _context, _param, false);
    }

    /**
     * 请求附近的头像列表
     *
     * @param _listener 结果监听器
     * @param _param    请求参数
     * @param _isCache  缓存标记
     */
    public static boolean getAvatarList(HttpResponseListener<AvatarListResult> _listener, Context _context, AvatarListParam _param, boolean _isCache) {
        // Shared path for both getAvatarList overloads; the only step that differs from other
        // methods is the cache call below.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.nearbyUserAvatarUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(AvatarListResult.class));
        // The flag and a fixed 1800 (30 * 60) are always passed together, even when the flag is
        // false; this is the only request in the class that sets cache options.
        request.setCacheOptions(_isCache, 30 * 60);
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 请求个人黑名单列表
     *
     * @param _listener 结果监听器
     * @param _param    请求参数
     */
    public static boolean getBlackList(HttpResponseListener<BlackListResult> _listener, Context _context, BlackListParam _param) {
        // Reads the blacklist from blacklistUrl; adding and removing entries use the separate
        // addBlacklistUrl and removeBlacklistUrl endpoints below.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.blacklistUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(BlackListResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 移除个人黑名单用户
     *
     * @param _listener 结果监听器
     * @param _param    请求参数
     */
    public static boolean removeBlackList(HttpResponseListener<CommonNoDataResult> _listener, Context _context, RemoveBlackListParam _param) {
        // Removal goes to its own endpoint and returns CommonNoDataResult, so the caller must
        // reload the list with getBlackList to see the change.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.removeBlacklistUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(CommonNoDataResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 加入黑名单
     *
     * @param _listener 结果监听器
     * @param _param    请求参数
     */
    public static boolean addBlacklist(HttpResponseListener<CommonNoDataResult> _listener, Context _context, AddBlacklistParam _param) {
        // Counterpart of removeBlackList against addBlacklistUrl, with the same CommonNoDataResult
        // reply.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.addBlacklistUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(CommonNoDataResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 上传相册图片
     *
     * @param _listener 结果监听器
     * @param _param    请求参数
     */
    public static boolean uploadPhoto(HttpResponseListener<UploadPhotoResult> _listener, Context _context, UploadPhotoParam _param) {
        // The upload uses the same JSON-body path as every other call; the request carries only
        // what JsonUtils produces from UploadPhotoParam.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.uploadPhotoUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(UploadPhotoResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 发送图片日记
     *
     * @param _listener 结果监听器
     * @param _param    请求参数
     */
    public static boolean publishPhotoDynamic(HttpResponseListener<PublishDynamicResult> _listener, Context _context, PublishPhotoDynamicParam _param) {
        // Parsed as PublishDynamicResult, the same class publishVoiceDynamic uses, so one listener
        // type can handle both diary kinds.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.addPhotoDiaryUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(PublishDynamicResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 上传录音
     *
     * @param _listener 结果监听器
     * @param _param    请求参数
     */
    public static boolean uploadVoice(HttpResponseListener<UploadVoiceResult> _listener, Context _context, UploadVoiceParam _param) {
        // Like uploadPhoto, the recording request is just the serialized UploadVoiceParam sent to
        // uploadVoiceUrl, parsed as UploadVoiceResult.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.uploadVoiceUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(UploadVoiceResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 发送录音日记
     */
    public static boolean publishVoiceDynamic(HttpResponseListener<PublishDynamicResult> _listener, Context _context, PublishVoiceDynamicParam _param) {
        // Voice counterpart of publishPhotoDynamic: addVoiceDiaryUrl instead of addPhotoDiaryUrl,
        // same result class.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.addVoiceDiaryUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(PublishDynamicResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 送礼物 - 我收到的玫瑰列表
     *
     * @param _listener 结果监听器
     * @param _param    请求参数
     */
    public static boolean getMyRoseList(HttpResponseListener<GetMyRoseListResult> _listener, Context _context, GetMyRoseListParam _param) {
        // Sends GetMyRoseListParam to receivedFlowerListUrl; compare getRecRoseTotal, which needs
        // no parameter.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.receivedFlowerListUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(GetMyRoseListResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 获取可抽取的有效玫瑰数列表
     *
     * @param _listener 结果监听器
     * @param _param    请求参数
     */
    public static boolean getValidRoseList(HttpResponseListener<ValidRoseListResult> _listener, Context _context, HttpBaseParam _param) {
        // Takes a plain HttpBaseParam built by the caller, unlike the no-argument methods below
        // that create one themselves.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.validFlowersUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(ValidRoseListResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 获取示例日记列表
     *
     * @param _listener 结果监听器
     * @param _param    请求参数
     */
    public static boolean getDynamicExampleList(HttpResponseListener<DynamicExampleListResult> _listener, Context _context, HttpBaseParam _param) {
        // Also takes a caller-built HttpBaseParam; the reply is parsed as
        // DynamicExampleListResult.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.exampleDiaryListUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(DynamicExampleListResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 获取玫瑰任务列表
     *
     * @param _listener 结果监听器
     */
    public static boolean getRoseTaskList(HttpResponseListener<GetRoseTaskListResult> _listener, Context _context) {
        // With no caller parameter, the body is whatever a freshly constructed HttpBaseParam
        // serializes to; getRecRoseTotal, getDynamicAtList and getTagList build their bodies the
        // same way.
        String requestBodyContent = JsonUtils.toJsonString(new HttpBaseParam());
        HttpRequest request = new HttpRequest(ServerUrls.jobsUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(GetRoseTaskListResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 送礼物 - 玫瑰抽取
     *
     * @param _listener 结果监听器
     * @param _param    请求参数
     */
    public static boolean presentRoseGift(HttpResponseListener<PresentRoseGiftResult> _listener, Context _context, PresentRoseGiftParam _param) {
        // Sends the gift request to sendGiftFlowerUrl and parses the reply as
        // PresentRoseGiftResult.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.sendGiftFlowerUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(PresentRoseGiftResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 获取服务器时间
     *
     * @param _listener 结果监听器
     * @param _param    请求参数
     */
    public static boolean getServerTime(HttpResponseListener<GetServerTimeResult> _listener, Context _context, GetServerTimeParam _param) {
        // Requests the server's time at serverTimeUrl; the value arrives only through the
        // listener, after the call returns.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.serverTimeUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(GetServerTimeResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 获取收到的玫瑰总数
     *
     * @param _listener 结果监听器
     */
    public static boolean getRecRoseTotal(HttpResponseListener<GetRecRoseTotalResult> _listener, Context _context) {
        // Default-body request like getRoseTaskList, sent to totalFlowerUrl.
        String requestBodyContent = JsonUtils.toJsonString(new HttpBaseParam());
        HttpRequest request = new HttpRequest(ServerUrls.totalFlowerUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(GetRecRoseTotalResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 获取日记at列表
     *
     * @param _listener 结果监听器
     */
    public static boolean getDynamicAtList(HttpResponseListener<GetDynamicAtListResult> _listener, Context _context) {
        // Default-body request to remindUserListUrl, parsed as GetDynamicAtListResult.
        String requestBodyContent = JsonUtils.toJsonString(new HttpBaseParam());
        HttpRequest request = new HttpRequest(ServerUrls.remindUserListUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(GetDynamicAtListResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 获取标签列表
     *
     * @param _listener 结果监听器
     */
    public static boolean getTagList(HttpResponseListener<GetTagListResult> _listener, Context _context) {
        // Default-body request to tagConfigUrl; the returned tag list is independent of the
        // AddPersonTagParam used below.
        String requestBodyContent = JsonUtils.toJsonString(new HttpBaseParam());
        HttpRequest request = new HttpRequest(ServerUrls.tagConfigUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(GetTagListResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 添加自己设置的标签
     *
     * @param _listener 结果监听器
     * @param _param    请求参数
     */
    public static boolean addPersonTag(HttpResponseListener<CommonNoDataResult> _listener, Context _context, AddPersonTagParam _param) {
        // Tag write call; the reply is CommonNoDataResult, so the new tag is not echoed back by
        // this request.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.addTagUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(CommonNoDataResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 邀请他人给自己加标签
     *
     * @param _listener 结果监听器
     * @param _param    请求参数
     */
    public static boolean inviteAddTag(HttpResponseListener<CommonNoDataResult> _listener, Context _context, InviteAddTagParam _param) {
        // Same shape as addPersonTag but sent to inviteAddTagUrl with InviteAddTagParam.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.inviteAddTagUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(CommonNoDataResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 获取个人帖子列表
     *
     * @param _listener 结果监听器
     * @param _param    请求参数
     */
    public static boolean getPersonPostList(HttpResponseListener<PersonPostListResult> _listener, Context _context, PersonPostListParam _param) {
        // Post list for one user via userPostListUrl, parsed as PersonPostListResult; report and
        // delete below act on posts through their own parameters.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.userPostListUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(PersonPostListResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 举报帖子
     *
     * @param _listener 结果监听器
     * @param _param    请求参数
     */
    public static boolean reportPost(HttpResponseListener<CommonNoDataResult> _listener, Context _context, ReportPostParam _param) {
        // Report request against reportPostUrl, with the shared CommonNoDataResult reply.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.reportPostUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(CommonNoDataResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }

    /**
     * 删除帖子
     *
     * @param _listener 结果监听器
     * @param _param    请求参数
     */
    public static boolean deletePost(HttpResponseListener<CommonNoDataResult> _listener, Context _context, DeletePostParam _param) {
        // Delete request against deletePostUrl; like the other write calls it returns no data, so
        // callers must refresh lists themselves.
        String requestBodyContent = JsonUtils.toJsonString(_param);
        HttpRequest request = new HttpRequest(ServerUrls.deletePostUrl);
        request.setListener(_listener);
        request.setPolicy(new JsonResultParser(CommonNoDataResult.class));
        return HttpExecutor.getInstance(_context).execute(request, requestBodyContent);
    }
}
