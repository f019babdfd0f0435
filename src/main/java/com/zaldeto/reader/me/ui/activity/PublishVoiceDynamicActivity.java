/*
 * Lets the user write a post of text plus up to five recorded voice clips, with an optional
 * location and an optional set of mentioned users, then uploads the clips and publishes the post.
 * Recording goes through VoiceRecordHelper, and its stop callback reloads the clip list from
 * AppConfigStore, so that store is where the shown clips come from. On submit, each clip without a
 * remote URL is Base64-encoded and uploaded, and the results reach a main-thread Handler that
 * fills recordUrls by clip index and publishes once every clip has a URL. A successful publish may
 * show a reward dialog, then finishes the page and, when it was opened from the recommend-friend
 * list, hands a locally built copy of the post back to that list. The keyboard and the emoji panel
 * share one slot: the keyboard height measured after the text field gains focus becomes the panel
 * height, and root-layout resizes decide which toolbar row is shown.
 */
package com.zaldeto.reader.me.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.Base64FileUtil;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.baselib.utils.PermissionUtils;
import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.zaldeto.baselib.utils.SparseArrayUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.UiHelper;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.baselib.widget.filter.LengthLimitFilter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.ui.commonview.CenterMessageDialog;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config.AppConstants;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.ui.commonview.EmojiEditText;
import com.zaldeto.reader.common.ui.commonview.EmojiPanelView;
import com.zaldeto.reader.common.ui.commonview.PermissionDialogHelper;
import com.zaldeto.reader.common.widget.RecordDbView;
import com.zaldeto.reader.me.adapter.DynamicExamplePagerAdapter;
import com.zaldeto.reader.me.bean.LocationBean;
import com.zaldeto.reader.me.bean.RecordInfo;
import com.zaldeto.reader.me.bean.SimpleItem;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.cachedb.PersonInfoDAO;
import com.zaldeto.reader.me.cachedb.PersonInfoEntity;
import com.zaldeto.reader.me.helper.DynamicAtUtils;
import com.zaldeto.reader.me.helper.LocationHelper;
import com.zaldeto.reader.me.helper.VoicePlayUtils;
import com.zaldeto.reader.me.helper.VoiceRecordHelper;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.mapping.dynamic.PhotoOrVoiceData;
import com.zaldeto.reader.me.mapping.social.DynamicExampleListResult;
import com.zaldeto.reader.me.mapping.social.DynamicExmapleData;
import com.zaldeto.reader.me.mapping.social.GetDynamicAtList;
import com.zaldeto.reader.me.mapping.social.GetDynamicAtListResult;
import com.zaldeto.reader.me.mapping.social.GetRoseTask;
import com.zaldeto.reader.me.mapping.social.PublishDynamicResult;
import com.zaldeto.reader.me.mapping.social.PublishVoiceDynamicParam;
import com.zaldeto.reader.me.mapping.social.UploadVoiceParam;
import com.zaldeto.reader.me.mapping.social.UploadVoiceResult;
import com.zaldeto.reader.me.task2.RoseTaskManager;
import com.zaldeto.reader.me.ui.childview.CompensateRoseResultDialog;
import com.zaldeto.reader.me.ui.childview.PostGiftRoseResultDialog;
import com.zaldeto.reader.me.ui.commonview.PubDynamicScrollView;
import com.zaldeto.reader.me.ui.commonview.ResizeLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as its own click listener, as the decibel source polled by the wave view, and as the
 * recorder's start, progress and stop listener, so those callbacks all drive views held in the
 * fields below.
 */
public class PublishVoiceDynamicActivity extends BaseToolbarFragmentActivity implements View.OnClickListener, RecordDbView.DbLevelListener, VoiceRecordHelper.RecordListener {
    public static final String TAG = "PublishVoiceDynamicActivity";
    /**
     * What-code of the message the root layout's resize listener posts to visibilityHandler; arg1
     * carries one of the two keyboard states below.
     */
    private static final int MSG_KEYBOARD_RESIZE = 1;
    /**
     * arg1 values for that message: a shrinking root layout counts as the keyboard opening, and
     * any other resize counts as it closing.
     */
    private static final int KEYBOARD_SHOWN_STATE = 2;
    private static final int KEYBOARD_HIDDEN_STATE = 1;
    public static final String EXTRA_TASK_ID = "extra_task_id";
    /**
     * Passed to LengthLimitFilter together with the toast text, so typing or pasting past 200
     * characters is refused with a hint.
     */
    private static final int MAX_COMMENT_LENGTH = 200;
    /**
     * What-codes for the Handler built in each submit call: one clip uploaded, one clip failed, or
     * nothing left to upload, so publish at once.
     */
    private static final int MSG_RECORD_UPLOADED = 1001;
    private static final int MSG_RECORD_UPLOAD_FAILED = 1002;
    private static final int MSG_PUBLISH_READY = 1003;

    private Dialog loadingDialog;

    private Activity activity;
    private EmojiEditText contentEditText;
    private PubDynamicScrollView scrollView;
    private InputMethodManager inputMethodManager;
    private LinearLayout locationInfoLayout;
    private LinearLayout emojiIconLayout;
    private ImageView emojiIcon;
    private LinearLayout moodLayout;
    private TextView moodTextView;
    private FrameLayout exampleContainer;
    private ViewPager exampleViewPager;
    private DynamicExamplePagerAdapter exampleAdapter;
    private TextView locationText;
    private ImageView closeLocationButton;
    private RelativeLayout locationSelectLayout;
    private EmojiPanelView emojiPanel = null;
    private int panelHeight = 0;
    private VoiceRecordHelper voiceRecorder;
    private RecordDbView recordDbView;
    private TextView voiceCountText;
    private ImageView addVoiceButton;
    private RelativeLayout recordingLayout;
    private TextView voiceSecondText;
    /**
     * Remote URLs of uploaded clips, keyed by the clip's index in voiceList. publishDynamic sends
     * these as JSON, and submit skips any index already present, so a retry after a partial
     * failure uploads only the clips still missing.
     */
    private SparseArray<String> recordUrls = new SparseArray<>();
    /**
     * Upload details per clip index for returnToRecommendFriend: name holds the local path, value
     * the remote URL and order the duration in seconds.
     */
    private SparseArray<SimpleItem> recordInfos = new SparseArray<>();
    private PersonInfoDAO personInfoDao;
    /**
     * From the showCom extra; when true, a successful publish with finish_job 0 shows the
     * compensate dialog even when the task id is not 2.
     */
    private boolean showComment = false;

    /**
     * Mention candidates, filled first by loadAtUsers and then replaced by the picker's result;
     * the selection flag on each entry decides whose ids go into toQids.
     */
    private ArrayList<GetDynamicAtList> atUsers = null;
    private LinearLayout atUserLayout;
    private ImageView atUserIcon;
    private static final String LOCATION_PERMISSION = Manifest.permission.ACCESS_COARSE_LOCATION;
    /**
     * Request codes for the single-permission requests; each gets its own branch in
     * onRequestPermissionsResult.
     */
    public static final int PERMISSION_REQUEST_LOCATION = 1111;
    public static final int PERMISSION_REQUEST_RECORD_AUDIO = 2222;
    public static final int PERMISSION_REQUEST_STORAGE = 3333;
    /**
     * Request code for SelectDynamicAtActivity; request code 0 is used for the location picker.
     */
    private static final int REQUEST_CODE_AT_USER = 101;

