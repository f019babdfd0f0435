/*
 * Shows the signed-in user's profile (avatar, nickname, gender, region and whether a phone or
 * email is bound), read from UserDataStore, and sends edits to the server through
 * AccountApi.updateInfo. refreshUserInfo fills the views in initViews and again on every onResume,
 * so changes made on the binding screens show when the user returns. Nickname and gender edits go
 * straight to updateUserInfo. An avatar change takes a longer path: the photo picker or the
 * camera, whose results come back through broadcasts caught by registerPhotoReceiver, then the
 * crop screen under request code 3, then onActivityResult, which reads the cropped file,
 * Base64-encodes it and uploads it. The receiver registered in initViews is unregistered in
 * onDestroy.
 */
package com.zaldeto.reader.me.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.Base64FileUtil;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.UiHelper;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.baselib.widget.filter.LengthLimitFilter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.bean.AlbumManager;
import com.zaldeto.reader.me.bean.PhotoItem;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.me.helper.CacheDirHelper;
import com.zaldeto.reader.me.mapping.UpdateInfoParam;
import com.zaldeto.reader.me.mapping.UpdateInfoResult;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.receiver.MyBroadcast;
import com.zaldeto.reader.me.ui.commonview.SelectSexDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyInfoActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {

    public static final String TAG = "MyInfoActivity";

    /**
     * Type codes passed to updateUserInfo; the success callback compares them to decide which
     * single view to refresh after saving the server's reply.
     */
    public static final int UPDATE_NICKNAME = 1;
    public static final int UPDATE_SEX = 2;
    public static final int UPDATE_AVATAR = 3;
    public static final int UPDATE_NONE = 0;

    /**
     * Request code for the camera intent; the crop screen is started with the literal code 3,
     * which onActivityResult tests separately.
     */
    public static final int REQUEST_TAKE_PHOTO = 1;

    private RelativeLayout headPicLayout;

    private RelativeLayout nicknameLayout;
    private TextView nicknameText;

    private RelativeLayout positionLayout;
    private TextView positionText;

    private RelativeLayout sexLayout;
    private TextView sexText;

    private RelativeLayout bindPhoneLayout;
    private TextView bindPhoneText;

    private RelativeLayout loginModeLayout;
    private RelativeLayout bindEmailLayout;
    private TextView bindEmailText;

    private CircleImageView headPicView;
    /**
     * Snapshot from UserDataStore, replaced on each refreshUserInfo; onClick reads its mobile and
     * email to choose which binding screen to open.
     */
    private UserInfor userInfo;
    /**
     * Reassigned on every updateUserInfo call; the response callbacks dismiss whatever dialog this
     * field holds when they run.
     */
    private Dialog loadingDialog;

    private MyBroadcast myBroadcast;
    private BroadcastReceiver photoReceiver;
    private EditText nicknameInput;
    private TextView wordNumberHint;
    private InputMethodManager inputMethodManager;
    private Activity activity;
    /**
     * Set by takePhoto just before the camera starts and read in onActivityResult to hand the
     * captured file to the crop screen, because the camera writes to this path rather than
     * returning the image in the result intent.
     */
    private String cameraPhotoPath;
    /**
     * Path of the cropped image, taken from the crop screen's "head_path" extra.
     */
    private String croppedPhotoPath;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_my_info;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getResources().getString(R.string.my_info_tool_bar_title));
    }

    @Override
    public void initViews() {
        // Kept so the anonymous listeners and the receiver can reach the activity, where a bare
        // this would mean the inner class.
        activity = this;
        headPicLayout = (RelativeLayout) findViewById(R.id.rl_head_pic);
        positionLayout = (RelativeLayout) findViewById(R.id.rl_position);
        nicknameLayout = (RelativeLayout) findViewById(R.id.rl_nickname);
        positionText = (TextView) findViewById(R.id.tv_position);
        sexLayout = (RelativeLayout) findViewById(R.id.rl_sex);
        bindPhoneLayout = (RelativeLayout) findViewById(R.id.rl_bind_phone);
        bindEmailLayout = (RelativeLayout) findViewById(R.id.rl_bind_email);
        loginModeLayout = (RelativeLayout) findViewById(R.id.rl_login_mode);
        bindPhoneText = (TextView) findViewById(R.id.tv_bind_phone);
        bindEmailText = (TextView) findViewById(R.id.tv_bind_email);
        headPicView = (CircleImageView) findViewById(R.id.iv_my_info_head_pic);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        nicknameText = (TextView) findViewById(R.id.tv_nick_name);
        sexText = (TextView) findViewById(R.id.tv_sex);
        // Must run after all the findViewById calls above, since it writes into those views; the
        // receiver registered next is unregistered in onDestroy.
        refreshUserInfo();
        registerPhotoReceiver();

    }

    @Override
    public void initData() {
        // Every row shares this activity as listener, and onClick dispatches on the view id.
        headPicLayout.setOnClickListener(this);
        positionLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        bindPhoneLayout.setOnClickListener(this);
        bindEmailLayout.setOnClickListener(this);
        loginModeLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the store on every resume so a phone or email bound on another screen shows up
        // without restarting this one.
        refreshUserInfo();
    }

    public void refreshUserInfo() {
        userInfo = UserDataStore.getInstance().getUserInfor();
        DebugLog.info(TAG, "mLogonBean-----" + userInfo);
        String avatar = userInfo.avatar;
        int sex = userInfo.sex;
        String nick = userInfo.nick;
        String mobile = userInfo.mobile;
        String email = userInfo.email;
        // The default avatar serves as both the placeholder and the error image, so the circle
        // shows a picture while loading or if the stored avatar source fails.
        ImageRequest request = new ImageRequest.Builder()
                .setSource(avatar)
                .setPlaceholder(AvatarUtils.getDefaultAvatar())
                .setErrorResId(AvatarUtils.getDefaultAvatar())
                .setTarget(headPicView)
                .build();
        ImageLoader.getInstance().loadImage(this, request);
        // Gender codes are 1 for male and 2 for female; any other value leaves the sex text as it
        // already was.
        if (sex == 1) {
            sexText.setText(getResources().getString(R.string.my_info_sex_male_text));
        } else if (sex == 2) {
            sexText.setText(getResources().getString(R.string.my_info_sex_female_text));
        }
        nicknameText.setText(nick);
        String positionStr = AppConfigStore.getInstance().getAreaLocation();
        // An empty stored area falls back to the select_area_china_text string.
        String showPositionStr = TextUtils.isEmpty(positionStr) ? getString(R.string.select_area_china_text) : positionStr;
        positionText.setText(showPositionStr);
        // Each binding row shows the "unbound" label only when the value is empty; a bound number
        // or address is not displayed, and the text is cleared instead.
        if(TextUtils.isEmpty(mobile)) {
            bindPhoneText.setText(getResources().getString(R.string.my_info_unbind_text));
        } else {
            bindPhoneText.setText("");
        }
        if(TextUtils.isEmpty(email)) {
            bindEmailText.setText(getResources().getString(R.string.my_info_unbind_text));
        } else {
            bindEmailText.setText("");
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.rl_head_pic:
                try{
                    // Passes TAG to the picker; the photo receiver acts only on broadcasts whose
                    // "flag" extra equals TAG. Any exception from the launch is shown as a toast.
                    PhotoSingleSelectActivity.launch(activity, TAG);
                }catch (Exception ex){
                    ToastUtils.showToast(this,"找不到系统相册");
                }
                break;
            case R.id.rl_sex:
                SelectSexDialog sexDialog = new SelectSexDialog(activity);
                // Either choice sends a request carrying only the gender code (1 or 2) with
                // UPDATE_SEX; the sex text changes only after the server replies.
                sexDialog.setOnSexSelectListener(new SelectSexDialog.OnSexSelectListener() {
                    @Override
                    public void onMaleClick(View view) {
                        UpdateInfoParam userInforParam = new UpdateInfoParam();
                        userInforParam.gender = 1;
                        updateUserInfo(userInforParam, UPDATE_SEX);
                    }

                    @Override
                    public void onFemaleClick(View view) {
                        UpdateInfoParam userInforParam = new UpdateInfoParam();
                        userInforParam.gender = 2;
                        updateUserInfo(userInforParam, UPDATE_SEX);
                    }
                });
                sexDialog.show();
                break;
            case R.id.rl_nickname:
                showNicknameDialog();
                break;
            case R.id.rl_bind_phone:
                // An empty mobile opens the binding flow; otherwise BindPhone2Activity is opened.
                // The email row below follows the same rule.
                if(TextUtils.isEmpty(userInfo.mobile)) {
                    ActivityUtils.startActivity(MyInfoActivity.this, BindPhoneActivity.class);
                } else {
                    ActivityUtils.startActivity(MyInfoActivity.this, BindPhone2Activity.class);
                }
                break;
            case R.id.rl_bind_email:
                if(TextUtils.isEmpty(userInfo.email)) {
                    ActivityUtils.startActivity(MyInfoActivity.this, BindEmailActivity.class);
                } else {
                    ActivityUtils.startActivity(MyInfoActivity.this, BindEmail2Activity.class);
                }
                break;
            case R.id.rl_login_mode:
                ActivityUtils.startActivity(MyInfoActivity.this, LoginModeActivity.class);
                break;
        }
    }

    private void showNicknameDialog() {
        // Builds a new full-screen editor on each call and points the nicknameInput and
        // wordNumberHint fields at this dialog's views, so those fields always refer to the most
        // recently opened dialog.
        View cmView = getLayoutInflater().inflate(R.layout.modify_nickname_dialog, null);
        final Dialog dlg = new Dialog(this, R.style.modifyNicknameDialog);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(cmView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        TextView cancelText = (TextView) cmView.findViewById(R.id.tv_edit_cancel);
        TextView finishText = (TextView) cmView.findViewById(R.id.tv_edit_finish);
        View viewModifyBlank = cmView.findViewById(R.id.view_modify_blank);
        nicknameInput = (EditText) cmView.findViewById(R.id.et_nickname_input);
        wordNumberHint = (TextView) cmView.findViewById(R.id.tv_word_number_hint);
        // The input starts with the current nickname. The hint shows 20 minus its weighted length:
        // for example, "张三ab" counts 2+2+1+1 = 6, so the hint reads 14.
        nicknameInput.setText(nicknameText.getText());
        String string = nicknameText.getText().toString().trim();
        int length = countNicknameLength(string);
        wordNumberHint.setText(String.format("还可以输入%d个字符", 20 - length));
        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                UiHelper.dismissDialog(dlg);
            }

        });
        finishText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only an empty string is rejected; otherwise the text is sent exactly as typed,
                // and the dialog closes at once while nicknameText waits for the server reply.
                String nicknameStr = nicknameInput.getText().toString().toString();
                if (TextUtils.isEmpty(nicknameStr)) {
                    ToastUtils.showToast(ZaldeToApplication.getAppContext(),
                            R.string.my_info_nickname_blank_hint);
                    return;
                } else {
                    UpdateInfoParam userInfoParam = new UpdateInfoParam();
                    userInfoParam.nickname = nicknameStr;
                    updateUserInfo(userInfoParam, UPDATE_NICKNAME);
                    UiHelper.dismissDialog(dlg);
                }
            }
        });

        // Caps input at 20 with an over-limit message; the filter's length callback reports the
        // remaining count, which replaces the initial hint text.
        LengthLimitFilter lengthLimitFilter = new LengthLimitFilter(this, 20, getString(R.string.advice_feedback_content_more_than_20_hint));
        lengthLimitFilter.setLengthChangeListener(new LengthLimitFilter.LengthChangeListener() {
            @Override
            public void onLengthChanged(int left) {
                DebugLog.info(TAG,"" + left);
                wordNumberHint.setText(String.format(getString(R.string.my_info_nickname_left_words_hint), left));
            }
        });
        nicknameInput.setFilters(new InputFilter[]{lengthLimitFilter});

        // Tapping the blank area outside the editor hides the keyboard first, while nicknameInput
        // still has a window token, and then closes the dialog.
        viewModifyBlank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                inputMethodManager.hideSoftInputFromWindow(nicknameInput.getWindowToken(), 0);
                UiHelper.dismissDialog(dlg);
            }
        });

        // Asks for the keyboard and shows the dialog, then has UiHelper raise the keyboard when
        // the input gains focus.
        if (dlg != null && !dlg.isShowing()) {
            inputMethodManager.showSoftInput(nicknameInput, 0);
            dlg.show();
        }
        UiHelper.showKeyboardOnFocus(nicknameInput);
    }

    /**
     * Shows a cancelable loading dialog and posts the partial UpdateInfoParam. On success it saves
     * the returned UserInfor to UserDataStore and refreshes only the view that matches type. On
     * failure it toasts the server's reason and closes the loading dialog.
     */
    public void updateUserInfo(final UpdateInfoParam userInforParam, final int type) {

        loadingDialog = LoadingDialogUtils.createCancelableLoadingDialog(this);
        loadingDialog.show();

        HttpResponseListener<UpdateInfoResult> httpResponseListener = new HttpResponseListener<>(UpdateInfoResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object object) {
                handleResult((UpdateInfoResult) object);
            }

            public void handleResult(UpdateInfoResult result) {
                // A reply without dataJson saves nothing and refreshes no view.
                if (null != result && null != result.dataJson) {
                    UserInfor updatedInfo = result.dataJson;
                    UserDataStore userDataStore = UserDataStore.getInstance();
                    userDataStore.saveUserInfor(updatedInfo);
                    // Reads the user back from the store after saving, so the views show what the
                    // store holds rather than the raw reply.
                    UserInfor userInfor = userDataStore.getUserInfor();

                    if (type == UPDATE_NICKNAME) {
                        nicknameText.setText(userInfor.nick);
                    }

                    if (type == UPDATE_SEX) {
                        if (userInfor.sex == 1) {
                            sexText.setText(R.string.my_info_sex_male_text);
                        } else if (userInfor.sex == 2) {
                            sexText.setText(R.string.my_info_sex_female_text);
                        }
                    }

                    if (type == UPDATE_AVATAR) {
                        // Unlike refreshUserInfo, this request sets no placeholder or error image
                        // and loads with the application context.
                        ImageRequest request = new ImageRequest.Builder()
                                .setSource(userInfor.avatar)
                                .setTarget(headPicView)
                                .build();
                        ImageLoader.getInstance().loadImage(ZaldeToApplication.getAppContext(), request);

                    }

                    DebugLog.info(TAG, "result: " + result.toString());

                    LoadingDialogUtils.dismissDialog(loadingDialog);
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult) {
                DebugLog.info(TAG, "result: " + failedResult.toString());
                ToastUtils.showToast(ZaldeToApplication.getAppContext(), failedResult.getReason());
                LoadingDialogUtils.dismissDialog(loadingDialog);
            }
        });
        AccountApi.updateInfo(httpResponseListener, this, userInforParam);
    }

    /**
     * Listens for two actions and handles each only when the "flag" extra equals TAG, which
     * ignores the same broadcasts sent for other screens.
     */
    public void registerPhotoReceiver() {
        photoReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if ("ACTION_TAKE_PHOTO".equals(intent.getAction())&&TAG.equals(intent.getStringExtra("flag"))) {
                    takePhoto();
                }

                if ("ACTION_SINGLE_SELECT_PHOTO".equals(intent.getAction())&&TAG.equals(intent.getStringExtra("flag"))) {
                    // The selection is held in the static AlbumManager; each selected path opens
                    // ImageCropActivity under request code 3, and the selection is released inside
                    // the loop.
                    List<PhotoItem> selectedPhotos = AlbumManager.getSelectedPhotos();
                    if (null != selectedPhotos&&selectedPhotos.size()!=0) {
                        int size = selectedPhotos.size();
                        for (int i = 0; i < size; i++) {
                            String photoPath = selectedPhotos.get(i).getPath();
                            startActivityForResult(
                                    new Intent(activity, ImageCropActivity.class)
                                            .putExtra("photoPath", photoPath), 3);
                            AlbumManager.release();
                        }
                    }
                }

            }
        };


        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SINGLE_SELECT_PHOTO");
        intentFilter.addAction("ACTION_TAKE_PHOTO");
        registerReceiver(photoReceiver, intentFilter);
    }

    public void takePhoto() {
        try {
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // A timestamped file name in the cache directory gives each capture its own path;
            // EXTRA_OUTPUT tells the camera app to write the full image there. A failure to start
            // the camera becomes a toast.
            String fileName = "Img_" + System.currentTimeMillis() + ".jpg";
            cameraPhotoPath = CacheDirHelper.getCachePath(this) + File.separator + fileName;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPhotoPath)));
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        }catch (Exception ex){
            ToastUtils.showToast(this,"找不到系统相机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK moves on to cropping; a cancelled capture does nothing more.
        if (requestCode == REQUEST_TAKE_PHOTO) {
            if (resultCode == RESULT_OK) {
                startActivityForResult(new Intent(
                        activity, ImageCropActivity.class).putExtra(
                        "photoPath", cameraPhotoPath), 3);
            }
        } else if (requestCode == 3) {
            // The crop result must be OK and carry data; an empty "head_path" shows the
            // upload-failed toast and stops there.
            if (RESULT_OK == resultCode && null != data) {
                croppedPhotoPath = data
                        .getStringExtra("head_path");
                if (TextUtils.isEmpty(croppedPhotoPath)) {
                    ToastUtils.showToast(activity, "图片上传失败，请重试");
                    return;
                }
                try {
                    FileInputStream fis = new FileInputStream(croppedPhotoPath);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    int count = 0;
                    byte[] buffer = new byte[1024];
                    // Copies the whole file in 1024-byte chunks until read returns -1, then sends
                    // the Base64 text as picbase64 with UPDATE_AVATAR. Any exception along the way
                    // prints the stack trace and shows the upload-failed toast.
                    while ((count = fis.read(buffer)) >= 0) {
                        bos.write(buffer, 0, count);
                    }
                    String base64string = new String(
                            Base64FileUtil.encodeBase64(bos
                                    .toByteArray()));
                    UpdateInfoParam param = new UpdateInfoParam();
                    param.picbase64 = base64string;
                    updateUserInfo(param, UPDATE_AVATAR);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.showToast(activity, "图片上传失败，请重试");
                }
            }
        }
    }

    // Chinese characters count as two, everything else as one
    public int countNicknameLength(String str) {

        // Returns 0 for null or empty input. Each UTF-16 char is tested alone against a
        // one-or-more CJK Unified Ideograph pattern (U+4E00 to U+9FFF), adding 2 on a match and 1
        // otherwise; for example, "ab中" gives 1+1+2 = 4, and a surrogate pair counts as 2.
        int valueLength = 0;
        if (!TextUtils.isEmpty(str)) {
            String strRegex = "^[\u4E00-\u9FFF]+$";
            Pattern p = Pattern.compile(strRegex);
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                Matcher matcher = p.matcher(String.valueOf(chars[i]));
                if (matcher.find()) {
                    valueLength += 2;
                } else {
                    valueLength += 1;
                }
            }
        }
        return valueLength;
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration done in initViews and runs before the base class tears down.
        unregisterReceiver(photoReceiver);
        super.onDestroy();
    }

}
