/*
 * Shows which third-party accounts (WeChat, QQ, Sina Weibo) are bound to the signed-in user and
 * lets the user bind or unbind each one. On start it paints the rows from the list cached in
 * UserDataStore for this user, then requests the server list, saves it back to the cache and
 * repaints. Tapping an unbound row runs Umeng OAuth, and authListener turns the returned token and
 * id into a bind request; tapping a bound row sends an unbind request, and a successful result
 * with data from either one requests the list again. Each row's view tag holds STATE_BOUND or
 * STATE_UNBOUND and decides between binding and unbinding, while platformIndex carries the tapped
 * platform from onClick to the OAuth callback.
 */
package com.zaldeto.reader.me.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.ViewUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.mapping.BindThirdParam;
import com.zaldeto.reader.me.mapping.BindThirdResult;
import com.zaldeto.reader.me.mapping.LoginByThirdParam;
import com.zaldeto.reader.me.mapping.ThirdBindInfo;
import com.zaldeto.reader.me.mapping.ThirdBindInfoResult;
import com.zaldeto.reader.me.mapping.UnBindThirdParam;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;
import java.util.Map;

/**
 * 个人中心--登录方式界面
 */
public class LoginModeActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {

    public static final String TAG = "LoginModeActivity";

    /**
     * 分享接口
     */
    private UMShareAPI shareApi = null;

    /**
     * 微信登录布局
     */
    private RelativeLayout weixinBindLayout;

    /**
     * QQ登录布局
     */
    private RelativeLayout qqBindLayout;

    /**
     * 微博登录布局
     */
    private RelativeLayout weiboBindLayout;

    /**
     * 微信登录图标
     */
    private ImageView weixinIcon;

    /**
     * QQ登录图标
     */
    private ImageView qqIcon;

    /**
     * 微博登录图标
     */
    private ImageView weiboIcon;

    /**
     * 微信登录文字
     */
    private TextView weixinBindText;

    /**
     * QQ登录文字
     */
    private TextView qqBindText;

    /**
     * 微博登录文字
     */
    private TextView weiboBindText;

    /**
     * 弹框
     */
    private Dialog loadingDialog;

    /**
     * 主UI线程
     */
    private Handler handler = new Handler();

    /**
     * 未绑定状态
     */
    public static final int STATE_UNBOUND = 0;

    /**
     * 绑定状态
     */
    public static final int STATE_BOUND = 1;

    /**
     * 用户信息管理接口
     */
    private UserDataStore userDataStore;

    /**
     * 当前点击的是哪个三方登录， 0-qq, 1-微信, 2-新浪
     */
    private int platformIndex;

    /**
     * 三方登录信息
     */
    private List<ThirdBindInfo> thirdBindInfos;

    /**
     * 当前用户的ID
     */
    private String userId;

    /**
     * 授权监听
     */
    private UMAuthListener authListener = new UMAuthListener() {
        // Nothing happens when authorization starts; the loading dialog is shown only once the
        // bind request is sent.
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        // Maps the authorization result to a bind request. The keys differ by platform: the QQ and
        // WeChat branches read access_token and openid, the Sina Weibo branch reads accessToken
        // and uid. Each branch pairs them with the same appid literal that onClick passes to
        // unbindThirdAccount for that row.
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Skips everything when the screen is closing or the SDK returned no map, so no
            // request is sent without data.
            if (!isFinishing() && data != null) {
                DebugLog.error(TAG, data.toString());
                String code = null;
                String openid = null;
                String appid = null;
                //qq授权
                if (platformIndex == LoginByThirdParam.LOGIN_BY_THIRD_PLATFORM_QQ) {
                    code = data.get("access_token");
                    openid = data.get("openid");
                    appid = "101381392";
                } else if (platformIndex == LoginByThirdParam.LOGIN_BY_THIRD_PLATFORM_WEIXIN) {
                    //微信授权
                    code = data.get("access_token");
                    openid = data.get("openid");
                    appid = "wxa712ca15d8563ed2";
                } else if (platformIndex == LoginByThirdParam.LOGIN_BY_THIRD_PLATFORM_SINA_WEIBO) {
                    //新浪微博授权
                    code = data.get("accessToken");
                    openid = data.get("uid");
                    appid = "2964010035";
                }
                // If platformIndex matches none of the three constants, code, openid and appid all
                // stay null and are still sent.
                bindThirdAccount(code, openid, appid);
            }
        }

