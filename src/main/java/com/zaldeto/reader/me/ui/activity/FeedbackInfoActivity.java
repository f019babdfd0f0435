/*
 * Lets the user type a feedback message and a contact string, then posts both as JSON to the
 * feedback endpoint. initData installs a length filter on the message that also switches the send
 * button on or off and updates a remaining-word hint. It also adds a watcher that trims the
 * contact field to a weighted length of 40, measured by getTextLength. Tapping send checks the
 * network and that the message isn't blank, then submitFeedback shows a loading dialog and sends
 * the request. A successful reply shows a toast and closes the screen shortly after.
 */
package com.zaldeto.reader.me.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldeto.baselib.utils.UiHelper;

import com.zaldeto.baselib.utils.LoadingDialogUtils;

import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.JsonResultParser;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.HttpRequest;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.filter.LengthLimitFilter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config.ServerUrls;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.me.mapping.AddAdviceFeedbackParam;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;

import java.util.regex.Pattern;

/**
 * @描述 建议反馈
 */

public class FeedbackInfoActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {
    private EditText contentEditText;
    private EditText contactEditText;
    private TextView wordCountHint;
    private TextView sendButton;
    /**
     * Used to delay finishing the activity after a successful submit.
     */
    Handler handler = new Handler();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_feedback_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.feedback_info_tool_bar_title));
    }

    @Override
    public void initViews() {
        contentEditText = (EditText) findViewById(R.id.et_feedback_content);
        contactEditText = (EditText) findViewById(R.id.et_feedback_contact);
        wordCountHint = (TextView) findViewById(R.id.tv_left_word_hint);
        sendButton = (TextView) findViewById(R.id.tv_feedback_send);
    }

    @Override
    public void initData() {
        sendButton.setOnClickListener(this);

        // The limit of 1000 and the over-limit message are passed to LengthLimitFilter. Its
        // listener below receives a count after each change.
        LengthLimitFilter filter = new LengthLimitFilter(this, 1000, getString(R.string.advice_feedback_content_more_than_1000_hint));
        filter.setLengthChangeListener(new LengthLimitFilter.LengthChangeListener() {
            @Override
            public void onLengthChanged(int count) {
                // The button is enabled only while 1000 minus count is more than 5. Count 994
                // gives 6 and enables it; count 995 gives 5 and disables it.
                if (1000 - count > 5) {
                    sendButton.setEnabled(true);
                } else {
                    sendButton.setEnabled(false);
                }
                DebugLog.debug(TAG, count + "");
                //显示处理后的字符
                wordCountHint.setText(String.format(getString(R.string.advice_feedback_content_left_word_placeholder_hint), count));
            }
        });
        // Replacing the filters array makes this filter the only one on the message field.
        contentEditText.setFilters(new InputFilter[]{filter});
        contactEditText.addTextChangedListener(new TextWatcher() {
            // Weighted length of the contact text after the last change. It shares its name with
            // the callback's count parameter, which is why the code writes this.count.
            int count = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {//s 输入结束呈现在输入框中的信息

                String str = s.toString();
                if (!TextUtils.isEmpty(str)) {
                    this.count = getTextLength(str);
                } else {
                    this.count = 0;
                }

                // Over 40, the last character of the whole string is dropped, which may not be the
                // one just typed. setText fires this watcher again, so an over-long paste is
                // trimmed one character per call until it fits. For example, 20 CJK characters
                // weigh 40; typing one more letter gives 41 and removes that letter.
                if (this.count > 40) {
                    str = s.toString().substring(0, str.length() - 1);

                    this.count = getTextLength(str);
                    contactEditText.setText(str);
                    UiHelper.moveCursorToEnd(contactEditText);//光标移到最后
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_feedback_send:
                // The network check comes first, so with no connection the blank-message hint
                // never appears.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    if (!isContentBlank()) {
                        submitFeedback();
                    }
                } else {
                    ToastUtils.showToast(ZaldeToApplication.getInstance(), getResources().getString(R.string.network_unavailable_hint));
                }
                break;
        }
    }

    public void submitFeedback() {
        // Both fields are trimmed before sending. isContentBlank has already made sure the trimmed
        // message is not empty.
        final String content = contentEditText.getText().toString().trim();
        final String contact = contactEditText.getText().toString().trim();
        // The dialog is stored in the dialog field so both callbacks below can dismiss it.
        dialog = LoadingDialogUtils.buildLoadingDialog(this, getString(R.string.feedback_submitting), false);
        dialog.show();
        AddAdviceFeedbackParam param = new AddAdviceFeedbackParam();
        param.content = content;
        param.contact = contact;
        String paramJson = JsonUtils.toJsonString(param);

        HttpRequest httpRequest = new HttpRequest(ServerUrls.feedbackAddUrl);
        httpRequest.setListener(new HttpResponseListener<CommonNoDataResult>
                (CommonNoDataResult.class, new HttpResponseListener.ResponseCallback<CommonNoDataResult>() {
                    @Override
                    public void onSuccessResponse(CommonNoDataResult result) {
                        handleResult(result);
                    }

                    public void handleResult(CommonNoDataResult result) {
                        // Success handling runs only when both the result and its dataJson are
                        // non-null. It then dismisses the dialog, shows a toast, and finishes the
                        // activity 200 ms later.
                        if (result != null && result.dataJson != null) {
                            DebugLog.debug(TAG, "result: " + result.toString());
                            LoadingDialogUtils.dismissDialog(dialog);
                            ToastUtils.showToast(ZaldeToApplication.getInstance(), getResources().getString(R.string.advice_feedback_send_success));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 200);
                        }
                    }

                    @Override
                    public void onFailedResponse(HttpBaseFailedResult result) {
                        LoadingDialogUtils.dismissDialog(dialog);
                        DebugLog.debug(TAG, "result: " + result.toString());
                        ToastUtils.showToast(ZaldeToApplication.getInstance(), result.getReason());
                    }
                }));
        // The parser policy is given the same result class as the listener.
        httpRequest.setPolicy(new JsonResultParser(CommonNoDataResult.class));
        HttpExecutor.getInstance(ZaldeToApplication.getInstance()).execute(httpRequest, paramJson);
    }

    /**
     * 判断反馈内容是否为空
     */
    public boolean isContentBlank() {
        String content = contentEditText.getText().toString().trim();
        // Whitespace-only input counts as blank because of the trim.
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(ZaldeToApplication.getInstance(), getResources().getString(R.string.advice_feedback_content_blank_hint));
            UiHelper.moveCursorToEnd(contentEditText);
            return true;
        }
        return false;
    }

    public SpannableStringBuilder highlightRange(String fullString, int start, int end, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(fullString);
        ForegroundColorSpan span = new ForegroundColorSpan(color);
        // Characters from start up to end minus one are colored. With SPAN_EXCLUSIVE_INCLUSIVE,
        // text later inserted at end also takes the color, while text inserted at start does not.
        // For example, highlightRange("abcdef", 1, 3, c) colors "bc".
        builder.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return builder;
    }

    public int getTextLength(String text) {
        int length = 0;
        if (!TextUtils.isEmpty(text)) {
            // The pattern matches one character in the CJK Unified Ideographs block, U+4E00 to
            // U+9FFF.
            Pattern p = Pattern.compile("^[\u4e00-\u9fff]+$");
            char[] words = text.toCharArray();
            // Each char counts 2 if it is in that block and 1 otherwise, so "ab中" gives 1 + 1 + 2
            // = 4. Null or empty text gives 0.
            for (int i = 0; i < words.length; i++) {
                if (p.matcher(String.valueOf(words[i])).find()) {
                    //中文字符计为两个长度
                    length += 2;
                    continue;
                }
                //数字或英文 一个字符
                length += 1;
            }
            //汉字字符6个 英文字符6个, 长度为18 ,
        }
        return length;
    }
}
