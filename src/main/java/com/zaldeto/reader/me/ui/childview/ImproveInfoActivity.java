/*
 * Runs a two-panel screen for completing a user profile: an optional intro panel (perfectLayout)
 * flips into a form panel (writeLayout) holding avatar, nickname, location and gender. The form
 * starts from the stored user record, and the location fields are changed by an area picker. The
 * avatar comes from a camera or album broadcast, goes through the crop screen, and is kept as a
 * Base64 string. Submitting goes through a gender confirmation dialog and then
 * AccountApi.updateInfo, which saves the returned record and shows a success dialog. Closing and
 * completing both finish the activity and broadcast callbackAction, and the close path adds
 * FLAG_CLOSE_IMPROVE_INFO.
 */
package com.zaldeto.reader.me.ui.childview;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.Base64FileUtil;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.ui.commonview.CenterMessageDialog;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.me.bean.AlbumManager;
import com.zaldeto.reader.me.bean.PhotoItem;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.me.helper.CacheDirHelper;
import com.zaldeto.reader.me.mapping.UpdateInfoParam;
import com.zaldeto.reader.me.mapping.UpdateInfoResult;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.task.Task;
import com.zaldeto.reader.me.task.TaskManager;
import com.zaldeto.reader.me.ui.activity.ImageCropActivity;
import com.zaldeto.reader.me.ui.activity.PhotoSingleSelectActivity;
import com.zaldeto.reader.me.ui.activity.SelectAreaActivity;
import com.zaldeto.reader.me.ui.commonview.ClearEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

/**
 * 描述：完善资料Activity
 */

public class ImproveInfoActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {

    /**
     * Intent extra keys shared by both start methods and read back in onCreate.
     */
    private static final String ACTION_EXTRA_KEY = "INTENT_ACTION";
    private static final String SHOW_TYPE_EXTRA_KEY = "INTENT_SHOWTYPE";

    /**
     * Flip animators built once in initAnimators; playSwitchAnimation sets their targets each time
     * it runs them.
     */
    private AnimatorSet rightRotateOutAnimator = null;
    private AnimatorSet leftRotateInAnimator = null;
    private LinearLayout perfectLayout;
    private LinearLayout writeLayout;

    private View closeView;
    private View closeView2;
    private TextView toWriteText;
    private TextView profileWritedText;
    private TextView locationText;

    private CheckBox maleCheck;
    private CheckBox femaleCheck;

    private CenterMessageDialog closeDialog;
    private CenterMessageDialog submitDialog;

    /**
     * Guards adjustCameraDistance so it runs on the first window focus gain only.
     */
    private boolean cameraDistanceSet = false;
    private BroadcastReceiver photoReceiver;
    /**
     * Camera output file path set by takePhoto and read when the camera returns, to pass it on to
     * the crop screen.
     */
    private String photoPath;
    private String headPath;
    public static final int REQUEST_TAKE_PHOTO = 1;
    public static final String PROFILE_DIALOG_FLAG = "ProfileDialog";
    private ImageView portraitView;
    /**
     * Base64 of the cropped avatar; it stays null until a crop succeeds, and submitUserInfo sends
     * a picture only when it is non-empty.
     */
    private String avatarBase64;
    private ClearEditText nicknameEdit;
    /**
     * Always replaced by loadUserInfo in onCreate, so this initial value is not what gets
     * submitted.
     */
    private String country = "中国";
    private String province;
    private String city;
    private UserInfor userInfo;
    private String callbackAction;
    /**
     * True keeps the intro panel on screen; false hides it so the form shows at once.
     */
    private boolean showType = false;



    /**
     * An empty or null callbackAction is not put in the intent, so onCreate reads it back as null.
     */
    public static void startWithShowType(Context context, @Nullable String callbackAction, boolean showType) {
        Intent intent = new Intent(context, ImproveInfoActivity.class);
        if (!TextUtils.isEmpty(callbackAction)) {
            intent.putExtra(ACTION_EXTRA_KEY, callbackAction);
        }
        intent.putExtra(SHOW_TYPE_EXTRA_KEY,showType);
        context.startActivity(intent);
    }

