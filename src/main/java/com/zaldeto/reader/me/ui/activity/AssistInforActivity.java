/*
 * Collects diagnostic text about the current user, the app build and the device into one text
 * view, which the copy button puts on the clipboard. The text is built by appending three blocks
 * in order (user, version, then device), each ended by a blank line. For the channel checked in
 * initData, a long press on the title opens CommandActivity for a result. When that returns
 * RESULT_OK, the text is cleared and rebuilt so any change it made shows up.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DeviceUtils2;
import com.zaldeto.baselib.utils.DeviceUtils3;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.Flags;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.baselib.utils.TextMeasure;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.AppInfoUtils;
import com.zaldeto.reader.me.mapping.UserInfor;

public class AssistInforActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {

    /**
     * Request code that links the CommandActivity launch to its result in onActivityResult.
     */
    private static final int REQUEST_COMMAND = 100;

    private TextView infoText;

    private TextView copyText;

    public static void start(Context context) {
        // A null context is ignored instead of throwing.
        if (context != null) {
            context.startActivity(new Intent(context, AssistInforActivity.class));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_assist_infor_activity));
        // Each append step checks infoText for null, so nothing is written if the view is not
        // bound yet.
        appendAllInfo();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_assist_infor;
    }

    @Override
    public void initViews() {
        infoText = (TextView) findViewById(R.id.tv_assist_infor);
        copyText = (TextView) findViewById(R.id.tv_copy);
    }

    @Override
    public void initData() {
        String channel = AppInfoUtils.getChannel(ZaldeToApplication.getInstance());
        // The long-press entry to CommandActivity is wired only when the build channel equals this
        // value; other channels get just the copy button.
        if ("hyapp1002".equals(channel)) {
            getTitleView().setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CommandActivity.start(AssistInforActivity.this, REQUEST_COMMAND);
                    return true;
                }
            });
        }
        copyText.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_COMMAND == requestCode && resultCode == RESULT_OK) {
            if (infoText != null) {
                // Cleared first because appendAllInfo only appends; without this the rebuilt text
                // would follow the old text.
                infoText.setText("");
            }
            // Rebind data
            appendAllInfo();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_copy:
                // Copies the whole text as currently shown, including any rebuild after
                // CommandActivity returned.
                TextMeasure.copyToClipboard(this, infoText.getText().toString());
                ToastUtils.showToast(this, getString(R.string.bookread_selecttext_copy_succeed));
                break;
            default:
        }
    }

    private void appendAllInfo() {
        appendUserInfo();
        appendVersionInfo();
        appendDeviceInfo();
    }

    private void appendUserInfo() {
        // userId ends up as the stored id, or as a marker saying the id is empty or the user info
        // is missing, so the userId line is always written.
        String userId = "";
        UserDataStore userDataStore = UserDataStore.getInstance();
        UserInfor userInfor = userDataStore.getUserInfor();
        if (userInfor != null) {
            if (TextUtils.isEmpty(userInfor.userId)) {
                userId = "userId is null";
            } else {
                userId = userInfor.userId;
            }
        } else {
            userId = "userInfor is null";
        }
        if (infoText != null) {
            infoText.append("userKey: " + DeviceUtils2.getDeviceId(this) + "\n");
            infoText.append("wid: " + DeviceUtils3.getDeviceUuid(this) + "\n");
            infoText.append("userId: " + userId + "\n\n");
        }
    }

    private void appendVersionInfo() {
        // Failures from the version lookups are printed and swallowed; lines appended before the
        // failure stay in the view.
        try {
            if (infoText != null) {
                infoText.append("versionCode: " + AppInfoUtils.getVersionCode(this) + "\n");
                infoText.append("versionName: " + AppInfoUtils.getDisplayVersionName(this) + "\n");
                infoText.append("isDebugMode: " + Flags.debugEnabled + "\n");
                infoText.append("isPreReleaseMode: " + Flags.verboseEnabled + "\n");
                infoText.append("isLogDebugMode: " + Flags.traceEnabled + "\n\n");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void appendDeviceInfo() {
        String[] supportedAbis = null;
        // Build.SUPPORTED_ABIS exists only from API 21; older devices report the primary and
        // secondary ABI fields instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            supportedAbis = Build.SUPPORTED_ABIS;
        } else {
            supportedAbis = new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }

        StringBuilder sb = new StringBuilder();
        // Every ABI is followed by ", ", so the line keeps a trailing separator, e.g. "arm64-v8a,
        // armeabi-v7a, ".
        for (String abi : supportedAbis) {
            sb.append(abi + ", ");
        }

        if (infoText != null) {
            infoText.append("apiLevel: " + DeviceUtils4.getSdkInt() + "\n");
            infoText.append("phone: " + DeviceUtils4.getBrand() + ", " + DeviceUtils4.getModel() + "\n");
            infoText.append("supportedAbis: " + sb + "\n");
            infoText.append("isNetworkAvailable: " + NetworkUtils.isNetworkAvailable(this) + "\n");
            infoText.append("networkType: " + NetworkUtils.getNetworkType(this) + "\n\n");
        }
    }
}
