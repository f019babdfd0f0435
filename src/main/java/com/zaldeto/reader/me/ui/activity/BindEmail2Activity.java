/*
 * Shows the email bound to the stored user and offers to unbind or change it, each behind a
 * confirmation dialog. Unbinding posts a base JSON body to the unbind URL while a loading dialog
 * is up. On success, the cached user's email is set to an empty string and saved, then the screen
 * closes. Changing the email opens BindEmailActivity on top without touching the stored data.
 */
package com.zaldeto.reader.me.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.ui.commonview.MessageDialog;

/**
 * 绑定邮箱2
 */

public class BindEmail2Activity extends BaseToolbarFragmentActivity implements View.OnClickListener {
    /**
     * Tag for the debug logs of the unbind request.
     */
    public static final String LOG_TAG = "BindEmail2Activity";

    private TextView unbindEmailView;

    private TextView emailMsgView;

    private TextView changeEmailView;

    /**
     * Cancelable loading dialog, created for each unbind request and dismissed from its callbacks.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getResources().getString(R.string.bind_email_tool_bar_title));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bind_email2;
    }

    @Override
    public void initViews() {
        unbindEmailView = (TextView) findViewById(R.id.tv_unbind_email);
        emailMsgView = (TextView) findViewById(R.id.tv_email_msg);
        changeEmailView = (TextView) findViewById(R.id.tv_change_email);

        showEmail();
    }

    public void showEmail() {
        UserDataStore userDataStore = UserDataStore.getInstance();
        UserInfor userInfor = userDataStore.getUserInfor();
        String email = userInfor.email;
        emailMsgView.setText(String.format(getResources().getString(R.string.bind_email2_hint_text)+"%s", email));
    }

    @Override
    public void initData() {
        unbindEmailView.setOnClickListener(this);
        changeEmailView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_unbind_email :
                MessageDialog.MessageDialogBuilder messageDialogBuilder = new MessageDialog.MessageDialogBuilder(BindEmail2Activity.this);
                messageDialogBuilder.setMessage(getResources().getString(R.string.bind_email2_unbind_is_or_not_text));
                messageDialogBuilder.setTitle("");
                messageDialogBuilder.setConfirmButton(getResources().getString(R.string.bind_email2_unbind_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the confirm button sends the request; the cancel listener
                                // does nothing.
                                unbindEmail();
                            }
                        });
                messageDialogBuilder.setCancelButton(getResources().getString(R.string.bind_email2_unbind_cancel_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                messageDialogBuilder.create().show();
                break;
            case R.id.tv_change_email :
                MessageDialog.MessageDialogBuilder changeEmailDialogBuilder = new MessageDialog.MessageDialogBuilder(BindEmail2Activity.this);
                changeEmailDialogBuilder.setMessage(getResources().getString(R.string.bind_email2_change_email_is_or_not_text));
                changeEmailDialogBuilder.setTitle("");
                changeEmailDialogBuilder.setConfirmButton(getResources().getString(R.string.bind_email2_change_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // This screen is not finished, so it stays beneath
                                // BindEmailActivity.
                                ActivityUtils.startActivity(BindEmail2Activity.this, BindEmailActivity.class);
                            }
                        });
                changeEmailDialogBuilder.setCancelButton(getResources().getString(R.string.bind_email2_unbind_cancel_text), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                changeEmailDialogBuilder.create().show();
                break;
        }
    }


    public void unbindEmail() {
        // A new dialog is created on each call and kept in the field so both response callbacks
        // can dismiss it.
        loadingDialog = LoadingDialogUtils.createCancelableLoadingDialog(this);
        loadingDialog.show();

        HttpBaseParam httpParam = new HttpBaseParam();
        // No fields are set on the param here, so the body is the default serialized form of
        // HttpBaseParam.
        String requestBodyContent = JsonUtils.toJsonString(httpParam);

        HttpRequest unbindEmailRequest = new HttpRequest(ServerUrls.unbindEmailUrl);
        HttpResponseListener<CommonNoDataResult> unbindEmailResponseListener = new HttpResponseListener(CommonNoDataResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object result) {
                handleSuccess((CommonNoDataResult) result);
            }
            @Override
            public void onFailedResponse(HttpBaseFailedResult httpBaseFailedResult) {
                DebugLog.info(LOG_TAG, "result: " + httpBaseFailedResult.toString());
                if (httpBaseFailedResult.getStatusCode() == 10001) {

                }
                // Every failure shows the server's reason and closes the loading dialog, leaving
                // the stored email and the screen as they were.
                ToastUtils.showToast(ZaldeToApplication.getInstance(), httpBaseFailedResult.getReason());
                LoadingDialogUtils.dismissDialog(loadingDialog);
            }

            public void handleSuccess(CommonNoDataResult commonNoDataResult) {
                // Success needs a non-null dataJson; otherwise nothing here runs and the loading
                // dialog stays up until the user cancels it.
                if (commonNoDataResult != null && commonNoDataResult.dataJson != null) {
                    UserDataStore userDataStore = UserDataStore.getInstance();
                    UserInfor userInfor = userDataStore.getUserInfor();
                    // The email is cleared in the cached user info and saved, so later reads from
                    // UserDataStore see no bound email.
                    userInfor.email = "";
                    userDataStore.saveUserInfor(userInfor);

                    ToastUtils.showToast(ZaldeToApplication.getInstance(), getResources().getString(R.string.bind_email2_unbind_success_text));

                    finish();

                    // finish() only schedules the close, so this dismissal still runs after it.
                    LoadingDialogUtils.dismissDialog(loadingDialog);
                }
            }
        });
        unbindEmailRequest.setListener(unbindEmailResponseListener);
        // The parser policy maps the response body to CommonNoDataResult, the same type the
        // success callback casts to.
        unbindEmailRequest.setPolicy(new JsonResultParser(CommonNoDataResult.class));
        HttpExecutor.getInstance(ZaldeToApplication.getInstance()).execute(unbindEmailRequest, requestBodyContent);
    }
}
