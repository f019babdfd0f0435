/*
 * Lets the user sign in either by handing off to the phone-login screen or through an
 * authorization run by UMShareAPI, whose token AccountApi exchanges for a UserInfor. The static
 * starters put the flag, from and autoFinish extras on the Intent, and initData reads flag and
 * from back. A completed authorization goes from authListener into AccountApi.loginByThird and, on
 * success, into onLoggedIn. onLoggedIn stores the user in UserAccountManager, broadcasts the flag
 * and may finish the screen. The loggedIn field links onLoggedIn to onBackPressed, which sends the
 * cancel broadcast only when no login happened.
 */
package com.zaldeto.reader.me.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.mapping.LoginByThirdParam;
import com.zaldeto.reader.me.mapping.LoginByThirdResult;
import com.zaldeto.reader.me.mapping.UserInfor;

import java.util.Map;

/**
 * 登录界面: the phone login (LoginByPhoneActivity, then the SMS code screen) or a third-party
 * account (QQ, WeChat, Weibo).
 * "from" names the calling screen; "flag", when set, is the broadcast action sent after a login
 * and, for "ACTION_READER_LOGIN", after a cancel too, as the phone-login screens do.
 */
public class LoginActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {

    /**
     * These are the Intent extra keys shared by the starters, initData and onLoggedIn. autoFinish
     * is read straight from the Intent in onLoggedIn and is not kept in a field.
     */
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_FLAG = "flag";
    public static final String EXTRA_AUTO_FINISH = "autoFinish";

    private TextView errorHint;
    private String flag;
    private int from;
    /**
     * Only onLoggedIn sets this; onBackPressed reads it to decide whether a cancel broadcast goes
     * out.
     */
    private boolean loggedIn;
    /**
     * Holds the platform chosen in loginByThird until authListener.onComplete, which needs it to
     * pick the key for the user id.
     */
    private int thirdPlatform;

    /**
     * Every start overload ends in startWithFlagFromAndAutoFinish with autoFinish true; a missing
     * flag is passed as null and a missing from as 0.
     */
    public static void startWithFrom(Context context, int from) {
        startWithFlagFromAndAutoFinish(context, null, from, true);
    }

    public static void startWithFlag(Context context, String flag) {
        startWithFlagFromAndAutoFinish(context, flag, 0, true);
    }

    public static void startWithFlagAndFrom(Context context, String flag, int from) {
        startWithFlagFromAndAutoFinish(context, flag, from, true);
    }

    public static void start(Context context, String flag) {
        startWithFlag(context, flag);
    }

    public static void start(Context context, int from) {
        startWithFrom(context, from);
    }