    /**
     * Same as startWithShowType with showType false, so the screen opens straight on the form.
     */
    public static void start(Context context, @Nullable String callbackAction) {
        Intent intent = new Intent(context, ImproveInfoActivity.class);
        if (!TextUtils.isEmpty(callbackAction)) {
            intent.putExtra(ACTION_EXTRA_KEY, callbackAction);
        }
        intent.putExtra(SHOW_TYPE_EXTRA_KEY,false);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        callbackAction = getIntent().getStringExtra(ACTION_EXTRA_KEY);
        showType = getIntent().getBooleanExtra(SHOW_TYPE_EXTRA_KEY,false);
        // initViews reads userInfo and city, so these are loaded ahead of super.onCreate.
        loadUserInfo();
        initAnimators();
        super.onCreate(savedInstanceState);
        hideViews(topView);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.transparent_55000000));
        registerPhotoReceiver();
        closeDialog = new CenterMessageDialog(this);
        closeDialog.setTitle(R.string.tip_dialog_improve_title);
        closeDialog.setMessageRes(R.string.dialog_improve_info_ensure_close_msg);
        closeDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithBroadcast();
                StatReporter.reportEventPair(ImproveInfoActivity.this, "Click", "name", "cdialog17");
            }
        });
        // This second setConfirmListener call runs after the first, so this listener is the one
        // that takes effect.
        closeDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithBroadcast();
                StatReporter.reportEventPair(ImproveInfoActivity.this, "Click", "name", "cdialog18");
            }
        });

        submitDialog=new CenterMessageDialog(this);
        submitDialog.setTitle(R.string.tip_dialog_improve_title);
        // Confirming this dialog is the only path that calls submitUserInfo.
        submitDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitUserInfo();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.dialog_perfect_profile;
    }

    @Override
    public void initData() {

    }

    /**
     * 加载用户个人数据
     */
    private void loadUserInfo() {
        // Each location field becomes "" when it is null or holds the literal text "null"; for
        // example, a stored city of "null" leaves city empty, and the submit check then asks for a
        // location.
        userInfo = UserDataStore.getInstance().getUserInfor();
        country = userInfo.country != null && !userInfo.country.equals("null") ? userInfo.country : "";
        province = userInfo.province != null && !userInfo.province.equals("null") ? userInfo.province : "";
        city = userInfo.city != null && !userInfo.city.equals("null") ? userInfo.city : "";
    }

    /**
     * 初始化动画
     */
    private void initAnimators() {
        // On start, the outgoing animation disables both panels so that taps during the flip are
        // ignored.
        rightRotateOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.right_rotate_out);
        rightRotateOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (perfectLayout != null) {
                    perfectLayout.setEnabled(false);
                }
                if (writeLayout != null) {
                    writeLayout.setEnabled(false);
                }
            }
        });
        leftRotateInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(this, R.animator.left_rotate_in);
        // When the incoming animation ends, the intro panel is removed from layout and the form is
        // enabled again.
        leftRotateInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (perfectLayout != null) {
                    perfectLayout.setVisibility(View.GONE);
                }
                if (writeLayout != null) {
                    writeLayout.setEnabled(true);
                }
            }
        });
    }

    @Override
    public void initViews() {
        initPerfectViews();
        initWriteViews();
    }

    private void initPerfectViews() {
        perfectLayout = (LinearLayout) findViewById(R.id.ll_perfect);
        toWriteText = (TextView) findViewById(R.id.tv_towrite);
        toWriteText.setOnClickListener(this);
        closeView = findViewById(R.id.view_close);
        closeView.setOnClickListener(this);
        // With showType false the intro panel is hidden at once, so onBackPressed treats the
        // screen as the form and asks for confirmation.
        if(!showType){
            perfectLayout.setVisibility(View.GONE);
        }
    }

    private void initWriteViews() {
        writeLayout = (LinearLayout) findViewById(R.id.ll_write);
        profileWritedText = (TextView) findViewById(R.id.tv_profile_writed);
        profileWritedText.setOnClickListener(this);
        portraitView = (ImageView) findViewById(R.id.iv_portrait);
        portraitView.setOnClickListener(this);
        //这里加载用户原来的头像
        if (portraitView != null && !TextUtils.isEmpty(userInfo.avatar)) {
            ImageRequest imageRequest = new ImageRequest.Builder()
                    .setSource(userInfo.avatar)
                    .setPlaceholder(AvatarUtils.getDefaultAvatar())
                    .setErrorResId(AvatarUtils.getDefaultAvatar())
                    .setTarget(portraitView)
                    .build();
            ImageLoader.getInstance().loadImage(this, imageRequest);
        } else {
            portraitView.setImageResource(AvatarUtils.getDefaultAvatar());
        }

        findViewById(R.id.tv_portrait_title).setOnClickListener(this);
        nicknameEdit = (ClearEditText) findViewById(R.id.et_nickname);
        nicknameEdit.setText(userInfo.nick);
        // Places the cursor after the prefilled nickname.
        nicknameEdit.setSelection(nicknameEdit.length());

        findViewById(R.id.tv_get_gps).setOnClickListener(this);
        locationText = (TextView) findViewById(R.id.tv_location);
        // An empty city leaves the layout's own hint text in place.
        if (!TextUtils.isEmpty(city)) {
            locationText.setText(city);
        }

        closeView2 = findViewById(R.id.view_close2);
        closeView2.setOnClickListener(this);
        maleCheck = (CheckBox) findViewById(R.id.cb_male);
        femaleCheck = (CheckBox) findViewById(R.id.cb_female);
        maleCheck.setOnClickListener(this);
        femaleCheck.setOnClickListener(this);
        // The gender pair starts from UserAccountManager.isGenderMatched: true checks male,
        // otherwise female, so exactly one box is checked.
        if (UserAccountManager.getInstance().isGenderMatched()) {
            maleCheck.setChecked(true);
            femaleCheck.setChecked(false);
        } else {
            maleCheck.setChecked(false);
            femaleCheck.setChecked(true);
        }
    }

    /**
     * 翻转动画
     */
    private void playSwitchAnimation() {
        // Both animators start together: the intro panel rotates out while the form rotates in.
        rightRotateOutAnimator.setTarget(perfectLayout);
        rightRotateOutAnimator.start();
        leftRotateInAnimator.setTarget(writeLayout);
        leftRotateInAnimator.start();
    }

    /**
     * Pushes the camera back for both panels so the 3D flip does not look distorted. From API 16
     * it uses twice the current distance plus the width, otherwise 3840 plus the width, then
     * scales by density. For example, a distance of 1280 and a width of 600 at density 2 give
     * (2560 + 600) × 2 = 6320.
     */
    private void adjustCameraDistance() {
        float density = getResources().getDisplayMetrics().density;
        float cameraDistance = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ?
                perfectLayout.getCameraDistance() * 2 + perfectLayout.getWidth() : 3840 + perfectLayout.getWidth();
        perfectLayout.setCameraDistance(cameraDistance * density);
        writeLayout.setCameraDistance(cameraDistance * density);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The panel width is needed, so this waits until the window has focus after layout, and
        // runs only once.
        if (hasFocus && !cameraDistanceSet && perfectLayout != null) {
            cameraDistanceSet = true;
            adjustCameraDistance();
        }
    }

    @Override
    public void onClick(View v) {
        // Both close views and the back key share the same rule: the intro panel closes at once,
        // while the form asks for confirmation first.
        if (v.getId() == R.id.view_close) {
            onCloseClicked();
        } else if (v.getId() == R.id.view_close2) {
            showCloseConfirm();
        } else if (v.getId() == R.id.tv_towrite) {
            playSwitchAnimation();
            StatReporter.reportEventPair(this, "Click", "name", "cdialog13");
        } else if (v.getId() == R.id.iv_portrait || v.getId() == R.id.tv_portrait_title) {
            try {
                // Any failure to open the album picker is shown as a toast instead of ending the
                // activity.
                PhotoSingleSelectActivity.launch(this, PROFILE_DIALOG_FLAG);
            } catch (Exception e) {
                ToastUtils.showToast(ZaldeToApplication.getAppContext(), "找不到系统相册");
            }
        } else if (v.getId() == R.id.tv_get_gps) {
            SelectAreaActivity.start(this, province, city);
        } else if (v.getId() == R.id.tv_profile_writed) {
            StatReporter.reportEventPair(this, "Click", "name", "cdialog15");
            // The nickname is checked first, then the city; TextUtils.isEmpty checks length only,
            // so a nickname of spaces passes.
            if (TextUtils.isEmpty(nicknameEdit.getText().toString())) {
                ToastUtils.showToast(ZaldeToApplication.getAppContext(), R.string.tip_dialog_improve_info_no_name);
            } else if (TextUtils.isEmpty(city)) {
                ToastUtils.showToast(ZaldeToApplication.getAppContext(), R.string.tip_dialog_improve_info_no_location);
            } else {
                //弹出提示确认窗口
                if(maleCheck.isChecked()){
                    submitDialog.setMessageRes(R.string.tip_dialog_improve_info_sexsure_male);
                }else {
                    submitDialog.setMessageRes(R.string.tip_dialog_improve_info_sexsure_female);
                }
                submitDialog.show();
            }
        } else if (v.getId() == R.id.cb_male) {
            // These two branches make the checkboxes act as a radio pair: a click on the box that
            // is already checked leaves it checked.
            maleCheck.setChecked(true);
            femaleCheck.setChecked(false);
        } else if (v.getId() == R.id.cb_female) {
            maleCheck.setChecked(false);
            femaleCheck.setChecked(true);
        }
    }

    /**
     * Builds the update request from the current form state and sends it behind a loading dialog
     * that a touch outside cannot dismiss. The loading dialog is dismissed on failure and on both
     * success branches.
     */
    private void submitUserInfo() {

        final String nick = nicknameEdit.getText().toString();

        final UpdateInfoParam param = new UpdateInfoParam();
        if (!TextUtils.isEmpty(avatarBase64)) {
            param.picbase64 = avatarBase64;
        }
        param.nickname = nick;
        param.country = country;
        param.province = province;
        param.city = city;
        // Gender comes only from maleCheck; because the pair is exclusive, an unchecked male box
        // means female.
        if(maleCheck.isChecked()){
            param.gender=UserInfor.SEX_MALE;
        }else {
            param.gender=UserInfor.SEX_FEMALE;
        }
        final Dialog loadingDialog = LoadingDialogUtils.createDefaultLoadingDialog(this, false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        AccountApi.updateInfo(new HttpResponseListener<>(UpdateInfoResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object object) {
                handleUpdateResult((UpdateInfoResult) object);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult) {
                ToastUtils.showToast(ZaldeToApplication.getAppContext(), failedResult.getReason());
                LoadingDialogUtils.dismissDialog(loadingDialog);
            }

            public void handleUpdateResult(UpdateInfoResult result) {
                // The record is saved, and the success dialog shown, only when the response has
                // dataJson; a null result or null data shows a data format error instead.
                if (result != null && result.dataJson != null) {
                    UserInfor newInfo=result.dataJson;
                    UserDataStore.getInstance().saveUserInfor(newInfo);
                    // The success dialog receives the submitted gender, not the gender in the
                    // returned record.
                    showCompletedDialog(param.gender);
                } else {
                    ToastUtils.showToast(ZaldeToApplication.getAppContext(), HttpBaseFailedResult.FAILED_REASON_DATA_FORMAT_ERROR);
                }
                LoadingDialogUtils.dismissDialog(loadingDialog);
            }
        }), this, param);
    }

    /**
     * Listens for album picker broadcasts. Only intents whose "flag" extra equals
     * PROFILE_DIALOG_FLAG are handled, so picks made for other screens are ignored. The receiver
     * stays registered until onDestroy.
     */
    public void registerPhotoReceiver() {
        photoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("ACTION_TAKE_PHOTO".equals(intent.getAction())) {
                    if (PROFILE_DIALOG_FLAG.equals(intent.getStringExtra("flag"))) {
                        takePhoto();
                    }
                }
                if ("ACTION_SINGLE_SELECT_PHOTO".equals(intent.getAction())) {
                    if (PROFILE_DIALOG_FLAG.equals(intent.getStringExtra("flag"))) {
                        List<PhotoItem> items = AlbumManager.getSelectedPhotos(); // Get selected pictures
                        // An empty or null selection does nothing.
                        if (items == null || items.size() == 0) {
                            return;
                        }
                        int amount = items.size();
                        for (int i = 0; i < amount; i++) {
                            String path = items.get(i).getPath(); // Img path
                            // Each selected path opens the crop screen with request code 3, the
                            // same code the camera path uses, so both results are handled by the
                            // same case in onActivityResult.
                            startActivityForResult(new Intent(
                                    ImproveInfoActivity.this,
                                    ImageCropActivity.class).putExtra(
                                    "photoPath", path), 3);
                            AlbumManager.release();
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_SINGLE_SELECT_PHOTO");
        filter.addAction("ACTION_TAKE_PHOTO");
        registerReceiver(photoReceiver, filter);
    }

    /**
     * The file name includes the current time in milliseconds, so each shot gets a new file in the
     * cache directory. The path is kept in photoPath because the camera result does not return it.
     * Any failure to start the camera, such as having no camera app, shows a toast.
     */
    public void takePhoto() {
        try {
            Intent in = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String photoName = "Img_" + System.currentTimeMillis() + ".jpg";
            photoPath = CacheDirHelper.getCachePath(this) + File.separator
                    + photoName;
            in.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
            startActivityForResult(in, REQUEST_TAKE_PHOTO);
        } catch (Exception e) {
            ToastUtils.showToast(ZaldeToApplication.getAppContext(), R.string.take_photo_can_not_find_camera);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A successful capture goes on to the crop screen with the saved photoPath; a
            // cancelled capture does nothing.
            case REQUEST_TAKE_PHOTO: {
                if (resultCode == Activity.RESULT_OK) {
                    // Call crop method
                    startActivityForResult(new Intent(this,
                            ImageCropActivity.class).putExtra("photoPath",
                            photoPath), 3);
                }
            }
            break;
            // Crop result: the cropped file at "head_path" is read fully, kept as Base64 for
            // submitUserInfo, and shown in the portrait. Any read error shows an upload error
            // toast and leaves avatarBase64 unchanged.
            case 3: {
                if (RESULT_OK == resultCode && data != null) {
                    headPath = data.getStringExtra("head_path");
                    File file = new File(headPath);
                    if (!TextUtils.isEmpty(headPath) && file != null) {
                        try {
                            FileInputStream fis = new FileInputStream(headPath);
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int count = 0;
                            // read returns -1 at end of file, so the loop stops there and copies
                            // only the count read each time.
                            while ((count = fis.read(buffer)) >= 0) {
                                bos.write(buffer, 0, count);
                            }
                            avatarBase64 = Base64FileUtil.encodeBase64(bos.toByteArray());
                            //设置图片
                            ImageRequest imageRequest = new ImageRequest.Builder()
                                    .setSource(file)
                                    .setTarget(portraitView)
                                    .build();
                            ImageLoader.getInstance().loadImage(this, imageRequest);

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(ZaldeToApplication.getAppContext(),
                                    R.string.take_photo_upload_error);
                        }
                    } else {
                        ToastUtils.showToast(ZaldeToApplication.getAppContext(),
                                R.string.take_photo_upload_error);
                    }

                }
            }
            break;
            // Area picker result: the selected state and city replace province and city, and the
            // label shows the new city.
            case 201:
                if (resultCode == Activity.RESULT_OK) {
                    province = data.getStringExtra("KEY_SELECTED_STATE");
                    city = data.getStringExtra("KEY_SELECTED_CITY");
                    locationText.setText(city);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // On the intro panel, back closes at once; on the form, it asks for confirmation first.
        if (perfectLayout.getVisibility() == View.VISIBLE) {
            onCloseClicked();
        } else {
            showCloseConfirm();
        }
    }

    private void onCloseClicked() {
        finishWithBroadcast();
        StatReporter.reportEventPair(this, "Click", "name", "cdialog14");
    }

    private void showCloseConfirm() {
        closeDialog.show();
        StatReporter.reportEventPair(this, "Click", "name", "cdialog16");
    }

    @Override
    protected void onDestroy() {
        try {
            // unregisterReceiver throws if the receiver is not registered, so the exception is
            // caught and destruction still goes ahead.
            unregisterReceiver(photoReceiver);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Used on every close path that does not complete the profile: callbackAction is broadcast
     * with FLAG_CLOSE_IMPROVE_INFO set to true, so the listener can tell an abandoned form from a
     * completed one.
     */
    private void finishWithBroadcast() {
        finish();
        Intent intent=new Intent(callbackAction);
        intent.putExtra("FLAG_CLOSE_IMPROVE_INFO",true);
        sendBroadcast(intent);
    }

    /**
     * On OK, the activity finishes, callbackAction is broadcast without the close flag (only when
     * it is non-empty), a completion toast is shown, and the complete-info task is reported to
     * TaskManager.
     */
    private void showCompletedDialog(int sex) {
        ImproveInfoSuccessDialog successDialog = new ImproveInfoSuccessDialog(this, sex);
        successDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                if (!TextUtils.isEmpty(callbackAction)) {
                    sendBroadcast(new Intent(callbackAction));
                }
                ToastUtils.showToast(ZaldeToApplication.getAppContext(), R.string.tip_dialog_improve_info_completed);
                TaskManager.ins().finishTask(Task.CIRCLE_COMPLETE_INFO, null, ImproveInfoActivity.this);
            }
        });
        successDialog.show();
    }

}
