/*
 * Lets the signed-in user report a user, a dynamic or a post by its id, picking one reason from a
 * radio group. start packs the id and the object kind into the intent, and onCreate reads them
 * back. The kind may arrive as an int or as a numeric string. The radio group keeps reportReason
 * current, starting at the first option. A submit tap sends a logged-out user to login; otherwise
 * it calls one of three endpoints by kind. Each endpoint shows the server's failure reason or a
 * generic toast, and on success it toasts and closes the screen.
 */
package com.zaldeto.reader.message.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.ReportDynamicParam;
import com.zaldeto.reader.me.mapping.post.ReportPostParam;
import com.zaldeto.reader.me.api.DynamicApi;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.ui.activity.LoginActivity;
import com.zaldeto.reader.message.mapping.message.ReportUserParam;
import com.zaldeto.reader.message.api.SessionApi;

/**
 *
 * 用户举报页面
 */
public class UserReportActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {

    /**
     * Object-kind codes carried in EXTRA_REPORT_OBJECT; onClick dispatches on them.
     */
    public static final int REPORT_OBJECT_USER = 0;

    public static final int REPORT_OBJECT_DYNAMIC = 1;

    public static final int REPORT_OBJECT_POST = 2;

    private static final String EXTRA_ID    = "id";

    private static final String EXTRA_REPORT_OBJECT = "reportobject";

    /**
     * Sent as the report's id; it is null if the intent carried no id extra.
     */
    private String targetId                 = null;

    /**
     * Any value other than the three kind codes, including -1 from an unparsable extra, makes
     * submit do nothing for a logged-in user.
     */
    private int reportObject                = 0;

    /**
     * Reason code sent as the param type: the first four buttons give 1 to 4, and the fifth gives
     * 0.
     */
    private int reportReason                = 0;

    /**
     * A null context is ignored. targetId is stored as given, even when null.
     */
    public static void start(Context context, String targetId, int reportObject){
        if(context != null) {
            Intent intent = new Intent(context, UserReportActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_ID, targetId);
            bundle.putInt(EXTRA_REPORT_OBJECT, reportObject);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both extras are read before super.onCreate, so the fields hold their values before any
        // setup that call triggers.
        targetId = getIntent().getStringExtra(EXTRA_ID);
        // -1 marks an extra that is missing or was put as a non-int. Example: a kind put as the
        // string "2" makes getIntExtra return -1, and the parse below then yields 2.
        reportObject = getIntent().getIntExtra(EXTRA_REPORT_OBJECT, -1);
        // 参数也可能以字符串形式传入
        if (reportObject == -1) {
            try {
                // A missing or non-numeric string throws here; the catch leaves reportObject at
                // -1.
                reportObject = Integer.valueOf(getIntent().getStringExtra(EXTRA_REPORT_OBJECT));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.tv_user_report_activity_title));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_user_report;
    }

    @Override
    public void initViews() {
        RadioGroup rg = (RadioGroup)findViewById(R.id.rg_reason);
        // Unknown ids leave reportReason unchanged.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rb_reason_1) {
                    reportReason = 1;
                } else if (checkedId == R.id.rb_reason_2) {
                    reportReason = 2;
                } else if (checkedId == R.id.rb_reason_3) {
                    reportReason = 3;
                } else  if (checkedId == R.id.rb_reason_4) {
                    reportReason = 4;
                } else if (checkedId == R.id.rb_reason_5) {
                    reportReason = 0;
                }
            }
        });
        RadioButton radioButton = (RadioButton)findViewById(R.id.rb_reason_1);
        // Checking the first button fires the listener, so reportReason starts at 1 rather than
        // its field default of 0.
        radioButton.setChecked(true);

        View submitView = findViewById(R.id.tv_submit_report);
        submitView.setOnClickListener(this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.tv_submit_report == id) {
            // No report is sent on this tap; after logging in, the user must press submit again.
            if(!UserAccountManager.getInstance().isLoggedIn()) {
                LoginActivity.startWithFrom(this, 0);
            } else {
                if (reportObject == REPORT_OBJECT_USER) {
                    reportUser();
                } else if (reportObject == REPORT_OBJECT_DYNAMIC) {
                    reportDynamic();
                } else if (reportObject == REPORT_OBJECT_POST) {
                    reportPost();
                }
            }
        }
    }

    /**
     * Sends targetId and reportReason through SessionApi, passing this activity with the listener.
     * A failure toasts the server reason when it is non-empty, or a generic failure message
     * otherwise. Success toasts and finishes the activity. Toasts use the application context, so
     * they do not depend on this activity, which finish closes.
     */
    public void reportUser() {
        ReportUserParam param = new ReportUserParam();
        param.id = targetId;
        param.type = reportReason;

        SessionApi.reportUser(new HttpResponseListener<HttpBaseResult>(HttpBaseResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object result) {
                handleSuccess((HttpBaseResult) result);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                if (TextUtils.isEmpty(result.getReason())){
                    ToastUtils.showToast(ZaldeToApplication.getAppContext(), R.string.toast_user_report_activity_reprot_failed);
                }else{
                    ToastUtils.showToast(ZaldeToApplication.getAppContext(), result.getReason());
                }
            }

            public void handleSuccess(HttpBaseResult result) {
                ToastUtils.showToast(ZaldeToApplication.getAppContext(), R.string.toast_user_report_activity_reprot_succeed);
                finish();
            }

        }), this, param);

    }

    /**
     * Same flow as reportUser, but through SocialApi, with the result mapped to
     * CommonNoDataResult.
     */
    public void reportPost() {
        ReportPostParam param = new ReportPostParam();
        param.id = targetId;
        param.type = reportReason;

        SocialApi.reportPost(new HttpResponseListener<CommonNoDataResult>(CommonNoDataResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object result) {
                handleSuccess((CommonNoDataResult) result);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                if (TextUtils.isEmpty(result.getReason())){
                    ToastUtils.showToast(ZaldeToApplication.getAppContext(), R.string.toast_user_report_activity_reprot_failed);
                }else{
                    ToastUtils.showToast(ZaldeToApplication.getAppContext(), result.getReason());
                }
            }

            public void handleSuccess(CommonNoDataResult result) {
                ToastUtils.showToast(ZaldeToApplication.getAppContext(), R.string.toast_user_report_activity_reprot_succeed);
                finish();
            }

        }), this, param);

    }

    /**
     * Same flow as reportUser, but through DynamicApi with a ReportDynamicParam.
     */
    public void reportDynamic() {
        ReportDynamicParam param = new ReportDynamicParam();
        param.id = targetId;
        param.type = reportReason;

        DynamicApi.reportDynamic(new HttpResponseListener<HttpBaseResult>(HttpBaseResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object result) {
                handleSuccess((HttpBaseResult) result);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                if (TextUtils.isEmpty(result.getReason())){
                    ToastUtils.showToast(ZaldeToApplication.getAppContext(), R.string.toast_user_report_activity_reprot_failed);
                }else{
                    ToastUtils.showToast(ZaldeToApplication.getAppContext(), result.getReason());
                }
            }

            public void handleSuccess(HttpBaseResult result) {
                ToastUtils.showToast(ZaldeToApplication.getAppContext(), R.string.toast_user_report_activity_reprot_succeed);
                finish();
            }

        }), this, param);
    }

}
