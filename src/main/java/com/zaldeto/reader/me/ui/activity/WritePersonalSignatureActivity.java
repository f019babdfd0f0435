/*
 * Edits the user's personal signature in a length-limited emoji text field and saves it from the
 * toolbar subtitle button. The "from" extra, read in onCreate, chooses the save path: 1 sends the
 * text to the server through AccountApi, and anything else returns it as "newSignature" in the
 * result intent. A LengthLimitFilter caps the input and reports length changes to a counter view,
 * while a TextWatcher enables or greys out the save button as the text changes.
 */
package com.zaldeto.reader.me.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.filter.LengthLimitFilter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.ui.commonview.EmojiEditText;
import com.zaldeto.reader.me.mapping.UpdateInfoParam;
import com.zaldeto.reader.me.mapping.UpdateInfoResult;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.api.AccountApi;

public class WritePersonalSignatureActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {

    /**
     * Limit in the filter's length units; the counter shows half of the remaining units out of 20.
     */
    private static final int MAX_LENGTH = 40;

    private EmojiEditText signatureEdit;
    private TextView saveButton;
    private int fromSource;
    private TextView remainWordsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.write_personal_signature_tool_bar_title));
        setSubTitle(getResources().getString(R.string.write_personal_signature_save));
        // Same fallback as elsewhere: an int extra first, then a string extra; if neither gives a
        // number it stays -1.
        fromSource = getIntent().getIntExtra("from", -1);
        if (-1 == fromSource) {
            try {
                fromSource = Integer.valueOf(getIntent().getStringExtra("from"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_write_personal_signaure;
    }

    @Override
    public void initViews() {
        signatureEdit = (EmojiEditText) findViewById(R.id.et_publish_content);
        // The toolbar subtitle doubles as the save button.
        saveButton = getSubTitleView();
        remainWordsView = (TextView) findViewById(R.id.tv_remain_words);

    }

    @Override
    public void initData() {
        if (saveButton != null) {
            saveButton.setOnClickListener(this);
        }
        String toast = getString(R.string.write_personal_signature_more_than_20_hint);
        LengthLimitFilter lengthLimitFilter = new LengthLimitFilter(this, MAX_LENGTH, toast);
        lengthLimitFilter.setLengthChangeListener(new LengthLimitFilter.LengthChangeListener() {
            @Override
            public void onLengthChanged(int length) {
                DebugLog.info(TAG, length + "");
                // For example, a reported length of 10 shows "15/20", because (40 - 10) / 2 = 15.
                // A non-zero length turns on save here, but the text watcher below can turn it off
                // again.
                remainWordsView.setText((MAX_LENGTH - length) / 2 + "/20");
                if (length != 0) {
                    getSubTitleView().setTextColor(getResources().getColor(R.color.white));
                    getSubTitleView().setEnabled(true);
                }
            }
        });
        // The filter is installed before the initial setText, so the incoming signature also
        // passes through the length limit.
        signatureEdit.setFilters(new InputFilter[]{lengthLimitFilter});
        signatureEdit.setToastMessage(toast);
        signatureEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString().trim();
                // Save is disabled for blank text or more than MAX_LENGTH characters after
                // trimming; whitespace alone counts as empty.
                if (TextUtils.isEmpty(content) || content.length() > MAX_LENGTH) {
                    getSubTitleView().setTextColor(getResources().getColor(R.color.white_99FFFFFF));
                    getSubTitleView().setEnabled(false);
                } else {
                    getSubTitleView().setTextColor(getResources().getColor(R.color.white));
                    getSubTitleView().setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        String signatureStr = getIntent().getStringExtra("intro");
        // Setting the text runs the watcher, so the save button's state matches the initial
        // signature; the cursor then moves to the end, or to 0 when there is none.
        signatureEdit.setText(signatureStr);
        int length = 0;
        if (signatureStr != null) {
            length = signatureStr.length();
        }
        signatureEdit.setSelection(length);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == saveButton.getId()) {
            Intent intent = getIntent();
            // Stays empty only if the edit field was never bound; in that case no "newSignature"
            // extra is added.
            String intro = "";
            if (signatureEdit != null) {
                intro = signatureEdit.getText().toString().trim();
                intent.putExtra("newSignature", intro);
            }
            if (fromSource == 1) {
                updateSignature(intro);
            } else {
                setResult(RESULT_OK, intent);
                finish();
            }
            // The click is reported on both paths, after the save or return has started.
            StatReporter.reportEventPair(WritePersonalSignatureActivity.this, "Click", "name", "personalInfo1");
        }
    }

    @Override
    public void onBackPressed() {
        // Back leaves without saving; the event is reported after finishing has begun.
        super.onBackPressed();
        StatReporter.reportEventPair(WritePersonalSignatureActivity.this, "Click", "name", "personalInfo2");

    }

    private void updateSignature(String intro) {
        dialog = LoadingDialogUtils.createCancelableLoadingDialog(WritePersonalSignatureActivity.this);
        dialog.show();
        UpdateInfoParam updateInfoParam = new UpdateInfoParam();
        // Only intro is set on the request.
        updateInfoParam.intro = intro;
        AccountApi.updateInfo(
                new HttpResponseListener<>(UpdateInfoResult.class,
                        new HttpResponseListener.ResponseCallback<UpdateInfoResult>() {
                            @Override
                            public void onSuccessResponse(UpdateInfoResult result) {
                                if (!ActivityUtils.isActivityFinishing(WritePersonalSignatureActivity.this)) {
                                    LoadingDialogUtils.dismissDialog(dialog);
                                    if (result != null && result.dataJson != null) {
                                        DebugLog.info(TAG, "result: " + result.toString());
                                        UserInfor userInfor = result.dataJson;
                                        UserDataStore.getInstance().saveUserInfor(userInfor);
                                    }
                                    finish();
                                }
                            }

                            @Override
                            public void onFailedResponse(HttpBaseFailedResult failedResult) {
                                if (!ActivityUtils.isActivityFinishing(WritePersonalSignatureActivity.this)) {
                                    LoadingDialogUtils.dismissDialog(dialog);
                                    // On failure the reason is shown as a toast and the screen
                                    // stays open, so the user can retry; success caches the
                                    // returned profile and closes.
                                    ToastUtils.showToast(ZaldeToApplication.getAppContext(), failedResult.getReason());
                                }
                            }
                        }), WritePersonalSignatureActivity.this, updateInfoParam);
    }
}
