/*
 * Shows the phone number currently stored for the signed-in account and offers two actions, each
 * behind a confirmation dialog: changing the number or unbinding it. Confirming a change opens
 * ModifyPhoneOneActivity. Confirming an unbind sends a request; on success it clears the stored
 * mobile field and closes this screen. The number label is filled from the stored user info, both
 * when the views are set up and in onResume.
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
 *  绑定手机(2):修改手机,解绑手机
 */
public class BindPhone2Activity extends BaseToolbarFragmentActivity implements View.OnClickListener {
    private static final String LOG_TAG = "BindPhone2Activity";
    private TextView phoneMsgView;
    private TextView changePhoneButton;
    private TextView unbindButton;
    /**
     * Set by unbindPhone and dismissed in its callbacks; no other code in this class uses it.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.bind_phone_tool_bar_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from changing the number, the screen shows the one now stored.
        showBoundPhone();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_bind_phone2;
    }

    @Override
    public void initViews() {
        phoneMsgView = (TextView) findViewById(R.id.tv_phone_msg);
        changePhoneButton = (TextView) findViewById(R.id.tv_change_phone);
        unbindButton = (TextView) findViewById(R.id.tv_unbind_phone);
        showBoundPhone();
    }

    @Override
    public void initData() {
        changePhoneButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
    }

    /**
     * 显示已绑定的电话号码
     */
    public void showBoundPhone() {
        UserDataStore userDataStore = UserDataStore.getInstance();
        // The user info is read fresh from the shared store each time, so an update saved by
        // another screen shows up here on the next call.
        UserInfor userInfor = userDataStore.getUserInfor();
        String boundPhone = userInfor.mobile;
        // The hint string is followed by "%s" and then formatted, so the label reads as the hint
        // text directly followed by the stored number; an empty mobile leaves only the hint.
        phoneMsgView.setText(String.format(getResources().getString(R.string.bind_phone2_hint_text) + "%s", boundPhone));
    }

    /**
     * 解绑手机
     */
    public void unbindPhone() {
            // The dialog is cancelable, so the user can close it without stopping the request; the
            // callbacks still run when the response arrives.
            loadingDialog = LoadingDialogUtils.createCancelableLoadingDialog(this);
            loadingDialog.show();
            HttpRequest httpRequest = new HttpRequest(ServerUrls.unbindMobileUrl);
            // The body is the JSON form of a bare HttpBaseParam; no phone number is sent, so the
            // server decides which number to unbind.
            HttpBaseParam param = new HttpBaseParam();
            String jsonParams = JsonUtils.toJsonString(param);
            httpRequest.setListener(new HttpResponseListener(CommonNoDataResult.class, new HttpResponseListener.ResponseCallback() {
                @Override
                public void onFailedResponse(HttpBaseFailedResult result) {
                    DebugLog.info(LOG_TAG, "result: " + result.toString());
                    if (result.getStatusCode() == 10001) {
                    }
                    // The failure reason is shown for every failed response, whatever the status
                    // code, and the dialog is then dismissed.
                    ToastUtils.showToast(ZaldeToApplication.getContext(), result.getReason());
                    LoadingDialogUtils.dismissDialog(loadingDialog);
                }

                @Override
                public void onSuccessResponse(Object data) {
                    handleSuccess((CommonNoDataResult) data);
                }

                public void handleSuccess(CommonNoDataResult result) {
                    // Success requires dataJson to be non-null, even though the result type is
                    // named as carrying no data.
                    if (result!= null && result.dataJson != null) {
                        UserDataStore userDataStore = UserDataStore.getInstance();
                        UserInfor userInfor = userDataStore.getUserInfor();
                        // The mobile field is set to an empty string, not null, and then saved, so
                        // later reads such as showBoundPhone see "" for an unbound account.
                        userInfor.mobile = "";
                        userDataStore.saveUserInfor(userInfor);
                        ToastUtils.showToast(ZaldeToApplication.getContext(), getResources().getString(R.string.bind_phone2_unbind_success_text));
                        // The activity is finished before the dialog is dismissed; both calls run
                        // in the same callback, so the dialog is still closed.
                        BindPhone2Activity.this.finish();
                        LoadingDialogUtils.dismissDialog(loadingDialog);
                    }
                }
            }));
            httpRequest.setPolicy(new JsonResultParser(CommonNoDataResult.class));
            HttpExecutor.getInstance(ZaldeToApplication.getContext()).execute(httpRequest, jsonParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_change_phone:
                // The title is set to an empty string, so the dialog shows only the confirmation
                // message and its two buttons.
                MessageDialog.MessageDialogBuilder messageDialog = new MessageDialog.MessageDialogBuilder(BindPhone2Activity.this);
                messageDialog.setMessage(getResources().getString(R.string.bind_phone2_change_phone_is_or_not_text));
                messageDialog.setTitle("");
                messageDialog.setConfirmButton(getResources().getString(R.string.bind_phone2_change_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming only opens ModifyPhoneOneActivity; the number itself changes
                        // on that screen, and onResume refreshes the label when the user comes
                        // back.
                        ActivityUtils.startActivity(BindPhone2Activity.this, ModifyPhoneOneActivity.class);
                    }
                });
                // The cancel button's listener does nothing; any closing of the dialog is left to
                // MessageDialog.
                messageDialog.setCancelButton(getResources().getString(R.string.bind_phone2_unbind_cancel_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                messageDialog.create().show();
                break;
            case R.id.tv_unbind_phone:
                MessageDialog.MessageDialogBuilder unbindDialog = new MessageDialog.MessageDialogBuilder(BindPhone2Activity.this);
                unbindDialog.setMessage(getResources().getString(R.string.bind_phone2_unbind_is_or_not_text));
                unbindDialog.setTitle("");
                // The unbind request is sent only after the user confirms here; tapping the unbind
                // button on its own does nothing more than open this dialog.
                unbindDialog.setConfirmButton(getResources().getString(R.string.bind_phone2_unbind_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unbindPhone();
                    }
                });
                unbindDialog.setCancelButton(getResources().getString(R.string.bind_phone2_unbind_cancel_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                unbindDialog.create().show();
                break;
        }
    }
}
