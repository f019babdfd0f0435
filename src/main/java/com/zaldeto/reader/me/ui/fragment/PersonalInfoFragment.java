/*
 * Shows and edits the signed-in user's profile: avatar, nickname, sex, signature, birthday with
 * star sign, and bound phone. Most rows are filled from UserDataStore by showUserInfo. The
 * signature and the birthday's public flag come from a PersonInfoEntity, which is first read from
 * the local PersonInfoDAO and then replaced by the presenter through onPersonInfoLoaded. Every
 * edit ends in updateInfo, which posts an UpdateInfoParam through AccountApi, stores the returned
 * user record, refreshes the matching row and writes personalInfo back to the cache on a pool
 * thread. A new avatar arrives by broadcast from the photo picker or from the camera, goes through
 * the crop screen, and is then uploaded as Base64.
 */
package com.zaldeto.reader.me.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.Base64FileUtil;
import com.zaldeto.baselib.utils.BitmapUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.TimeUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.UiHelper;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.CircleImageView;
import com.zaldeto.baselib.widget.filter.LengthLimitFilter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.AppInfoUtils;
import com.zaldeto.reader.common.ui.commonview.EmojiTextView;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.bean.AlbumManager;
import com.zaldeto.reader.me.bean.PhotoItem;
import com.zaldeto.reader.me.cachedb.PersonInfoDAO;
import com.zaldeto.reader.me.cachedb.PersonInfoEntity;
import com.zaldeto.reader.me.helper.AvatarUtils;
import com.zaldeto.reader.me.helper.CacheDirHelper;
import com.zaldeto.reader.me.mapping.UpdateInfoParam;
import com.zaldeto.reader.me.mapping.UpdateInfoResult;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.presenter.BookDetailPresenterImpl;
import com.zaldeto.reader.me.ui.activity.BindPhone2Activity;
import com.zaldeto.reader.me.ui.activity.BindPhoneActivity;
import com.zaldeto.reader.me.ui.activity.ImageCropActivity;
import com.zaldeto.reader.me.ui.activity.LoginModeActivity;
import com.zaldeto.reader.me.ui.activity.PhotoSingleSelectActivity;
import com.zaldeto.reader.me.ui.activity.WriteBirthdayActivity;
import com.zaldeto.reader.me.ui.activity.WritePersonalSignatureActivity;
import com.zaldeto.reader.me.view.TaskActionListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PersonalInfoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PersonalInfoFragment extends Fragment implements View.OnClickListener, TaskActionListener {
    /**
     * Also sent as the "flag" extra to the photo picker; the receiver matches broadcasts against
     * it, so changing it breaks the avatar flow.
     */
    public static final String TAG = "PersonalInfoFragment";

    /**
     * Request codes for startActivityForResult. The crop screen is started with UPDATE_AVATAR (3),
     * so codes 1, 2 and 4 must stay distinct from 3, or onActivityResult would route results to
     * the wrong case.
     */
    public static final int REQUEST_CAPTURE_PHOTO = 1;

    public static final int REQUEST_SIGNATURE = 2;
    public static final int REQUEST_BIRTHDAY = 4;

    /**
     * Type codes passed to updateInfo to choose which row its success callback refreshes; only
     * UPDATE_AVATAR is also used as a request code.
     */
    public static final int UPDATE_NICKNAME = 1;//昵称
    public static final int UPDATE_TYPE_SEX = 2;
    public static final int UPDATE_AVATAR = 3;//头像
    public static final int UPDATE_SIGNATURE = 4;//个人签名
    public static final int UPDATE_BIRTHDAY = 5;//生日

    private TextView bindPhoneView;
    private TextView nickNameView;
    // 昵称输入框
    private EditText nicknameInput;
    // 剩余字数
    private TextView wordNumberHint;
    private InputMethodManager inputMethodManager;
    private UserInfor userInfo;
    /**
     * photoPath is the camera output file set in takePhoto and read when REQUEST_CAPTURE_PHOTO
     * returns; headPath is the cropped file path returned by the crop screen.
     */
    private String photoPath, headPath;
    private CircleImageView headPicView;
    private BroadcastReceiver photoReceiver;
    private TextView sexView;
    private EmojiTextView signatureView;
    private TextView birthdayView;
    private TextView starView;
    private Activity activity;
    private BookDetailPresenterImpl infoPresenter;
    private String userId;
    /**
     * 个人信息在本地的缓存Dao
     */
    private PersonInfoDAO localInfoStore;
    /**
     * Null until the cache or the presenter supplies a record; updateInfo and the birthday click
     * both check for null before using it.
     */
    private PersonInfoEntity personalInfo;
    private RelativeLayout headPicLayout;
    private RelativeLayout nicknameLayout;
    private RelativeLayout signatureLayout;
    private RelativeLayout birthdayLayout;
    private RelativeLayout bindPhoneLayout;
    private Dialog loadingDialog;
    private RelativeLayout loginModeLayout;
    private UserDataStore userDataStore;

    /**
     * The Bundle is empty and nothing reads from it.
     */
    public static PersonalInfoFragment newInstance() {
        PersonalInfoFragment fragment = new PersonalInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_personal_info, container, false);
        initView(view);
        return view;
    }

    public void initView(View view) {
        activity = getActivity();
        headPicLayout = (RelativeLayout) view.findViewById(R.id.rl_head_pic);
        nicknameLayout = (RelativeLayout) view.findViewById(R.id.rl_nickname);
        sexView = (TextView) view.findViewById(R.id.tv_sex);
        signatureLayout = (RelativeLayout) view.findViewById(R.id.rl_personal_signature);
        signatureView = (EmojiTextView) view.findViewById(R.id.tv_personal_signature);
        birthdayLayout = (RelativeLayout) view.findViewById(R.id.rl_birthday);
        birthdayView = (TextView) view.findViewById(R.id.tv_birthday);
        starView = (TextView) view.findViewById(R.id.tv_star);
        bindPhoneLayout = (RelativeLayout) view.findViewById(R.id.rl_bind_phone);
        loginModeLayout = (RelativeLayout) view.findViewById(R.id.rl_login_mode);
        bindPhoneView = (TextView) view.findViewById(R.id.tv_bind_phone);
        headPicView = (CircleImageView) view.findViewById(R.id.iv_my_info_head_pic);

        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        nickNameView = (TextView) view.findViewById(R.id.tv_nick_name);
        headPicLayout.setOnClickListener(this);
        nicknameLayout.setOnClickListener(this);
        signatureLayout.setOnClickListener(this);
        // The presenter loads the remote copy and hands it back through onPersonInfoLoaded after the
        // cached copy is shown.
        birthdayLayout.setOnClickListener(this);
        bindPhoneLayout.setOnClickListener(this);

        loginModeLayout.setOnClickListener(this);

        // showUserInfo must run before loadLocalInfo: it is what sets userDataStore. In the other
        // order the cache, presenter and userId are never set up.
        showUserInfo();
        // Reads the local cache and starts the remote load. The rows must already be bound,
        // because onPersonInfoLoaded writes into signatureView.
        loadLocalInfo();
        registerPhotoReceiver();

        // The login-mode row stays visible unless AppInfoUtils reports the mode as disabled.
        if (!AppInfoUtils.isLoginModeEnabled(activity)) {
            loginModeLayout.setVisibility(View.GONE);
        }
    }

    @Override public void onResume() {
        super.onResume();
        // Back from the phone screens, the rows show the stored record as it is now.
        showUserInfo();
    }

    /**
     * 加载个人信息本地缓存
     */
    private void loadLocalInfo() {
        // userDataStore is null unless showUserInfo has already run. In that case nothing is loaded
        // and personalInfo stays null.
        if (userDataStore != null) {
            userId = userDataStore.getUserInfor().userId;
            localInfoStore = new PersonInfoDAO(getActivity());
            infoPresenter = new BookDetailPresenterImpl(this, getActivity());
            // The lookup result is passed on unchecked; onPersonInfoLoaded ignores a null record,
            // so a missing cache entry simply leaves personalInfo null.
            personalInfo = localInfoStore.findByUserId(userId);
            //本地缓存的数据先显示
            onPersonInfoLoaded(personalInfo);
            // Started after the cached copy is applied, so the remote record, when it arrives,
            // replaces it.
            infoPresenter.loadDetail();
        }
    }

    public void showUserInfo() {
        // The singleton is read again on every call, so values saved by updateInfo or by the phone
        // screens appear after onResume.
        userDataStore = UserDataStore.getInstance();
        userInfo = userDataStore.getUserInfor();
        DebugLog.info(TAG, "mLogonBean-----" + userInfo);

        String avatar = userInfo.avatar;
        String nick = userInfo.nick;
        String mobile = userInfo.mobile;
        int sex = userInfo.sex;
        String birthday = userInfo.birthday;

        // The default self avatar serves as both placeholder and error image, so an empty or
        // broken avatar URL still shows a picture.
        ImageRequest request = new ImageRequest.Builder().setSource(avatar)
                .setPlaceholder(AvatarUtils.getSelfDefaultAvatar())
                .setErrorResId(AvatarUtils.getSelfDefaultAvatar())
                .setTarget(headPicView)
                .build();
        ImageLoader.getInstance().loadImage(activity, request);

        nickNameView.setText(nick);

        // Only the male and female codes write text; any other value leaves the sex row as it was.
        if (sex == UserInfor.SEX_MALE) {
            sexView.setText(getString(R.string.umeng_socialize_male));
        } else if (sex == UserInfor.SEX_FEMALE) {
            sexView.setText(getString(R.string.umeng_socialize_female));
        }
        if (!TextUtils.isEmpty(birthday)) {
            birthdayView.setText(birthday);
            // Birthday must be "yyyy-MM-dd", e.g. "1990-05-20"; on a parse failure the date text
            // is still shown but the star sign row is not touched.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date d = simpleDateFormat.parse(birthday);
                // The star sign is written only when TimeUtils.getAge returns a non-empty string
                // for the parsed date.
                if (!TextUtils.isEmpty(TimeUtils.getAge(d))) {
                    starView.setText(TimeUtils.getZodiac(d));
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // An empty mobile shows the "unbound" text; this same test picks the bind or rebind screen
        // in onClick.
        if (TextUtils.isEmpty(mobile)) {
            bindPhoneView.setText(getResources().getString(R.string.my_info_unbind_text));
        } else {
            bindPhoneView.setText(mobile);
        }
    }

    @Override public void onMessage(String msg) {

    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_head_pic:
                try {
                    // TAG is passed so the picker's broadcasts can be matched back to this
                    // fragment; if the launch throws, a toast is shown instead.
                    PhotoSingleSelectActivity.launch(activity, TAG);
                } catch (Exception ex) {
                    ToastUtils.showToast(ZaldeToApplication.getContext(), "找不到系统相册");
                }
                break;
            case R.id.rl_nickname:
                showNicknameDialog();
                break;
            case R.id.rl_bind_phone:
                // No stored number opens the first-time binding screen; otherwise the second phone
                // screen opens.
                if (TextUtils.isEmpty(userInfo.mobile)) {
                    ActivityUtils.openActivity(activity, BindPhoneActivity.class);
                } else {
                    ActivityUtils.openActivity(activity, BindPhone2Activity.class);
                }
                break;
            case R.id.rl_login_mode:
                ActivityUtils.openActivity(activity, LoginModeActivity.class);
                break;
            case R.id.rl_birthday:
                Intent intent = new Intent(activity, WriteBirthdayActivity.class);
                intent.putExtra("birthday", birthdayView.getText().toString().trim());
                intent.putExtra("star", starView.getText().toString().trim());
                // Without a loaded personal record, the birthday screen is told the birthday is
                // public (1).
                intent.putExtra("isPublic", personalInfo != null ? personalInfo.isPublic : 1);
                startActivityForResult(intent, REQUEST_BIRTHDAY);
                break;
            case R.id.rl_personal_signature:
                Intent intent1 = new Intent(activity, WritePersonalSignatureActivity.class);
                intent1.putExtra("intro", signatureView.getText().toString().trim());
                startActivityForResult(intent1, REQUEST_SIGNATURE);
                break;
        }
    }

    //设置昵称
    private void showNicknameDialog() {
        // A new dialog is inflated on each click, and nicknameInput and wordNumberHint are rebound
        // to it, so the fields always point at the latest dialog.
        View view = activity.getLayoutInflater().inflate(R.layout.modify_nickname_dialog, null);
        final Dialog dialog = new Dialog(activity, R.style.modifyNicknameDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        final TextView cancelView = (TextView) view.findViewById(R.id.tv_edit_cancel);
        TextView finishView = (TextView) view.findViewById(R.id.tv_edit_finish);
        final View blankView = view.findViewById(R.id.view_modify_blank);
        nicknameInput = (EditText) view.findViewById(R.id.et_nickname_input);
        wordNumberHint = (TextView) view.findViewById(R.id.tv_word_number_hint);
        final LinearLayout layout = (LinearLayout) view.findViewById(R.id.ll_modify_nick);

        nicknameInput.setText(nickNameView.getText());

        // Initial hint is 20 minus the weighted length: "Reader" counts 6 and leaves 14, while two
        // CJK ideographs count 4 and leave 16.
        int length = countNicknameLength(nickNameView.getText().toString().trim());
        wordNumberHint.setText(String.format(getString(R.string.my_info_nickname_left_words_hint), 20 - length));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                UiHelper.dismissDialog(dialog);
            }
        });

        finishView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Only an empty string is rejected; the text is sent untrimmed, so a nickname of
                // spaces passes.
                String nickname = nicknameInput.getText().toString().toString();
                if (TextUtils.isEmpty(nickname)) {
                    ToastUtils.showToast(ZaldeToApplication.getContext(), R.string.my_info_nickname_blank_hint);
                } else {
                    UpdateInfoParam param = new UpdateInfoParam();
                    param.nickname = nickname;
                    // The dialog closes as soon as the request starts; the nickname row changes
                    // only in updateInfo's success callback.
                    updateInfo(param, UPDATE_NICKNAME);
                    UiHelper.dismissDialog(dialog);
                }
            }
        });
        // The filter gets a limit of 20 and the too-long message. Its listener reports the
        // remaining count, which replaces the hint computed above as the user types.
        LengthLimitFilter lengthLimitFilter = new LengthLimitFilter(activity, 20, activity.getString(R.string
                .advice_feedback_content_more_than_20_hint));
        lengthLimitFilter.setLengthChangeListener(new LengthLimitFilter.LengthChangeListener() {
            @Override public void onLengthChanged(int number) {
                /**
                 * 这个Listener监听最终输入框的剩余字数
                 */
                DebugLog.info(TAG,""+number);
                wordNumberHint.setText(String.format(getString(R.string.my_info_nickname_left_words_hint), number));
            }
        });
        // setFilters replaces any filters set on the field, so this length filter is the only one.
        nicknameInput.setFilters(new InputFilter[] {lengthLimitFilter});

        // Tapping outside the edit panel hides the keyboard before dismissing, so the keyboard
        // does not stay up over the fragment.
        blankView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(nicknameInput.getWindowToken(), 0);
                UiHelper.dismissDialog(dialog);
            }
        });

        if (dialog != null && !dialog.isShowing()) {
            inputMethodManager.showSoftInput(nicknameInput, 0);
            dialog.show();
            // The edit panel is made visible and slid in from the bottom in a posted runnable, so
            // the animation starts after the dialog has been attached.
            layout.post(new Runnable() {
                @Override public void run() {
                    layout.setVisibility(View.VISIBLE);
                    layout.startAnimation(
                            AnimationUtils.loadAnimation(getActivity(), R.anim.edittext_bottom_in));
                }
            });
        }  //show the dialog and show keyboard.

        UiHelper.showKeyboardOnFocus(nicknameInput);
    }

    /**
     * Sends one profile change and applies the server's answer; type selects which row is
     * refreshed. Each call creates its own loading dialog and HTTP callback.
     */
    public void updateInfo(UpdateInfoParam parm, final int type) {
        // The signature and public flag are taken from the request, not the response, because the
        // callback applies these values to the rows and to personalInfo.
        final String intro = parm.intro;
        final int isPublic = parm.isPublic;
        // Stored in a field so both callbacks can dismiss it; a second call before the first
        // returns replaces the reference.
        loadingDialog = LoadingDialogUtils.createCancelableLoadingDialog(activity);
        loadingDialog.show();
        AccountApi.updateInfo(new HttpResponseListener<UpdateInfoResult>(UpdateInfoResult.class,
                new HttpResponseListener.ResponseCallback() {
                    @Override public void onSuccessResponse(Object object) {
                        handleResult((UpdateInfoResult) object);
                    }

                    public void handleResult(UpdateInfoResult result) {
                        // When the host activity has finished, the callback returns before
                        // touching views or the dialog.
                        if (ActivityUtils.isActivityFinished(activity)) {
                            return;
                        }
                        LoadingDialogUtils.dismissDialog(loadingDialog);
                        // A null result or payload only closes the dialog; nothing is saved and no
                        // row changes.
                        if (result == null || result.dataJson == null) {
                            return;
                        }
                        DebugLog.info(TAG, "result: " + result.toString());
                        UserInfor bean = result.dataJson;
                        UserDataStore userDataStore = UserDataStore.getInstance();
                        // The response is stored first and then read back, so the rows show
                        // whatever the store holds after saving.
                        userDataStore.saveUserInfor(bean);
                        UserInfor newInfo = userDataStore.getUserInfor();
                        if (type == UPDATE_NICKNAME) {
                            nickNameView.setText(newInfo.nick);
                            // The branches below write into personalInfo only when it is set,
                            // either from the cache or from onPersonInfoLoaded.
                            if (personalInfo != null) {
                                personalInfo.nickname = newInfo.nick;
                            }
                        }
                        if (type == UPDATE_AVATAR) {
                            ImageRequest request = new ImageRequest.Builder().setSource(newInfo.avatar)
                                    .setTarget(headPicView)
                                    .build();
                            ImageLoader.getInstance().loadImage(ZaldeToApplication.getContext(), request);
                        }
                        if (type == UPDATE_BIRTHDAY) {
                            // An empty birthday in the response returns here, before the cache
                            // write at the end.
                            if (TextUtils.isEmpty(newInfo.birthday)) {
                                return;
                            }
                            birthdayView.setText(newInfo.birthday);
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            try {
                                Date d = simpleDateFormat.parse(newInfo.birthday);
                                if (!TextUtils.isEmpty(TimeUtils.getAge(d))) {
                                    starView.setText(TimeUtils.getZodiac(d));
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if (personalInfo != null) {
                                personalInfo.birthday = newInfo.birthday;
                                personalInfo.isPublic = isPublic;
                            }
                        }
                        if (type == UPDATE_SIGNATURE) {
                            signatureView.setEmojiText(intro);
                            if (personalInfo != null) {
                                personalInfo.personalIntro = intro;
                            }
                        }
                        // Only a loaded personal record is written back; otherwise the server copy
                        // is already saved and the method ends.
                        if (personalInfo == null) {
                            return;
                        }
                        // The DAO write runs on a pool thread while the same personalInfo object
                        // stays in use on the UI thread.
                        DefaultThreadPool.execute(new Runnable() {
                            @Override public void run() {
                                localInfoStore.saveOrUpdate(personalInfo);
                            }
                        });
                    }

                    // A failure shows the server's reason and closes the dialog; the rows and
                    // cache stay unchanged.
                    @Override public void onFailedResponse(HttpBaseFailedResult result) {
                        if (ActivityUtils.isActivityFinished(activity)) {
                            return;
                        }
                        DebugLog.info(TAG, "result: " + result.toString());
                        ToastUtils.showToast(ZaldeToApplication.getContext(), result.getReason());
                        LoadingDialogUtils.dismissDialog(loadingDialog);
                    }
                }), getActivity(), parm);
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each case starts the next step: camera goes to crop, crop goes to upload, and the
        // signature and birthday screens go to updateInfo.
        switch (requestCode) {
            // 跳转到系统相机拍摄完成时
            case REQUEST_CAPTURE_PHOTO:
                // photoPath must still hold the path set in takePhoto, because the camera writes
                // to that file.
                if (resultCode == Activity.RESULT_OK) {
                    // The crop result comes back under UPDATE_AVATAR, which is handled by the case
                    // below.
                    startActivityForResult(
                            new Intent(activity, ImageCropActivity.class).putExtra("photoPath", photoPath),
                            UPDATE_AVATAR); // 跳转到裁剪图片界面
                }
                break;
            // 跳转到裁剪图片界面完成时
            case UPDATE_AVATAR:
                // -1 is Activity.RESULT_OK; the crop screen returns the cropped file under
                // "head_path".
                if (-1 == resultCode && data != null) {
                    headPath = data.getStringExtra("head_path");
                    if (!TextUtils.isEmpty(headPath)) {
                        String mPicSaveString = null;
                        try {
                            // The cropped file is compressed to fit 720 by 1280 and
                            // Base64-encoded. If this throws, the method returns with no upload
                            // and no message.
                            ByteArrayInputStream imageStream = BitmapUtils.compressFileToStream(headPath, 720f, 1280f);
                            mPicSaveString = Base64FileUtil.encodeStreamBase64(imageStream);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }

                        UpdateInfoParam parm = new UpdateInfoParam();
                        parm.picbase64 = mPicSaveString;
                        updateInfo(parm, UPDATE_AVATAR);
                    } else {
                        // A successful crop with no path shows an upload-error toast.
                        ToastUtils.showToast(activity, R.string.take_photo_upload_error);
                    }
                }
                break;
            case REQUEST_SIGNATURE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The new signature is sent as received; a missing extra gives null and is
                    // still passed to updateInfo.
                    String newSignature = data.getStringExtra("newSignature");
                    UpdateInfoParam parm = new UpdateInfoParam();
                    parm.intro = newSignature;
                    updateInfo(parm, UPDATE_SIGNATURE);
                }
                break;
            case REQUEST_BIRTHDAY:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String newBirthday = data.getStringExtra("birthday");
                    // A missing public flag defaults to 1, the same default used when opening the
                    // birthday screen.
                    int newPublic = data.getIntExtra("isPublic", 1);
                    // An empty birthday is not sent, so clearing the field on that screen changes
                    // nothing.
                    if (!TextUtils.isEmpty(newBirthday)) {
                        UpdateInfoParam parm = new UpdateInfoParam();
                        parm.birthday = newBirthday;
                        parm.isPublic = newPublic;
                        updateInfo(parm, UPDATE_BIRTHDAY);
                    }
                }
                break;
        }
    }

    /**
     * 计算昵称长度
     * 规则：汉字算作两位，其他字符算一位
     */
    public int countNicknameLength(String nickname) {
        // The weighted count checked against the 20 limit: a character in U+4E00–U+9FFF counts 2,
        // and any other char counts 1. For example, "ab" plus one ideograph gives 4; empty or null
        // gives 0.
        int length = 0;
        if (!TextUtils.isEmpty(nickname)) {
            // Each char is tested alone, so a character outside the BMP is two surrogate chars and
            // counts 2.
            Pattern p = Pattern.compile("^[\u4E00-\u9FFF]+$");
            char[] charArr = nickname.toCharArray();
            for (int i = 0; i < charArr.length; i++) {
                Matcher m = p.matcher(String.valueOf(charArr[i]));
                if (m.find()) {
                    length += 2;
                } else {
                    length += 1;
                }
            }
        }
        return length;
    }

    /**
     * 动态注册：注册拍照和单选照片的广播
     */
    public void registerPhotoReceiver() {
        // Registration happens once per fragment instance; a second call keeps the existing
        // receiver.
        if (photoReceiver != null) {
            return;
        }
        photoReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // 跳转到相机拍摄
                if ("ACTION_TAKE_PHOTO".equals(intent.getAction()) && TAG.equals(
                        intent.getStringExtra("flag"))) {
                    takePhoto();
                }
                // 单选照片回调
                if ("ACTION_SINGLE_SELECT_PHOTO".equals(intent.getAction()) && TAG.equals(
                        intent.getStringExtra("flag"))) {
                    List<PhotoItem> list = AlbumManager.getSelectedPhotos();
                    // 有选中的照片时
                    if (list != null && list.size() > 0) {
                        // Only the first selected photo is cropped; AlbumManager is released after
                        // the crop screen is started.
                        String selectedPath = list.get(0).getPath();
                        startActivityForResult(new Intent(activity, ImageCropActivity.class).putExtra("photoPath",
                                selectedPath), UPDATE_AVATAR); // 跳转到裁剪图片界面
                        AlbumManager.release();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_SINGLE_SELECT_PHOTO");
        intentFilter.addAction("ACTION_TAKE_PHOTO");
        // Registered on the host activity and unregistered from it in onDestroy.
        activity.registerReceiver(photoReceiver, intentFilter);
    }

    /**
     * 跳转到相机拍摄
     */
    public void takePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A timestamped name such as Img_<millis>.jpg in the app cache dir, so each shot gets
            // its own file.
            String pictureName = "Img_" + System.currentTimeMillis() + ".jpg";
            photoPath = CacheDirHelper.getCachePath(activity) + File.separator + pictureName;
            // The camera writes the full image to this file; the REQUEST_CAPTURE_PHOTO case then
            // reads photoPath.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
            startActivityForResult(intent, REQUEST_CAPTURE_PHOTO);
        } catch (Exception ex) {
            ToastUtils.showToast(ZaldeToApplication.getContext(), R.string.take_photo_can_not_find_camera);
        }
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered from the same activity it was registered on in initView.
        if (activity != null) {
            activity.unregisterReceiver(photoReceiver);
        }
    }

    /**
     * Called once with the cached record from loadLocalInfo and again by the presenter. A null
     * record keeps the current one, so an empty remote answer does not clear the cached copy.
     */
    @Override public void onPersonInfoLoaded(PersonInfoEntity data) {
        /**
         * 如有网络数据  或者  本地收藏数据  更新到页面上
         */
        if (ActivityUtils.isActivityFinished(getActivity())) {
            return;
        }
        if (data != null) {
            personalInfo = data;
            // Only the signature row is taken from this record; the other rows come from
            // UserDataStore.
            signatureView.setEmojiText(data.personalIntro);
        }
    }

}