    /**
     * From the flag extra; only a value equal to RecommendFriendListActivity.FLAG_CLASS_NAME makes
     * a successful publish open that list again.
     */
    protected String sourceFlag;
    /**
     * Starts as the stored location and is replaced by each locating result; its coordinates are
     * sent with the post unless locationClosed is set.
     */
    private LocationBean location;
    /**
     * Set by the close button and cleared when the picker returns a place name, so it decides
     * whether publishDynamic adds location fields.
     */
    private boolean locationClosed = false;
    private ListView voiceListView;
    /**
     * Pending rose task; its id is sent only when the launch intent gave no positive task id.
     */
    private GetRoseTask roseTask;
    private VoiceListAdapter voiceAdapter;
    /**
     * At most five clips. After setVoices the adapter holds this same list object, and deletions
     * write it back to AppConfigStore.
     */
    private List<RecordInfo> voiceList;
    /**
     * Shown at once from the stored copy, then replaced by the server list if loadExamples
     * succeeds.
     */
    private List<DynamicExmapleData> exampleList;

    private VisibilityHandler visibilityHandler = new VisibilityHandler();
    /**
     * From EXTRA_TASK_ID, 0 when absent; any positive value takes priority over roseTask in
     * publishDynamic.
     */
    private int taskId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled, so a cancelled picker leaves the location and
        // mention state as they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Location picker result. A non-empty name shows the info row and clears
                // locationClosed; an empty one shows the select row again. Only the displayed name
                // comes from the picker; the location field read by publishDynamic is not changed
                // here.
                case 0: {
                    if (data != null) {
                        String locationName = data.getStringExtra("selectLocation");
                        if (!TextUtils.isEmpty(locationName)) {
                            locationClosed = false;
                            locationSelectLayout.setVisibility(View.GONE);
                            locationInfoLayout.setVisibility(View.VISIBLE);
                            locationText.setText(locationName);
                        } else {
                            locationSelectLayout.setVisibility(View.VISIBLE);
                            locationInfoLayout.setVisibility(View.GONE);
                        }
                    }
                    break;
                }
                case 100: {
                    break;
                }
                // The mention picker returns the whole candidate list with its selection flags;
                // the check icon is ticked when at least one user is selected.
                case REQUEST_CODE_AT_USER: {
                    if (data != null) {
                        Bundle b = data.getExtras();
                        if (b != null) {
                            atUsers = b.getParcelableArrayList(SelectDynamicAtActivity.EXTRA_DYNAMIC_AT_LIST);
                            setAtUserSelected(DynamicAtUtils.countSelected(this.atUsers) > 0);
                        }
                    }
                    break;
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The subtitle is later restyled as an outlined button, and initData makes a tap on it
        // submit the post.
        setTitleText(getString(R.string.publish_dynamic_tool_bar_title));
        setSubTitle(getString(R.string.publish_dynamic_tool_bar_subtitle));
        // Launch extras that steer publishing: where to return afterwards, which task id to send
        // (0 when absent) and whether the compensate dialog may show.
        sourceFlag = getIntent().getStringExtra("flag");
        taskId = getIntent().getIntExtra(EXTRA_TASK_ID, 0);
        showComment = getIntent().getBooleanExtra("showCom", false);
        if (savedInstanceState != null) {
            ArrayList<String> lst = savedInstanceState.getStringArrayList("savedData");
            if (lst != null && lst.size() <= 0) {
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the trimmed text as a one-element list under the savedData key.
        ArrayList<String> lst = new ArrayList<String>();
        lst.add(contentEditText.getText().toString().trim());
        outState.putStringArrayList("savedData", lst);
    }

    @Override
    public void initViews() {
        // Binds every view and listener before initPageData runs at the end, because initPageData
        // writes to these views.
        activity = this;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        contentEditText = (EmojiEditText) findViewById(R.id.et_publish_ontent);
        contentEditText.setOnClickListener(this);
        scrollView = (PubDynamicScrollView) findViewById(R.id.sc_outer);
        voiceListView = (ListView) findViewById(R.id.lv_record_list);
        locationSelectLayout = (RelativeLayout) findViewById(R.id.rl_location_select);
        locationSelectLayout.setOnClickListener(this);
        locationInfoLayout = (LinearLayout) findViewById(R.id.ll_location_info);
        locationInfoLayout.setOnClickListener(this);
        locationText = (TextView) findViewById(R.id.tv_location_info);
        closeLocationButton = (ImageView) findViewById(R.id.iv_close_location);
        closeLocationButton.setOnClickListener(this);
        emojiIconLayout = (LinearLayout) findViewById(R.id.ll_emoji_icon);
        emojiIcon = (ImageView) findViewById(R.id.iv_emoji_icon);
        emojiIcon.setOnClickListener(this);
        moodLayout = (LinearLayout) findViewById(R.id.ll_look_mood);
        moodTextView = (TextView) findViewById(R.id.tv_look_mood);
        moodTextView.setOnClickListener(this);
        atUserLayout = (LinearLayout) findViewById(R.id.ll_at_user);
        atUserLayout.setOnClickListener(this);
        // The @ row stays hidden until loadAtUsers finds at least one candidate, and its check
        // icon starts unticked.
        setAtUserVisible(false);
        atUserIcon = (ImageView) findViewById(R.id.iv_at_user);
        atUserIcon.setOnClickListener(this);
        setAtUserSelected(false);
        exampleContainer = (FrameLayout) findViewById(R.id.fl_example_dynamic);
        exampleViewPager = (ViewPager) findViewById(R.id.viewpager_example_dynamic);
        emojiPanel = (EmojiPanelView) findViewById(R.id.emoji_panel_view);
        // The emoji panel, record button and wave view are null-checked before wiring; the rest of
        // the activity still calls emojiPanel, addVoiceButton and recordDbView without checks.
        if (emojiPanel != null) {
            emojiPanel.setOnEmojiItemClickListener(emojiClickListener);
        }
        addVoiceButton = (ImageView) findViewById(R.id.iv_add_voice);
        if (addVoiceButton != null) {
            addVoiceButton.setOnClickListener(this);
        }
        recordingLayout = (RelativeLayout) findViewById(R.id.rl_voice_recording);
        voiceSecondText = (TextView) findViewById(R.id.tv_voice_second);
        voiceCountText = (TextView) findViewById(R.id.tv_voice_num);
        recordDbView = (RecordDbView) findViewById(R.id.view_wave);
        if (recordDbView != null) {
            recordDbView.setDbListener(this);
        }
        // A 10 px gap between example pages, with up to three pages kept alive on each side of the
        // current one.
        exampleViewPager.setPageMargin(10);
        exampleViewPager.setOffscreenPageLimit(3);

        // exampleList is still null at this point, since initPageData fills it afterwards;
        // updateExamples hands the adapter its items later.
        exampleAdapter = new DynamicExamplePagerAdapter(this, exampleList);
        exampleViewPager.setAdapter(exampleAdapter);
        getSubTitleView().setBackgroundResource(R.drawable.transparent_fill_white_stroke_selector);
        // Padding of 11 dp left and right and 4 dp top and bottom, converted to pixels for this
        // screen's density.
        getSubTitleView().setPadding(DeviceUtils4.dipToPx(this, 11), DeviceUtils4.dipToPx(this, 4), DeviceUtils4.dipToPx(this, 11), DeviceUtils4.dipToPx(this, 4));
        ResizeLinearLayout rootLayout = (ResizeLinearLayout) findViewById(R.id.ll_root_layout);
        if (rootLayout != null) {
            rootLayout.setOnResizeListener(new ResizeLinearLayout.OnResizeListener() {
                @Override
                public void onResize(int w, int h, int oldw, int oldh) {
                    // A new height below the old one is read as the keyboard opening; equal or
                    // greater is read as it closing. The result is posted to visibilityHandler,
                    // which only acts on the closing case.
                    int change = KEYBOARD_HIDDEN_STATE;
                    if (h < oldh) {
                        change = KEYBOARD_SHOWN_STATE;
                    }
                    Message msg = new Message();
                    msg.what = MSG_KEYBOARD_RESIZE;
                    msg.arg1 = change;
                    visibilityHandler.sendMessage(msg);
                }
            });
        }

        initPageData();
    }

    @Override
    public void onRecordStart() {
        // Shows the overlay holding the elapsed-time text that onProgress updates.
        recordingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgress(int seconds) {
        // Below 110 seconds the overlay shows elapsed time as mm:ss, e.g. 75 gives 01:15. From 110
        // on it shows the seconds left, e.g. 113 gives 7, and at 120 recording stops, so 120
        // seconds is the longest clip.
        if (seconds < 110) {
            long minute = seconds % (60 * 60) / 60;
            long second = seconds % 60;
            voiceSecondText.setText(String.format(Locale.CHINA,"%02d:%02d", minute, second));
        } else {
            voiceSecondText.setText(getString(R.string.publish_dynamic_record_voice_duration_limit, 120 - seconds));
        }
        if (seconds >= 120) {
            stopRecording();
        }
    }

    @Override
    public void onRecordStop() {
        // Rebuilds the list from the clips stored in AppConfigStore rather than from the recorder,
        // keeping only the first five, e.g. six stored clips show as 5/5.
        recordingLayout.setVisibility(View.GONE);
        List<RecordInfo> tempVoices = AppConfigStore.getInstance().getRecordVoices();
        if (tempVoices.size() > 5) {
            tempVoices = tempVoices.subList(0, 5);
        }
        this.voiceList = tempVoices;
        voiceAdapter.setVoices(voiceList);
        voiceAdapter.notifyDataSetChanged();
        voiceCountText.setText(new StringBuffer().append(voiceList.size()).append("/5"));
    }

    @Override
    public double readDecibel() {
        // Polled by RecordDbView to draw the wave; returns 0 before the first recording creates
        // the recorder.
        return voiceRecorder == null ? 0 : voiceRecorder.getVolume();
    }

    @Override
    public void initData() {
        // The toolbar subtitle acts as the publish button.
        getSubTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void initPageData() {
        // Loads stored state and starts the requests that fill the page, then sets up the length
        // filter, the clip list and the focus behaviour of the text field.
        personInfoDao = new PersonInfoDAO(this);
        // The stored location is used until loadLocation reports a new one, so a failed locate
        // still leaves the old coordinates to send.
        location = AppConfigStore.getInstance().getLocationInfo();
        loadLocation();
        // On API 23 and up asks at once for every missing permission among location, microphone
        // and storage.
        requestAllPermissions();
        // Stored examples show at once; loadExamples replaces them when the server answers.
        exampleList = AppConfigStore.getInstance().getDynamicExamples();
        updateExamples();
        loadExamples();
        roseTask = RoseTaskManager.getInstance().getPendingTask();
        // Mention candidates are fetched only when task 3 exists with status 1 or lower; otherwise
        // the @ row stays hidden for the whole visit.
        GetRoseTask atTask = RoseTaskManager.getInstance().getTask(3);
        if (atTask != null) {
            if (atTask.status <= 1) {
                loadAtUsers();
            }
        }
        String toastMessage = activity.getString(R.string.publish_dynamic_content_more_than_100_hint);
        LengthLimitFilter filter = new LengthLimitFilter(activity, MAX_COMMENT_LENGTH, toastMessage);
        filter.setLengthChangeListener(new LengthLimitFilter.LengthChangeListener() {
            @Override
            public void onLengthChanged(int length) {
                // Each length change is only logged; the limit itself is enforced by the filter.
                DebugLog.info(TAG, "" + length);
            }
        });
        contentEditText.setFilters(new InputFilter[]{filter});
        // Not focusable at first, so the keyboard stays closed until the user taps the field;
        // onClick makes it focusable on that tap.
        contentEditText.setFocusable(false);
        contentEditText.setToastMessage(toastMessage);

        // Same five-clip cap as onRecordStop, applied to clips left from an earlier visit.
        List<RecordInfo> tempVoices = AppConfigStore.getInstance().getRecordVoices();
        if (tempVoices.size() > 5) {
            tempVoices = tempVoices.subList(0, 5);
        }
        this.voiceList = tempVoices;
        voiceCountText.setText(new StringBuffer().append(voiceList.size()).append("/5"));
        // The adapter is built here, so onRecordStop must not run before initPageData, or
        // voiceAdapter would be null.
        voiceAdapter = new VoiceListAdapter(this);
        voiceAdapter.setVoices(voiceList);
        voiceListView.setAdapter(voiceAdapter);
        voiceAdapter.notifyDataSetChanged();
        // Any scroll gesture closes the keyboard.
        scrollView.setGestureOperateListener(new PubDynamicScrollView.GestureOperateListener() {
            @Override
            public void onGestureOperate() {
                inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(), 0);
            }
        });
        contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus the emoji row replaces the mood row, the emoji panel closes and
                // the keyboard is forced open; on losing focus the mood row returns.
                if (contentEditText.hasFocus()) {
                    moodLayout.setVisibility(View.GONE);
                    emojiIconLayout.setVisibility(View.VISIBLE);

                    hideEmojiPanel();
                    inputMethodManager.showSoftInput(contentEditText, InputMethodManager.SHOW_FORCED);
                    if (null != contentEditText) {
                        // After 500 ms the keyboard height is measured into panelHeight for the
                        // emoji panel; measured before the keyboard is up, the visible frame would
                        // still fill the screen below the status bar and the height would come out
                        // near zero.
                        contentEditText.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        panelHeight = getKeyboardHeight(activity);
                                    }
                                });
                            }
                        }, 500);

                    }
                } else {
                    moodLayout.setVisibility(View.VISIBLE);
                    emojiIconLayout.setVisibility(View.GONE);
                }
            }
        });
    }
    public void loadExamples() {
        HttpBaseParam baseParam = new HttpBaseParam();
        // Fetches example posts; a successful result with data replaces exampleList and refreshes
        // the pager, while a failure only logs and keeps the stored examples shown.
        SocialApi.getDynamicExampleList(new HttpResponseListener<DynamicExampleListResult>(DynamicExampleListResult.class,
                new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object result) {
                        handleResult((DynamicExampleListResult) result);
                    }
                     void handleResult(DynamicExampleListResult result) {
                        if (result != null && result.dataJson != null) {
                            DebugLog.info(TAG, "result: " + result.toString());
                            exampleList = result.dataJson.list;
                            updateExamples();
                        }
                    }
                    @Override
                    public void onFailedResponse(HttpBaseFailedResult failedResult) {
                        DebugLog.info(TAG, "result: " + failedResult.getReason());
                    }
                }), this, baseParam);
    }

    public void updateExamples() {
        // With examples, the mood button opens the pager; with none it is disabled and the
        // container hidden.
        if (exampleList != null && exampleList.size() > 0) {
            moodTextView.setClickable(true);
            exampleAdapter.setItems(exampleList);
            exampleAdapter.notifyDataSetChanged();
            // Starts the pager at the largest multiple of the list size not above 50, e.g. three
            // examples give 50 - 2 = 48 and seven give 49.
            int middle = 50;

            exampleViewPager.setCurrentItem(middle - (middle % exampleList.size()));
        } else {
            moodTextView.setClickable(false);
            exampleContainer.setVisibility(View.GONE);
        }
    }

    public void submit() {
        // Reports the click before validating, so rejected attempts are counted too.
        StatReporter.reportEventPair(this, "Click", "name", "pubcircle8");
        // A post needs text or at least one clip; with neither, a hint is shown and the cursor
        // moves to the end of the field.
        if (TextUtils.isEmpty(contentEditText.getText().toString().trim())
             && voiceAdapter.getCount() <= 0) {
            ToastUtils.showToast(ZaldeToApplication.getInstance(), getString(R.string.publish_dynamic_input_content_hint));
            UiHelper.moveCursorToEnd(contentEditText);
            return;
        }

        // Checked before the loading dialog appears, so no dialog is left open when offline.
        if (!NetworkUtils.isNetworkAvailable(ZaldeToApplication.getInstance())) {
            ToastUtils.showToast(ZaldeToApplication.getInstance(), getString(R.string.network_unavailable_hint));
            return;
        }
        hideKeyboard();
        // Not cancelable and not closed by touches outside; it is dismissed by an upload failure
        // or by the publish result.
        loadingDialog = LoadingDialogUtils.buildLoadingDialog(activity, getString(R.string.publish_dynamic_dialog_hint), false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        // Built on the main thread during the tap, so messages sent from the upload callbacks are
        // handled on that thread and may touch views.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // A successful upload records path, URL and duration under the clip's index, then
                // marks the matching clip in voiceList with ret 1 and refreshes the rows.
                if (msg.what == MSG_RECORD_UPLOADED) {
                    Bundle bundle = msg.getData();
                    String localPath = bundle.getString("recordPath");
                    String remoteUrl = bundle.getString("recordUrl");
                    int time = bundle.getInt("recordTime");
                    int position = bundle.getInt("index");

                    SimpleItem simpleItem = new SimpleItem();
                    simpleItem.name = localPath;
                    simpleItem.value = remoteUrl;
                    simpleItem.order = time;
                    recordInfos.put(position, simpleItem);
                    recordUrls.put(position, remoteUrl);
                    for (RecordInfo voice : voiceList) {
                        if (localPath != null && localPath.equals(voice.getPath())) {
                            voice.setRet(1);
                            voiceAdapter.notifyDataSetChanged();
                            break;
                        }
                    }

                } else if (msg.what == MSG_RECORD_UPLOAD_FAILED) {
                    // A failure closes the loading dialog so the user can submit again and marks
                    // the matching clip with ret 0; its index stays absent from recordUrls, so the
                    // next submit uploads it again.
                    LoadingDialogUtils.dismissDialog(loadingDialog);
                    String localPath = msg.getData().getString("recordPath");
                    for (RecordInfo voice : voiceList) {
                        if (localPath != null && localPath.equals(voice.getPath())) {
                            voice.setRet(0);
                            voiceAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else if (msg.what == MSG_PUBLISH_READY) {
                    publishDynamic();
                }
                // After each upload message, publishes once the URL count equals the clip count,
                // e.g. with three clips the third success makes 3 equal 3. A failure leaves the
                // count short, so nothing is published until a later submit.
                if (msg.what != MSG_PUBLISH_READY && recordUrls.size() == voiceAdapter.getCount()) {
                    publishDynamic();
                }
            }
        };

        // Uploads start from a pool thread, where uploadVoice Base64-encodes each clip file before
        // sending it.
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (voiceAdapter.getCount() > 0) {
                    boolean uploading = false;
                    for (int i = 0; i < voiceList.size(); i++) {
                        RecordInfo voice = voiceList.get(i);
                        // A clip is uploaded only if it has a path and no URL stored at its index;
                        // when every clip already has one from an earlier attempt, publishing goes
                        // ahead directly.
                        if (!TextUtils.isEmpty(voice.getPath()) &&
                                recordUrls.get(i) == null) {
                            uploadVoice(i, voice, handler);
                            uploading = true;
                        }
                    }
                    if (!uploading) {
                        handler.sendEmptyMessage(MSG_PUBLISH_READY);
                    }
                } else {
                    handler.sendEmptyMessage(MSG_PUBLISH_READY);
                }
            }
        });
    }

    private void publishDynamic() {
        // Builds the post from the trimmed text, the collected clip URLs as a JSON list, a task
        // id, location and mentions, then sends it. Success closes the page, possibly after a
        // reward dialog; failure keeps it open with a toast.
        final String content = contentEditText.getText().toString().trim();
        String voices = JsonUtils.listToJsonString(SparseArrayUtils.toList(recordUrls));
        final PublishVoiceDynamicParam param = new PublishVoiceDynamicParam();
        param.content = content;
        param.voices = voices;
        // A positive task id from the launch intent wins over the pending rose task; with neither,
        // taskId is left at the param's default.
        if (taskId > 0) {
            param.taskId = taskId;
        } else if (roseTask != null) {
            param.taskId = roseTask.task_id;
        }
        // Longitude goes into x and latitude into y, plus a formatted place string; nothing is
        // sent once the user has closed the location row.
        if (location != null && !locationClosed) {
            param.x = location.getLongitude();
            param.y = location.getLatitude();
            param.location = LocationHelper.formatLocation(location);
        }

        // Only the ids of selected candidates are sent; when candidates exist but none is
        // selected, a separate click event is reported instead.
        String toQids = DynamicAtUtils.joinSelectedQids(atUsers);

        if (!TextUtils.isEmpty(toQids)) {
            param.toQids = toQids;
        } else {
            if (atUsers != null && atUsers.size() > 0) {
                StatReporter.reportEventPair(this, "Click", "name", "dynamicAt2");
            }
        }

        SocialApi.publishVoiceDynamic(new HttpResponseListener<PublishDynamicResult>(
                PublishDynamicResult.class, new HttpResponseListener.ResponseCallback() {
            @Override
            public void onSuccessResponse(Object result) {
                handleResult((PublishDynamicResult) result);
            }
            void handleResult(PublishDynamicResult result) {
                // Returns at once if the activity is already destroyed, so no dialog is shown and
                // nothing is finished twice.
                if (ActivityUtils.isDestroyed(PublishVoiceDynamicActivity.this)) {
                    return;
                }
                StatReporter.reportEventPairFlagged(PublishVoiceDynamicActivity.this, "Click", "name", "pubcircle9", true);
                LoadingDialogUtils.dismissDialog(loadingDialog);
                // With finish_job 0, task 1 shows the gift-rose dialog and task 2 or the showCom
                // extra shows the compensate dialog; confirming or cancelling either one
                // broadcasts ACTION_ROSE_CHANGED and then leaves. Every other result leaves at
                // once.
                if (result.dataJson.finish_job == 0) {
                    if (param.taskId == 1 ) {
                        final PostGiftRoseResultDialog dialog = new PostGiftRoseResultDialog(PublishVoiceDynamicActivity.this);
                        dialog.setOkClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendBroadcast(new Intent("ACTION_ROSE_CHANGED"));
                                // finish only schedules the close, so returnToRecommendFriend can
                                // still start the next screen from this activity afterwards.
                                finish();
                                returnToRecommendFriend(content);
                            }
                        });
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                sendBroadcast(new Intent("ACTION_ROSE_CHANGED"));
                                finish();
                                returnToRecommendFriend(content);
                            }
                        });
                        dialog.show();
                    } else  if (param.taskId == 2 || showComment){
                        CompensateRoseResultDialog dialog = new CompensateRoseResultDialog(PublishVoiceDynamicActivity.this);
                        dialog.setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendBroadcast(new Intent("ACTION_ROSE_CHANGED"));
                                finish();
                                returnToRecommendFriend(content);
                            }
                        });
                        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                sendBroadcast(new Intent("ACTION_ROSE_CHANGED"));
                                finish();
                                returnToRecommendFriend(content);
                            }
                        });
                        dialog.show();
                    } else {
                        finish();
                        returnToRecommendFriend(content);
                    }
                } else {
                    finish();
                    returnToRecommendFriend(content);
                }
                // Runs right after the dialog is shown rather than when it closes, so the task
                // list refreshes after any successful publish.
                RoseTaskManager.getInstance().refreshTasks(true, null);
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult) {
                if (ActivityUtils.isDestroyed(PublishVoiceDynamicActivity.this)) {
                    return;
                }
                // A failed publish keeps the text and the uploaded URLs, so another submit sends
                // the post again without uploading the clips again.
                DebugLog.info(TAG, "result: " + failedResult.toString());
                LoadingDialogUtils.dismissDialog(loadingDialog);
                ToastUtils.showToast(ZaldeToApplication.getInstance(), getString(R.string.publish_dynamic_fail_hint));
                StatReporter.reportEventPairFlagged(PublishVoiceDynamicActivity.this, "Click", "name", "pubcircle10", true);
            }
        }), this, param);
    }

    private void returnToRecommendFriend(String content) {
        // Acts only when the page was opened from the recommend-friend list. It builds a local
        // DynamicData for the new post from the stored user profile, with a fixed id of 2 and no
        // likes, and starts that list with it.
        if (RecommendFriendListActivity.FLAG_CLASS_NAME.equals(sourceFlag)) {
            DynamicData data = new DynamicData();
            data.content = content;
            String qid = UserDataStore.getInstance().getUserInfor().userId;
            PersonInfoEntity personInfo = personInfoDao.findByUserId(qid);
            data.id = String.valueOf(2);
            data.qid = qid;
            UserInfor userInfor = UserDataStore.getInstance().getUserInfor();
            data.nickname = userInfor.nick;
            data.imageid = userInfor.avatar;
            data.locationCity = userInfor.city;
            data.likeCount = 0;
            data.type = 2;
            data.isCanClick = false;

            // When a cached person entry exists, its address replaces the profile city and its
            // counts of books, photos and voices are copied in.
            if (personInfo != null) {
                data.locationCity = personInfo.address;
                data.bookCount = personInfo.bookCount;
                data.photoCount = personInfo.photoCount;
                data.voiceCount = personInfo.voiceCount;
            }
            ArrayList<PhotoOrVoiceData> resoureList = new ArrayList<PhotoOrVoiceData>();
            // Each uploaded clip's URL and duration become one resource entry of the local post.
            if (recordInfos != null && recordInfos.size() > 0) {
                for (int i = 0; i < recordInfos.size(); i++) {
                    PhotoOrVoiceData photoOrVoiceData = new PhotoOrVoiceData();
                    photoOrVoiceData.url = recordInfos.get(i).value;
                    photoOrVoiceData.time = recordInfos.get(i).order;
                    resoureList.add(photoOrVoiceData);
                }
            }
            data.resourceList = resoureList;
            RecommendFriendListActivity.startWithDynamicData(this, sourceFlag, data);
        }
    }

    public void uploadVoice(final int position, final RecordInfo voice, final Handler handler){


        // Reads the clip's duration and encodes its file as Base64 into the param. Each outcome
        // reports to the handler: success with the remote URL, the duration and the clip's index,
        // failure with an empty URL and index -1, which the failure branch never reads.
        if (voice != null) {
            final UploadVoiceParam param = new UploadVoiceParam();
            param.time = (int) voice.getTime();
            try {
                // If encoding throws, the failure is reported at once and no request is made.
                param.voice = Base64FileUtil.encodeFileBase64(voice.getPath());
            } catch (Exception e) {
                e.printStackTrace();
                sendUploadMessage(MSG_RECORD_UPLOAD_FAILED, handler, voice.getPath(), "", 0, -1);
                return;
            }
            SocialApi.uploadVoice(new HttpResponseListener<UploadVoiceResult>(
                    UploadVoiceResult.class, new HttpResponseListener.ResponseCallback() {
                @Override
                public void onSuccessResponse(Object result) {
                    handleResult((UploadVoiceResult) result);
                }
                void handleResult(UploadVoiceResult result) {
                    // A response without data is reported as a failure, the same as a failed
                    // request.
                    if (result != null && result.dataJson != null) {
                        DebugLog.info(TAG, "result: " + result.toString());
                        sendUploadMessage(MSG_RECORD_UPLOADED, handler, voice.getPath(),
                                result.dataJson.url, (int)voice.getTime(), position);
                        StatReporter.reportEventPairFlagged(PublishVoiceDynamicActivity.this, "Click", "name", "pubcircle11", true);
                    } else {
                        sendUploadMessage(MSG_RECORD_UPLOAD_FAILED, handler, voice.getPath(), "", 0, -1);
                        StatReporter.reportEventPairFlagged(PublishVoiceDynamicActivity.this, "Click", "name", "pubcircle12", true);
                    }
                }

                @Override
                public void onFailedResponse(HttpBaseFailedResult failedResult) {
                    DebugLog.info(TAG, "result: " + failedResult.toString());
                    sendUploadMessage(MSG_RECORD_UPLOAD_FAILED, handler, voice.getPath(), "", 0, -1);
                    StatReporter.reportEventPairFlagged(PublishVoiceDynamicActivity.this, "Click", "name", "pubcircle12", true);
                }
            }), this, param);
        }
    }

    private void sendUploadMessage(int action, Handler handler, String localPath, String reUrl, int time, int position) {
        // Packs the outcome under recordPath, recordUrl, recordTime and index, the keys the submit
        // handler reads back.
        Message m = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putString("recordPath", localPath);
        b.putString("recordUrl", reUrl);
        b.putInt("recordTime", time);
        b.putInt("index", position);
        m.setData(b);
        m.what = action;
        handler.sendMessage(m);
    }

    private void loadLocation(){
        // Shows a locating hint, then the address or a failure text; the callbacks write straight
        // to views.
        new LocationHelper().startLocating(ZaldeToApplication.getInstance(), new LocationHelper.Callback() {
            @Override
            public void onLocationStart() {
                locationText.setText(getString(R.string.publish_dynamic_geting_location));
            }

            @Override
            public void onLocated(LocationBean loc) {
                // A null result still replaces the stored location, so no coordinates are sent
                // afterwards; only a non-null one updates the text.
                location = loc;
                if (loc != null) {
                    locationText.setText(loc.getAddress());
                }
            }

            @Override
            public void onLocationFailed() {
                locationText.setText(getString(R.string.publish_dynamic_get_location_failed));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The first tap makes the field focusable and requests focus, which fires the focus
        // listener that opens the keyboard.
        if (id == R.id.et_publish_ontent) {
            moodLayout.setVisibility(View.GONE);
            emojiIconLayout.setVisibility(View.VISIBLE);
            hideEmojiPanel();
            contentEditText.setFocusable(true);
            contentEditText.setFocusableInTouchMode(true);
            contentEditText.requestFocus();
            contentEditText.findFocus();

        } else if (id == R.id.iv_emoji_icon) {
            if (emojiPanel.isShown()) {
                // 隐藏
                hideEmojiPanel();
            } else {
                showEmojiPanel();
            }

        } else if (id == R.id.iv_close_location) {
            // The stored location is kept, but publishDynamic skips it while locationClosed is
            // set; picking a place clears the flag.
            locationClosed = true;
            locationInfoLayout.setVisibility(View.GONE);
            locationSelectLayout.setVisibility(View.VISIBLE);

        } else if (id == R.id.rl_location_select || id == R.id.ll_location_info) {
            // With permission, opens the place picker seeded with the current location under
            // request code 0. Without it, asks again only when the system would show a rationale,
            // and otherwise shows the denied dialog.
            if (hasLocationPermission()) {
                Intent intent = new Intent(PublishVoiceDynamicActivity.this,PoiKeywordSearchActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable(PoiKeywordSearchActivity.LOCATION_KEY, location);
                intent.putExtras(bundle);
                startActivityForResult(intent, 0);
            } else {
                if (PermissionUtils.shouldShowRationale(this, LOCATION_PERMISSION)) {
                    requestLocationPermission();
                } else {
                    PermissionDialogHelper.showPermissionDeniedDialog(this, new String[]{LOCATION_PERMISSION}, null);
                }
            }

        } else if (id == R.id.iv_add_voice) {
            // Refuses a sixth clip with a hint before any permission check.
            if (voiceList != null && voiceList.size() >= 5) {
                ToastUtils.showToast(ZaldeToApplication.getInstance(),
                        getString(R.string.publish_dynamic_record_voice_hint));
                return;
            }
            // Recording needs both microphone and storage. Below API 23 both checks return true,
            // so this branch only runs on 23 and up, where the missing permissions are requested
            // or, when the system would show no rationale, the denied dialog is shown.
            if (!hasRecordPermission() || !hasStoragePermission()) {
                if (Build.VERSION.SDK_INT >= 23) {
                    if(!hasRecordPermission() && !hasStoragePermission()) {
                        if (PermissionUtils.shouldShowRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                || PermissionUtils.shouldShowRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || PermissionUtils.shouldShowRationale(this, Manifest.permission.RECORD_AUDIO)) {
                            requestVoicePermissions();
                        } else {
                            PermissionDialogHelper.showPermissionDeniedDialog(this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.RECORD_AUDIO}, null);
                        }
                    } else if (!hasRecordPermission()){
                        if(PermissionUtils.shouldShowRationale(this, Manifest.permission.RECORD_AUDIO)) {
                            requestRecordPermission();
                        } else {
                            PermissionDialogHelper.showPermissionDeniedDialog(this,
                                    new String[]{Manifest.permission.RECORD_AUDIO}, null);
                        }
                    }else if (!hasStoragePermission()) {
                        if (PermissionUtils.shouldShowRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                || PermissionUtils.shouldShowRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            requestStoragePermission();
                        } else {
                            PermissionDialogHelper.showPermissionDeniedDialog(this,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, null);
                        }
                    }
                }
                return;
            }
            // The same button starts and stops recording; the recorder is created on first use and
            // kept for the rest of the visit.
            hideKeyboard();
            if (voiceRecorder == null) {
                voiceRecorder = new VoiceRecordHelper(this);
                voiceRecorder.setListener(this);
            }
            if (voiceRecorder.isRecording()) {
                stopRecording();
            } else {
                startRecording();
            }

        } else if (id == R.id.tv_look_mood) {
            // Toggles the example pager under the mood button.
            if (exampleContainer.isShown()) {
                exampleContainer.setVisibility(View.GONE);
            } else {
                exampleContainer.setVisibility(View.VISIBLE);
            }

        } else if (id == R.id.ll_at_user) {
            // Opens the mention picker with the current list; the result arrives in
            // onActivityResult.
            SelectDynamicAtActivity.start(this, REQUEST_CODE_AT_USER, atUsers);
            StatReporter.reportEventPair(this, "Click", "name", "dynamicAt1");

        } else if (id == R.id.iv_at_user) {
            // Ticking the check icon selects or clears every candidate at once.
            setAtUserSelected(!atUserIcon.isSelected());
            DynamicAtUtils.setAllSelected(atUsers, atUserIcon.isSelected());
        }
    }

    private void startRecording() {
        // Stops any clip being played, resets the recorder, and only when recording really starts
        // runs the wave view and swaps the button to its stop icon.
        VoicePlayUtils.stopVoice();
        voiceRecorder.reset();
        if (voiceRecorder.startRecording()) {
            recordDbView.start();
            addVoiceButton.setImageResource(R.mipmap.release_vioce_stop);
        }
    }

    private void stopRecording() {
        // The wave view and button icon change back only when the recorder reports a real stop;
        // the clip list itself is refreshed in onRecordStop.
        if (voiceRecorder.stopRecording()) {
            recordDbView.stop();
            addVoiceButton.setImageResource(R.mipmap.release_add_vioce);
        }
    }

    private void hideEmojiPanel(){
        // When the panel is open, closes it, restores adjust-resize and opens the keyboard in its
        // place; the icon always returns to the emoji image.
        if (emojiPanel.isShown()) {
            emojiPanel.hide();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            showKeyboard();
        }
        emojiIcon.setImageResource(R.mipmap.global_expression_icon);
    }

    private void showKeyboard(){
        if (contentEditText != null) {
            contentEditText.requestFocus();
            inputMethodManager.showSoftInput(contentEditText, 0);
        }
    }

    private void showEmojiPanel(){
        // Sizes the panel to the last measured keyboard height so it takes the keyboard's place;
        // panelHeight stays 0 until the field has gained focus once.
        emojiPanel.getLayoutParams().height = panelHeight;
        hideKeyboard();
        emojiPanel.show();
        // 伪键盘不要弹起键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        emojiIcon.setImageResource(R.mipmap.global_keyboard_icon);
    }

    private void hideKeyboard() {
        if (contentEditText != null) {
            inputMethodManager.hideSoftInputFromWindow(contentEditText.getWindowToken(),0);
        }
    }

    /**
     * 获取键盘高度：屏幕高度 - 状态栏高度 - 窗口可见区域高度
     * @param activity 窗口
     * @return 键盘高度
     */
    private int getKeyboardHeight(Activity activity){
        // e.g. a 1920 px screen, a visible frame starting at 72 px and a visible height of 1000 px
        // give 1920 - 72 - 1000 = 848 px.
        return getScreenHeight(activity) - getStatusBarHeight(activity) - getVisibleFrameHeight(activity);
    }


    /**
     * 获取屏幕原始尺寸高度，单位 px 像素
     * @param activity 窗口
     * @return 高度
     */

    private int getScreenHeight(Activity activity){
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        // 给 dm 赋值
        display.getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * 获取状态栏高度
     * @param activity 窗口
     * @return 高度
     */
    private int getStatusBarHeight(Activity activity){
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // The top edge of the visible frame is used as the status bar height.
        return rect.top;
    }

    /**
     * 获取窗口可见区域高度
     */
    private int getVisibleFrameHeight(Activity activity){
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return rect.height();
    }

    private EmojiPanelView.OnEmojiItemClickListener emojiClickListener = new EmojiPanelView.OnEmojiItemClickListener() {
        @Override
        public void onEmojiClick(int position, String emojiPicPath) {
            // Empty emoji paths are ignored; a chosen emoji is inserted through the field's
            // setEmojiText.
            if (null != contentEditText && !TextUtils.isEmpty(emojiPicPath)) {
                contentEditText.setEmojiText(emojiPicPath);
            }
        }
        @Override
        public void onDeleteClick(){
            if (null != contentEditText){
                // Sends key down then key up for KEYCODE_DEL, the same as one backspace press.
                contentEditText.getInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                contentEditText.getInputConnection().sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
        }
    };

    /**
     * Formats seconds as hh:mm:ss with at least two digits per field, e.g. 3725 gives 01:02:05.
     */
    private String formatDuration(int time){

        int hour = time / (60 * 60);
        int minute = time % (60 * 60) / 60;
        int second = time % 60;
        String hourString = String.format(Locale.CHINA, "%02d", hour);
        String minString = String.format(Locale.CHINA, "%02d", minute);
        String secString = String.format(Locale.CHINA, "%02d", second);

        return hourString + ":" + minString + ":" + secString;
    }

    @Override
    public void onBackPressed() {
        // With no text and no clip, leaves straight away. Otherwise asks first; on confirm the
        // recorded clips are deleted before finishing, and dismissing the dialog keeps the draft.
        hideKeyboard();
        if (TextUtils.isEmpty(contentEditText.getText().toString().trim())
                    && (voiceList == null || voiceList.size() <= 0)) {
            super.onBackPressed();
            StatReporter.reportEventPair(this, "Click", "name", "pubcircle14");
        } else {
            CenterMessageDialog dialog = new CenterMessageDialog(PublishVoiceDynamicActivity.this);
            dialog.setTitleText(getString(R.string.publish_dynamic_dialog_hint_title));
            dialog.setMessage(getString(R.string.publish_dynamic_dialog_leave_comfirm_message));
            dialog.setConfirmButton(getString(R.string.publish_dynamic_dialog_confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideKeyboard();
                            discardDraft();
                            StatReporter.reportEventPair(PublishVoiceDynamicActivity.this, "Click", "name", "pubcircle13");
                            finish();
                        }
                    }
            );
            dialog.show();
        }
    }

    public void discardDraft() {
        // The deleting dialog is shown and dismissed in the same call because clearCache runs on
        // this thread; it only runs when clips exist.
        Dialog loadingDialog = null;
        loadingDialog = LoadingDialogUtils.buildLoadingDialog(this, getString(R.string.publish_dynamic_dialog_deleting_hint), true);
        loadingDialog.show();
        if (voiceList != null && voiceList.size() > 0) {
            clearCache();
        }
        LoadingDialogUtils.dismissDialog(loadingDialog);
    }

    /**
     * 清除文件缓存
     */
    public void clearCache(){
        // Deletes the whole clip directory and clears the stored clip list, so the next visit
        // starts with none. onDestroy calls this too, so clips are also removed whenever the
        // activity is destroyed.
        String dir = SdCardFileUtils.getAppDirPath(BaseApplication.getInstance()) + File.separator + AppConstants.dynamicRecordDir;
        SdCardFileUtils.deleteRecursively(dir);
        AppConfigStore.getInstance().setRecordVoices((List<RecordInfo>) null);
    }

    /**
     * 请求录制声音的权限
     */
    public void requestRecordPermission() {
        // No-op below API 23, where permissions are granted at install time.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionUtils.requestPermission(this, Manifest.permission.RECORD_AUDIO, PERMISSION_REQUEST_RECORD_AUDIO);
        }
    }

    /**
     * 请求访问位置的权限
     */
    public void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionUtils.requestPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, PERMISSION_REQUEST_LOCATION);
        }
    }


    /**
     * 请求存储的权限
     */
    public void requestStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            // Asks only for the storage permissions still missing; when both are held, nothing is
            // requested.
            List<String> list = new ArrayList<>();
            if(!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            int size = list.size();
            if (size > 0) {
                PermissionUtils.requestPermissions(this, list.toArray(new String[size]), PERMISSION_REQUEST_STORAGE);
            }
        }
    }

    public boolean hasRecordPermission() {
        // Below API 23 these checks return true, since permissions there are granted at install
        // time.
        if (Build.VERSION.SDK_INT >= 23) {
            return PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO);
        } else {
            return true;
        }
    }

    public boolean hasLocationPermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            return PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else {
            return true;
        }
    }

    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT >= 23) {
            return (PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE));
        } else {
            return true;
        }
    }

    public void requestVoicePermissions() {
        // Like requestStoragePermission but also covers the microphone, and uses PermissionUtils'
        // default request code instead of a specific one.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> list = new ArrayList<>();
            if (!PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                list.add(Manifest.permission.RECORD_AUDIO);
            }
            if(!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            int size = list.size();
            if (size > 0) {
                PermissionUtils.requestPermissions(this, list.toArray(new String[size]));
            }
        }
    }

    public void requestAllPermissions() {
        // Asks for every missing permission among location, microphone and storage in one request,
        // with the default request code.
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> list = new ArrayList<>();
            if (!PermissionUtils.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (!PermissionUtils.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                list.add(Manifest.permission.RECORD_AUDIO);
            }
            if(!PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            int size = list.size();
            if (size > 0) {
                PermissionUtils.requestPermissions(this, list.toArray(new String[size]));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= 23) {
            // Combined requests land here; any single denial shows one general toast, e.g.
            // granted, denied, granted still gives the toast.
            if (requestCode == PermissionUtils.REQUEST_CODE_DEFAULT){
                boolean denied = false;
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_DENIED) {
                        denied = true;
                        break;
                    }
                }
                if (denied) {
                    ToastUtils.showToast(this,
                            getString(R.string.toast_permission_denied_malfunction_app));
                }
            } else if (requestCode == PERMISSION_REQUEST_LOCATION) {
                // Granted needs nothing. If the system would still show a rationale, a dialog
                // offers to request again; otherwise the denied dialog is shown with empty
                // callbacks.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 已授权，无需处理
                } else if (PermissionUtils.shouldShowRationale(this, LOCATION_PERMISSION)) {
                    PermissionDialogHelper.showSystemPermissionDeniedDialog(this,new String[]{LOCATION_PERMISSION}, new PermissionDialogHelper.PermissionCallback() {
                        @Override
                        public void onGoSettings() {
                            requestLocationPermission();
                        }
                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    PermissionDialogHelper.showPermissionDeniedDialog(this, new String[]{LOCATION_PERMISSION}, new PermissionDialogHelper.PermissionCallback() {
                        @Override
                        public void onGoSettings() {
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
                }
            } else if(requestCode == PERMISSION_REQUEST_RECORD_AUDIO) {
                // Same three-way handling as the location branch, for the microphone.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 已授权，无需处理
                } else if (PermissionUtils.shouldShowRationale(this, Manifest.permission.RECORD_AUDIO)) {
                    PermissionDialogHelper.showSystemPermissionDeniedDialog(this,new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionDialogHelper.PermissionCallback() {
                        @Override
                        public void onGoSettings() {
                            requestRecordPermission();
                        }
                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    PermissionDialogHelper.showPermissionDeniedDialog(this, new String[]{Manifest.permission.RECORD_AUDIO}, new PermissionDialogHelper.PermissionCallback() {
                        @Override
                        public void onGoSettings() {
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
                }
            } else if(requestCode == PERMISSION_REQUEST_STORAGE) {
                // flag ends true only when every result is granted, e.g. granted then denied gives
                // false. An empty array skips the loop, but the length check below still treats it
                // as not granted.
                boolean flag = true;
                for (int i = 0; grantResults.length > 0 && i < grantResults.length; i++) {
                    if (flag && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                }
                if (grantResults.length > 0 && flag) {
                    // 已授权，无需处理
                } else if (PermissionUtils.shouldShowRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                        || PermissionUtils.shouldShowRationale(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    PermissionDialogHelper.showSystemPermissionDeniedDialog(this,new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionDialogHelper.PermissionCallback() {
                        @Override
                        public void onGoSettings() {
                            requestStoragePermission();
                        }
                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    PermissionDialogHelper.showPermissionDeniedDialog(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},  new PermissionDialogHelper.PermissionCallback() {
                        @Override
                        public void onGoSettings() {
                        }
                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_publish_voice_dynamic;
    }

    @Override
    protected void onDestroy() {
        // Stops an active recording before clearCache deletes the clip files.
        if (voiceRecorder != null && voiceRecorder.isRecording()) {
            stopRecording();
        }
        clearCache();
        super.onDestroy();
    }

    /**
     * Row views found once per inflated row and reused through the view tag.
     */
    public static class ViewHolder {
        ImageView voiceIcon;
        ImageView voiceBackground;
        TextView timeText;
        ImageView deleteButton;
    }

    /**
     * One row per clip: a bubble sized by duration, the duration as hh:mm:ss, tap to play and a
     * delete button. setVoices keeps the given list itself, so the rows and voiceList change
     * together.
     */
    public class VoiceListAdapter extends BaseAdapter {
        private List<RecordInfo> voices;
        private Context context;

        VoiceListAdapter(Context ctx){
            context = ctx;
        }

        public void setVoices(List<RecordInfo> vs){
            // A null list becomes an empty one, so getCount and getView never see null after this
            // call.
            voices = vs == null ? new ArrayList<RecordInfo>() : vs;
        }

        @Override
        public int getCount(){
            return voices == null ? 0 : voices.size();
        }

        public RecordInfo getVoice(int position){
            return voices == null ? null : voices.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getVoice(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.item_record_voice_dynamic, parent, false);
                holder = new ViewHolder();
                holder.voiceIcon = (ImageView) convertView.findViewById(R.id.iv_record_voice);
                holder.voiceBackground = (ImageView) convertView.findViewById(R.id.iv_record_voice_bg);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_record_time);
                holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_record_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final RecordInfo info = voices.get(position);
            final ImageView icon = holder.voiceIcon;
            // The bubble width follows the clip's duration in seconds, cast from its stored value.
            VoicePlayUtils.setVoiceBubbleWidth(holder.voiceBackground, (int) info.time);
            holder.timeText.setText(formatDuration((int) info.time));
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CenterMessageDialog dialog = new CenterMessageDialog(PublishVoiceDynamicActivity.this);
                    dialog.setTitleText(getString(R.string.publish_dynamic_dialog_hint_title));
                    // The message shows the clip's 1-based number, e.g. position 0 shows 1.
                    dialog.setMessage(getString(R.string.publish_dynamic_dialog_delete_record_message, position + 1));
                    dialog.setConfirmButton(getString(R.string.publish_dynamic_dialog_confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Deletes the clip file, removes the item at this position,
                                    // refreshes the rows and writes the list back to
                                    // AppConfigStore so a later onRecordStop reload agrees with
                                    // it.
                                    SdCardFileUtils.deleteRecursively(info.path);
                                    voiceList.remove(position);
                                    voiceAdapter.setVoices(voiceList);
                                    voiceAdapter.notifyDataSetChanged();
                                    AppConfigStore.getInstance().setRecordVoices(voiceList);
                                    voiceCountText.setText(new StringBuffer().append(voiceList.size()).append("/5"));
                                }
                            }
                        );
                    dialog.show();
                }
            });
            holder.voiceBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Playback is refused with a hint while a recording is in progress.
                    if (voiceRecorder != null && voiceRecorder.isRecording()) {
                        ToastUtils.showToast(PublishVoiceDynamicActivity.this, R.string.publish_dynamic_recording_play_tip);
                    } else {
                        VoicePlayUtils.playVoice(PublishVoiceDynamicActivity.this, icon, null, info.path);
                    }
                }
            });

            return convertView;
        }

    }

    /**
     * Created with the activity on the main thread, so it may change views. On a closing keyboard
     * with the emoji panel shut it brings the mood row back; the opening state changes nothing
     * here, since the focus listener and onClick switch rows on the way in.
     */
    class VisibilityHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_KEYBOARD_RESIZE: {
                    if (msg.arg1 == KEYBOARD_HIDDEN_STATE && !emojiPanel.isShown()) {
                        moodLayout.setVisibility(View.VISIBLE);
                        emojiIconLayout.setVisibility(View.GONE);
                    }
                }
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 设置 @ 用户入口是否可见
     * @param visible
     */
    private void setAtUserVisible(boolean visible) {
        atUserLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void setAtUserSelected(boolean ifSelected) {
        // Keeps the view's selected state and its checkbox image in step; onClick reads isSelected
        // back to toggle.
        atUserIcon.setSelected(ifSelected);
        atUserIcon.setImageResource(ifSelected ? R.mipmap.global_checkbox_select : R.mipmap.global_checkbox_normal);
    }

    private void loadAtUsers() {
        // Fetches mention candidates; when any come back, shows the @ row and clears every
        // selection, so nobody is mentioned unless the user opts in. A failure only logs and
        // leaves the row hidden.
        SocialApi.getDynamicAtList(new HttpResponseListener<GetDynamicAtListResult>(GetDynamicAtListResult.class,
                new HttpResponseListener.ResponseCallback() {
                    @Override
                    public void onSuccessResponse(Object result) {
                        handleResult((GetDynamicAtListResult) result);
                    }
                    void handleResult(GetDynamicAtListResult result) {
                        if (ActivityUtils.isDestroyed(PublishVoiceDynamicActivity.this)) {
                            return;
                        }
                        if (result != null && result.dataJson != null) {
                            atUsers = (ArrayList<GetDynamicAtList>) result.dataJson.list;
                            if (atUsers != null && atUsers.size() > 0) {
                                setAtUserVisible(true);
                                DynamicAtUtils.setAllSelected(atUsers, false);
                            }
                        }
                    }
                    @Override
                    public void onFailedResponse(HttpBaseFailedResult failedResult) {
                        DebugLog.error(TAG, "getDynamicAtList error: " + failedResult.getReason());
                    }
                }), this);
    }
}