        // The toast is posted through handler, which binds to the looper of the thread that
        // constructed the activity, so it is shown there whichever thread reports the error. The
        // text is the localized prefix followed by the throwable's message.
        @Override
        public void onError(SHARE_MEDIA platform, int i, final Throwable throwable) {
            if (!isFinishing()) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(ZaldeToApplication.getContext(), getResources().getString(R.string.login_mode_error) + throwable.getMessage());
                    }
                });
            }
        }

        // Unlike onError, the cancel toast is shown directly, without going through handler.
        @Override
        public void onCancel(SHARE_MEDIA platform, int i) {
            if (!isFinishing()) {
                ToastUtils.showToast(ZaldeToApplication.getContext(), getResources().getString(R.string.login_mode_cancel_grant));
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login_mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.login_mode_tool_bar_title));
    }

    /**
     * Looks up the three rows and their icon and label views before initData runs, because
     * initData paints the cached state into all nine views at once.
     */
    @Override
    public void initViews() {
        weixinBindLayout = (RelativeLayout) findViewById(R.id.rl_weixin_bind);
        qqBindLayout = (RelativeLayout) findViewById(R.id.rl_qq_bind);
        weiboBindLayout = (RelativeLayout) findViewById(R.id.rl_weibo_bind);
        weixinIcon = (ImageView) findViewById(R.id.iv_weixin_icon);
        qqIcon = (ImageView) findViewById(R.id.iv_qq_icon);
        weiboIcon = (ImageView) findViewById(R.id.iv_weibo_icon);
        weixinBindText = (TextView) findViewById(R.id.tv_weixin_bind);
        qqBindText = (TextView) findViewById(R.id.tv_qq_bind);
        weiboBindText = (TextView) findViewById(R.id.tv_weibo_bind);
        initData();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // Click listeners are attached here, so rows respond only after initViews has run.
        initListeners();
        // This instance serves onClick for both the install check and doOauthVerify.
        shareApi = UMShareAPI.get(this);
        userDataStore = UserDataStore.getInstance();
        // userId is the key for reading and saving the cached bind list, so it must be read before
        // loadCachedBindInfo and requestBindInfo.
        userId = userDataStore.getUserInfor().userId;
        // The cached list is painted first so the rows show the last known state while the request
        // is in flight; a successful response then overwrites it. This call also runs
        // resetBindViews, so every row has a tag before it can be tapped.
        loadCachedBindInfo();
        requestBindInfo();
    }

    public void initListeners() {
        weixinBindLayout.setOnClickListener(this);
        qqBindLayout.setOnClickListener(this);
        weiboBindLayout.setOnClickListener(this);
    }

    /**
     * Fast repeat taps are ignored via ViewUtils.isFastClick. For each row the tag decides the
     * action: STATE_BOUND unbinds that platform's appid, otherwise the platform's app must be
     * installed before OAuth starts, else a "not installed" toast is shown.
     */
    @Override
    public void onClick(View v) {
        if (!ViewUtils.isFastClick()) {
            switch (v.getId()) {
                //微信
                case R.id.rl_weixin_bind:
                    // The tag is stored as an Integer and parsed back from its string form, e.g. 1
                    // -> "1" -> 1, which equals STATE_BOUND.
                    if (Integer.parseInt(weixinBindLayout.getTag().toString()) == STATE_BOUND) {
                        unbindThirdAccount("wxa712ca15d8563ed2");
                    } else {
                        if (shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                            // platformIndex must be set before doOauthVerify, because
                            // authListener.onComplete reads it to choose the token keys and appid.
                            platformIndex = LoginByThirdParam.LOGIN_BY_THIRD_PLATFORM_WEIXIN;
                            shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
                        } else {
                            ToastUtils.showToast(this, getString(R.string.tv_share_dialog_weixin_uninstalled));
                        }
                    }
                    break;
                //qq
                case R.id.rl_qq_bind:
                    if (Integer.parseInt(qqBindLayout.getTag().toString()) == STATE_BOUND) {
                        unbindThirdAccount("101381392");
                    } else {
                        if (shareApi.isInstall(this, SHARE_MEDIA.QQ)) {
                            platformIndex = LoginByThirdParam.LOGIN_BY_THIRD_PLATFORM_QQ;
                            shareApi.doOauthVerify(this, SHARE_MEDIA.QQ, authListener);
                        } else {
                            ToastUtils.showToast(this, getString(R.string.tv_share_dialog_qq_uninstalled));
                        }
                    }
                    break;
                //微博
                case R.id.rl_weibo_bind:
                    if (Integer.parseInt(weiboBindLayout.getTag().toString()) == STATE_BOUND) {
                        unbindThirdAccount("2964010035");
                    } else {
                        if (shareApi.isInstall(this, SHARE_MEDIA.SINA)) {
                            platformIndex = LoginByThirdParam.LOGIN_BY_THIRD_PLATFORM_SINA_WEIBO;
                            shareApi.doOauthVerify(this, SHARE_MEDIA.SINA, authListener);
                        } else {
                            ToastUtils.showToast(this, getString(R.string.tv_share_dialog_sina_weibo_uninstalled));
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 绑定三方账号登录
     */
    public void bindThirdAccount(String code, String openid, String appid) {
        // Each request overwrites the loadingDialog field, so a callback dismisses whichever
        // dialog the field holds when it runs.
        loadingDialog = LoadingDialogUtils.createCancelableLoadingDialog(this);
        loadingDialog.show();
        BindThirdParam param = new BindThirdParam();
        param.code = code;
        param.openid = openid;
        param.appid = appid;
        // code, openid and appid go to AccountApi.bindThird, and the response is parsed into
        // BindThirdResult before reaching the callback below.
        AccountApi.bindThird(new HttpResponseListener<BindThirdResult>(BindThirdResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object o) {
                handleResult((BindThirdResult) o);
            }

            // On a result with data, the returned user info replaces the stored one and the bind
            // list is requested again so the rows reflect the new binding. A null result or null
            // dataJson only dismisses the dialog.
            public void handleResult(BindThirdResult result) {
                if (!isFinishing()) {
                    LoadingDialogUtils.dismissDialog(loadingDialog);
                }
                DebugLog.info(TAG, "result: " + result);
                if (result != null && result.dataJson != null) {
                    UserInfor userInfor = result.dataJson;
                    // Saved even while finishing, since only the dismiss above checks isFinishing;
                    // requestBindInfo does its own isFinishing check.
                    UserDataStore.getInstance().saveUserInfor(userInfor);
                    //重新请求数据
                    requestBindInfo();
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                if (!isFinishing()) {
                    DebugLog.info(TAG, "result: " + result.getReason());
                    ToastUtils.showToast(ZaldeToApplication.getContext(), result.getReason());
                    LoadingDialogUtils.dismissDialog(loadingDialog);
                }
            }
        }), this, param);
    }

    /**
     * 解除三方账号绑定
     *
     * @param appid 三方appid
     */
    public void unbindThirdAccount(String appid) {
        // Nothing is sent once the activity is finishing.
        if (!isFinishing()) {
            loadingDialog = LoadingDialogUtils.createCancelableLoadingDialog(this);
            loadingDialog.show();
            UnBindThirdParam param = new UnBindThirdParam();
            param.appid = appid;
            AccountApi.unbindThird(new HttpResponseListener<BindThirdResult>(BindThirdResult.class, new HttpResponseListener.ResponseCallback() {
                @Override
                public void onSuccessResponse(Object o) {
                    handleResult((BindThirdResult) o);
                }

                // Unlike binding, no user info is saved. A non-null dataJson counts as success: a
                // toast confirms it and the list is requested again. All of it is skipped while
                // finishing.
                public void handleResult(BindThirdResult result) {
                    if (!isFinishing()) {
                        LoadingDialogUtils.dismissDialog(loadingDialog);
                        DebugLog.info(TAG, "result: " + result);
                        if (result != null && result.dataJson != null) {
                            ToastUtils.showToast(ZaldeToApplication.getContext(), getResources().getString(R.string.login_mode_unbind_success));
                            //重新请求数据
                            requestBindInfo();
                        }
                    }
                }

                @Override
                public void onFailedResponse(HttpBaseFailedResult result) {
                    if (!isFinishing()) {
                        DebugLog.info(TAG, "result: " + result.getReason());
                        ToastUtils.showToast(ZaldeToApplication.getContext(), result.getReason());
                        LoadingDialogUtils.dismissDialog(loadingDialog);
                    }
                }
            }), this, param);
        }
    }

    /**
     * 加载磁盘绑定三方数据
     */
    public void loadCachedBindInfo() {
        // Paints the list saved for userId by an earlier requestBindInfo; a null or empty list
        // leaves all three rows unbound.
        thirdBindInfos = userDataStore.getThirdBindInfos(userId);
        updateBindViews(thirdBindInfos);
    }

    /**
     * 请求绑定三方信息
     */
    public void requestBindInfo() {
        if (!isFinishing()) {
            // This dialog carries loading text and is built with buildLoadingDialog, unlike the
            // bind and unbind dialogs; the request sends only a base param.
            loadingDialog = LoadingDialogUtils.buildLoadingDialog(this, getString(R.string.bookreadview_loading), true);
            loadingDialog.show();
            HttpBaseParam param = new HttpBaseParam();
            AccountApi.getThirdBindInfo(new HttpResponseListener<ThirdBindInfoResult>(ThirdBindInfoResult.class, new HttpResponseListener.ResponseCallback() {
                @Override
                public void onSuccessResponse(Object o) {
                    handleResult((ThirdBindInfoResult) o);
                }

                // The server list is cached for userId even while finishing, so the next visit
                // starts from it; the field and views change only while the activity is alive. A
                // null result or dataJson keeps the current rows.
                public void handleResult(ThirdBindInfoResult result) {
                    if (!isFinishing()) {
                        LoadingDialogUtils.dismissDialog(loadingDialog);
                    }
                    DebugLog.info(TAG, "result: " + result);
                    if (result != null && result.dataJson != null) {
                        //数据保存本地
                        userDataStore.saveThirdBindInfos(userId, result.dataJson);
                        if (!isFinishing()) {
                            thirdBindInfos = result.dataJson;
                            updateBindViews(thirdBindInfos);
                        }
                    }
                }

                @Override
                public void onFailedResponse(HttpBaseFailedResult result) {
                    if (!isFinishing()) {
                        DebugLog.info(TAG, "result: " + result.getReason());
                        ToastUtils.showToast(ZaldeToApplication.getContext(), result.getReason());
                        LoadingDialogUtils.dismissDialog(loadingDialog);
                    }
                }
            }), this, param);
        }
    }

    /**
     * 更新三方信息
     */
    public void updateBindViews(List<ThirdBindInfo> infos) {
        //更新前对所有视图初始化
        resetBindViews();
        // After the reset, each entry marks one row by type: 1 is the WeChat row, 2 the QQ row and
        // 3 the Weibo row. Other types are ignored, and a duplicate type just marks the same row
        // again. E.g. types [2, 3] leave WeChat unbound and mark QQ and Weibo bound.
        if (infos != null && infos.size() > 0) {
            for (int i = 0; i < infos.size(); i++) {
                int type = infos.get(i).type;
                //微信绑定
                if (type == 1) {
                    // The bound look is tag STATE_BOUND, the bound label in yellow and a selected
                    // icon; the tag is what onClick reads on the next tap.
                    weixinBindLayout.setTag(STATE_BOUND);
                    weixinBindText.setText(getResources().getString(R.string.login_mode_binded_text));
                    weixinBindText.setTextColor(getResources().getColor(R.color.yellow_FFA313));
                    weixinIcon.setSelected(true);
                }
                //qq绑定
                if (type == 2) {
                    qqBindLayout.setTag(STATE_BOUND);
                    qqBindText.setText(getResources().getString(R.string.login_mode_binded_text));
                    qqBindText.setTextColor(getResources().getColor(R.color.yellow_FFA313));
                    qqIcon.setSelected(true);
                }
                //微博绑定
                if (type == 3) {
                    weiboBindLayout.setTag(STATE_BOUND);
                    weiboBindText.setText(getResources().getString(R.string.login_mode_binded_text));
                    weiboBindText.setTextColor(getResources().getColor(R.color.yellow_FFA313));
                    weiboIcon.setSelected(true);
                }
            }
        }
    }

    /**
     * 重置绑定信息UI
     */
    public void resetBindViews() {
        // All three rows go back to STATE_UNBOUND with the unbound label, gray color and
        // unselected icon. updateBindViews relies on this, so any platform missing from the new
        // list shows as unbound.
        weixinBindLayout.setTag(STATE_UNBOUND);
        weixinBindText.setText(getResources().getString(R.string.login_mode_unbind_text));
        weixinBindText.setTextColor(getResources().getColor(R.color.gray_8D8D8D));
        weixinIcon.setSelected(false);
        qqBindLayout.setTag(STATE_UNBOUND);
        qqBindText.setText(getResources().getString(R.string.login_mode_unbind_text));
        qqBindText.setTextColor(getResources().getColor(R.color.gray_8D8D8D));
        qqIcon.setSelected(false);
        weiboBindLayout.setTag(STATE_UNBOUND);
        weiboBindText.setText(getResources().getString(R.string.login_mode_unbind_text));
        weiboBindText.setTextColor(getResources().getColor(R.color.gray_8D8D8D));
        weiboIcon.setSelected(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to Umeng so the OAuth flow started by doOauthVerify
        // can deliver its outcome to authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