    public static void startWithFlagFromAndAutoFinish(Context context, String flag, int from, boolean autoFinish) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_FLAG, flag);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_AUTO_FINISH, autoFinish);
        // On Android, starting an activity from a non-Activity context such as the application
        // context requires FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    public void initViews() {
        setTitleText(getString(R.string.login_title));
        errorHint = (TextView) findViewById(R.id.tv_login_error_hint);
        findViewById(R.id.tv_login_by_phone).setOnClickListener(this);
        findViewById(R.id.iv_login_qq).setOnClickListener(this);
        findViewById(R.id.iv_login_weixin).setOnClickListener(this);
        findViewById(R.id.iv_login_weibo).setOnClickListener(this);
    }

    @Override
    public void initData() {
        flag = getIntent().getStringExtra(EXTRA_FLAG);
        // from defaults to 0 when the extra is absent, and it is only logged, in onLoggedIn.
        from = getIntent().getIntExtra(EXTRA_FROM, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_login_by_phone) {
            // The phone screens log in themselves and close back to this screen with the flag.
            LoginByPhoneActivity.start(this, flag);
            // This screen closes right after the hand-off, so its onLoggedIn and onBackPressed
            // never run for a phone login.
            finish();
        } else if (id == R.id.iv_login_qq) {
            loginByThird(LoginByThirdParam.LOGIN_BY_THIRD_PLATFORM_QQ, SHARE_MEDIA.QQ);
        } else if (id == R.id.iv_login_weixin) {
            loginByThird(LoginByThirdParam.LOGIN_BY_THIRD_PLATFORM_WEIXIN, SHARE_MEDIA.WEIXIN);
        } else if (id == R.id.iv_login_weibo) {
            loginByThird(LoginByThirdParam.LOGIN_BY_THIRD_PLATFORM_SINA_WEIBO, SHARE_MEDIA.SINA);
        }
    }

    private void showError(String text) {
        errorHint.setText(text);
        errorHint.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the platform's authorization through Umeng, then logs in with the token it gives.
     */
    public void loginByThird(int platform, SHARE_MEDIA media) {
        // This is stored before authorization starts because the callback gets only a SHARE_MEDIA,
        // and the id key is chosen from this int.
        thirdPlatform = platform;
        UMShareAPI.get(this).doOauthVerify(this, media, authListener);
    }

    private final UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // A callback that arrives after the screen has started closing, or one with no data
            // map, is dropped and no error is shown.
            if (isFinishing() || data == null) {
                return;
            }
            LoginByThirdParam param = new LoginByThirdParam();
            param.code = data.get("access_token");
            // For the SINA_WEIBO platform the user id comes from the "uid" entry; every other
            // platform reads "openid".
            param.openid = thirdPlatform == LoginByThirdParam.LOGIN_BY_THIRD_PLATFORM_SINA_WEIBO ? data.get("uid") : data.get("openid");
            param.osVersion = Build.VERSION.RELEASE;
            param.brand = Build.BRAND;
            param.model = Build.MODEL;
            AccountApi.loginByThird(new HttpResponseListener<LoginByThirdResult>(LoginByThirdResult.class,
                    new HttpResponseListener.ResponseCallback<LoginByThirdResult>() {
                        @Override
                        public void onSuccessResponse(LoginByThirdResult response) {
                            onLoggedIn(response.dataJson);
                        }

                        @Override
                        public void onFailedResponse(HttpBaseFailedResult failure) {
                            // The failure reason is shown in errorHint and the screen stays open,
                            // so the user can try another platform.
                            showError(failure.getReason());
                        }
                    }), LoginActivity.this, param);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            showError(getString(R.string.login_third_failed));
        }

        // A cancel shows nothing and leaves loggedIn false, so a later back press can still send
        // the cancel broadcast.
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
        }
    };

    private void onLoggedIn(UserInfor userInfor) {
        // A success reply without dataJson is ignored: no toast, no broadcast, and loggedIn stays
        // false.
        if (userInfor == null) {
            return;
        }
        DebugLog.info(TAG, "logged in from " + from);
        loggedIn = true;
        UserAccountManager.getInstance().login(userInfor);
        // The broadcast action is the caller's flag; a null or empty flag sends nothing.
        if (!TextUtils.isEmpty(flag)) {
            sendBroadcast(new Intent(flag));
        }
        ToastUtils.showToast(this, R.string.login_by_phone_login_success);
        // This defaults to true when the extra is missing, and every convenience starter sets it
        // to true.
        if (getIntent().getBooleanExtra(EXTRA_AUTO_FINISH, true)) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so UMShareAPI can deliver the authorization outcome to authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super runs first, so the screen is already finishing when the broadcast goes out.
        super.onBackPressed();
        // Only the "ACTION_READER_LOGIN" flag gets a cancel broadcast, marked by this extra; any
        // other flag is broadcast only after a successful login.
        if (!loggedIn && "ACTION_READER_LOGIN".equals(flag)) {
            Intent intent = new Intent(flag);
            intent.putExtra("FLAG_READER_LOGIN_CANCEL", true);
            sendBroadcast(intent);
        }
    }
}
