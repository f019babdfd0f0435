/*
 * Runs a screen for writing a post with text, up to nine photos, an optional location and optional
 * mentions, then uploading and publishing it. Photos enter photoItems, which is also the grid
 * adapter's list, from the multi-select broadcast, the camera result or restored state, ahead of a
 * trailing add tile. publish() validates, then uploads each photo not yet uploaded on a thread
 * pool. A main-thread handler marks tiles and calls submitDynamic() once uploadedPaths matches
 * photoCount. After the post is sent, reward dialogs, finish and an optional hand-off to the
 * recommend list follow, while resize messages switch between keyboard, emoji panel and mood row.
 */
package com.zaldeto.reader.me.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.thread.DefaultThreadPool;
import com.zaldeto.baselib.utils.ActivityUtils;
import com.zaldeto.baselib.utils.Base64FileUtil;
import com.zaldeto.baselib.utils.BitmapUtils;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.JsonUtils;
import com.zaldeto.baselib.utils.LoadingDialogUtils;
import com.zaldeto.baselib.utils.NetworkUtils;
import com.zaldeto.baselib.utils.PermissionUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.UiHelper;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener.ResponseCallback;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseParam;
import com.zaldeto.baselib.widget.filter.LengthLimitFilter;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.ui.commonview.CenterMessageDialog;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.common.config2.AppConfigStore;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.helper.StatReporter;
import com.zaldeto.reader.common.ui.commonview.EmojiEditText;
import com.zaldeto.reader.common.ui.commonview.EmojiPanelView;
import com.zaldeto.reader.common.ui.commonview.EmojiPanelView.OnEmojiItemClickListener;
import com.zaldeto.reader.common.ui.commonview.NoScrollingGridView;
import com.zaldeto.reader.me.adapter.DynamicExamplePagerAdapter;
import com.zaldeto.reader.me.bean.AlbumManager;
import com.zaldeto.reader.me.bean.ImageItem;
import com.zaldeto.reader.me.bean.ItemInfo;
import com.zaldeto.reader.me.bean.LocationBean;
import com.zaldeto.reader.me.bean.PhotoItem;
import com.zaldeto.reader.me.cachedb.PersonInfoDAO;
import com.zaldeto.reader.me.cachedb.PersonInfoEntity;
import com.zaldeto.reader.me.api.SocialApi;
import com.zaldeto.reader.me.helper.CacheDirHelper;
import com.zaldeto.reader.me.helper.DynamicAtUtils;
import com.zaldeto.reader.me.helper.LocationHelper;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.mapping.dynamic.DynamicData;
import com.zaldeto.reader.me.mapping.dynamic.PhotoOrVoiceData;
import com.zaldeto.reader.me.mapping.social.DynamicExampleListResult;
import com.zaldeto.reader.me.mapping.social.DynamicExmapleData;
import com.zaldeto.reader.me.mapping.social.GetDynamicAtList;
import com.zaldeto.reader.me.mapping.social.GetDynamicAtListResult;
import com.zaldeto.reader.me.mapping.social.GetRoseTask;
import com.zaldeto.reader.me.mapping.social.PublishDynamicResult;
import com.zaldeto.reader.me.mapping.social.PublishPhotoDynamicParam;
import com.zaldeto.reader.me.mapping.social.UploadPhotoParam;
import com.zaldeto.reader.me.mapping.social.UploadPhotoResult;
import com.zaldeto.reader.me.receiver.MyBroadcast;
import com.zaldeto.reader.me.task2.RoseTaskManager;
import com.zaldeto.reader.me.ui.childview.CompensateRoseResultDialog;
import com.zaldeto.reader.me.ui.childview.PostGiftRoseResultDialog;
import com.zaldeto.reader.me.ui.commonview.PubDynamicScrollView;
import com.zaldeto.reader.me.ui.commonview.ResizeLinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布图文动态
 */

public class PublishDynamicActivity extends BaseToolbarFragmentActivity implements OnClickListener {

    public static final String TAG = "PublishDynamicActivity";
    /**
     * Intent extra read in onCreate; a positive value takes precedence over the pending rose task
     * id when the post is submitted.
     */
    public static final String EXTRA_TASK_ID = "extra_task_id";
    /**
     * Marks a finished photo upload in the publish handler; the same value 1 also tags keyboard
     * resize messages, and the two never mix because each kind is sent to its own handler.
     */
    private static final int MSG_UPLOAD_SUCCESS = 1;
    /**
     * Sent when no upload is needed, so the publish handler submits straight away instead of
     * waiting for upload results; failed uploads use what value 0.
     */
    private static final int MSG_PUBLISH = 2;
    /**
     * Request code for the camera; the location search uses request code 0 and mentions use
     * REQUEST_AT_USER, so all three stay distinct in onActivityResult.
     */
    private static final int REQUEST_TAKE_PHOTO = 1;
    /**
     * Target width and height in pixels for the sampled thumbnails shown in the grid; the full
     * file is still what gets uploaded.
     */
    private static final int THUMB_SIZE = 200;
    private static final int REQUEST_AT_USER = 100;
    /**
     * Requested only on API 23 and above by requestLocationPermission(); a denial only triggers a
     * toast.
     */
    private static final String LOCATION_PERMISSION = "android.permission.ACCESS_COARSE_LOCATION";

    private Activity activity;
    private InputMethodManager inputMethodManager;
    private EmojiEditText contentEdit;
    private NoScrollingGridView photoGrid;
    private PubDynamicScrollView scrollView;
    private LinearLayout emojiIconLayout;
    private ImageView emojiIcon;
    private TextView remainWordsText;
    private LinearLayout locationInfoLayout;
    private TextView locationInfoText;
    private ImageView closeLocationIcon;
    private Dialog progressDialog;
    private PhotoGridAdapter photoAdapter;
    private MyBroadcast broadcastReceiver;
    private RelativeLayout locationSelectLayout;
    private LinearLayout moodLayout;
    private TextView lookMoodText;
    private LinearLayout atUserLayout;
    private ImageView atUserIcon;

    private List<DynamicExmapleData> exampleDynamics;
    private ViewPager exampleViewPager;
    private DynamicExamplePagerAdapter exampleAdapter;
    private FrameLayout exampleLayout;

    private EmojiPanelView emojiPanel = null;
    private String draftContent = "";
    /**
     * Output path of the last camera capture, written by takePhoto() and read back when the camera
     * result arrives.
     */
    private String photoFilePath;
    /**
     * Labels (file paths) of photos uploaded during this screen's life; publish() skips these on a
     * retry, and its size is compared with photoCount to decide when to submit.
     */
    private List<String> uploadedPaths = new ArrayList<String>();
    /**
     * Upload results in arrival order, reusing ItemInfo fields: name holds the local path, desc
     * the returned URL, count the width and level the height.
     */
    private List<ItemInfo> uploadedPhotos = new ArrayList<ItemInfo>();
    /**
     * Grid content in display order: chosen photos first, then a trailing add tile with index -2
     * that is absent while nine photos are present. Photo index values mean -1 waiting, 1
     * uploaded, 0 upload failed.
     */
    private List<ImageItem> photoItems = new ArrayList<ImageItem>();
    /**
     * Number of real photos in photoItems, kept between 0 and 9 by addPhoto() and the grid's
     * delete button.
     */
    private int photoCount = 0;
    /**
     * Last measured soft keyboard height in pixels, used to size the emoji panel; stays 0 until
     * the first measurement after the editor gains focus.
     */
    private int keyboardHeight = 0;
    /**
     * Filled by submitDynamic() with uploaded URLs in grid order; photoInfos holds the matching
     * size records read later by sendDynamicToRecommend().
     */
    private List<String> photoUrls;
    private List<ItemInfo> photoInfos;
    private PersonInfoDAO personInfoDao;
    private LocationBean location;
    private int taskId;
    protected String sourceFlag;
    /**
     * From the showCom extra; when true, a successful publish with finish_job 0 shows the
     * compensation dialog unless the task id is 1.
     */
    private boolean showComment = false;
    /**
     * Pending rose task captured once in initContent(); its id is used only when no positive task
     * id came with the intent.
     */
    private GetRoseTask roseTask;
    /**
     * Mention candidates; null until loadAtUsers() succeeds or the mention picker returns a list,
     * and each entry carries its own selected flag.
     */
    private ArrayList<GetDynamicAtList> atUsers = null;
    /**
     * Makes the pubcircle1 view event go out at most once per activity instance.
     */
    private boolean hasReportedView = false;

    /**
     * Receives keyboard show and hide notices from the root layout's resize listener.
     */
    private ResizeHandler resizeHandler = new ResizeHandler();
    /**
     * Feeds emoji panel taps into the editor; both callbacks do nothing until contentEdit is
     * bound.
     */
    private OnEmojiItemClickListener emojiClickListener = new OnEmojiItemClickListener() {

        @Override
        public void onEmojiClick(int index, String textEmoji) {
            if (contentEdit != null && !android.text.TextUtils.isEmpty(textEmoji)) {
                contentEdit.setEmojiText(textEmoji);
            }
        }

        @Override
        public void onDeleteClick() {
            if (contentEdit != null) {
                // Deletion is emulated as a key down followed by a key up of KEYCODE_DEL through
                // the editor's input connection, so the editor handles it as a delete key press.
                contentEdit.getInputConnection()
                        .sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                contentEdit.getInputConnection()
                        .sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_publish_dynamic;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(getString(R.string.publish_dynamic_tool_bar_title));
        setSubTitle(getString(R.string.publish_dynamic_tool_bar_subtitle));

        // The source flag decides later whether the published post is forwarded to the recommend
        // list; showCom and the task id choose the success dialog.
        sourceFlag = getIntent().getStringExtra("flag");
        showComment = getIntent().getBooleanExtra("showCom", false);
        taskId = getIntent().getIntExtra(EXTRA_TASK_ID, 0);

        // Both actions are also filtered by a flag extra in onBroadcastReceived(), so broadcasts
        // meant for other screens are ignored; the receiver is unregistered in onDestroy().
        IntentFilter filter = new IntentFilter();
        filter.addAction("MULTI_SELECT_OK");
        filter.addAction("ACTION_TAKE_PHOTO");
        broadcastReceiver = new MyBroadcast();
        broadcastReceiver.setListener(new MyBroadcast.OnReceiveListener() {
            @Override
            public void onBroadcastReceived(Context context, Intent intent) {
                PublishDynamicActivity.this.onBroadcastReceived(intent);
            }
        });
        registerReceiver(broadcastReceiver, filter);

        // Restores from the list written by onSaveInstanceState(): entry 0 is the text and the
        // rest are grid labels in display order. contentEdit must already be bound at this point.
        if (savedInstanceState != null) {
            ArrayList<String> savedData = savedInstanceState.getStringArrayList("savedData");
            if (savedData != null && savedData.size() > 0) {
                contentEdit.setText(savedData.get(0));
                // Walks backwards and stops before entry 0, because addPhoto() inserts at the
                // front: for saved [text, A, B] it adds B then A, giving the grid order A, B, add
                // tile again.
                int i = savedData.size() - 1;
                while (i > 0) {
                    String path = savedData.get(i);
                    addPhoto(BitmapUtils.decodeSampledFile(path, THUMB_SIZE, THUMB_SIZE),
                             path);
                    i--;
                }
                // Once content is restored the example posts are hidden, as they are whenever
                // photos are added.
                setExampleVisible(false);
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the trimmed text first, then every grid item's label in display order, including
        // the add tile's empty label, so onCreate() can rebuild the grid.
        ArrayList<String> dataToSave = new ArrayList<>();
        dataToSave.add(contentEdit.getText()
                                  .toString()
                                  .trim());
        if (photoItems != null && photoItems.size() > 0) {
            for (int i = 0; i < photoItems.size(); i++) {
                dataToSave.add(photoItems.get(i)
                                         .getLabel());
            }
        }
        outState.putStringArrayList("savedData", dataToSave);
    }

    public void requestLocationPermission() {
        // Below API 23 nothing is requested here; the outcome of a request comes back in
        // onRequestPermissionsResult().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION);
        }
    }

    @Override
    public void initViews() {
        // Caches this activity for the inner classes and the adapter; the views bound below must
        // exist before initContent() runs at the end.
        activity = this;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        contentEdit = (EmojiEditText) findViewById(R.id.et_publish_ontent);
        contentEdit.setOnClickListener(this);
        photoGrid = (NoScrollingGridView) findViewById(R.id.gd_dynamicpic);
        scrollView = (PubDynamicScrollView) findViewById(R.id.sc_outer);
        locationSelectLayout = (RelativeLayout) findViewById(R.id.rl_location_select);
        locationSelectLayout.setOnClickListener(this);
        locationInfoLayout = (LinearLayout) findViewById(R.id.ll_location_info);
        locationInfoLayout.setOnClickListener(this);
        locationInfoText = (TextView) findViewById(R.id.tv_location_info);
        closeLocationIcon = (ImageView) findViewById(R.id.iv_close_location);
        closeLocationIcon.setOnClickListener(this);
        emojiIconLayout = (LinearLayout) findViewById(R.id.ll_emoji_icon);
        emojiIcon = (ImageView) findViewById(R.id.iv_emoji_icon);
        emojiIcon.setOnClickListener(this);
        remainWordsText = (TextView) findViewById(R.id.tv_remain_words);
        // The initial hint shows 100 remaining, the same number the length filter reports, halved,
        // while the editor is empty.
        remainWordsText.setText(getString(R.string.publish_dynamic_remain_words_hint, 100));
        moodLayout = (LinearLayout) findViewById(R.id.ll_look_mood);
        lookMoodText = (TextView) findViewById(R.id.tv_look_mood);
        lookMoodText.setOnClickListener(this);
        atUserLayout = (LinearLayout) findViewById(R.id.ll_at_user);
        atUserLayout.setOnClickListener(this);
        // The mention row and its checkbox start hidden and unchecked; loadAtUsers() reveals the
        // row only when candidates exist.
        setAtUserLayoutVisible(false);
        atUserIcon = (ImageView) findViewById(R.id.iv_at_user);
        atUserIcon.setOnClickListener(this);
        setAtUserSelected(false);
        exampleLayout = (FrameLayout) findViewById(R.id.fl_example_dynamic);
        exampleViewPager = (ViewPager) findViewById(R.id.viewpager_example_dynamic);

        emojiPanel = (EmojiPanelView) findViewById(R.id.emoji_panel_view);
        if (emojiPanel != null) {
            emojiPanel.setOnEmojiItemClickListener(emojiClickListener);
        }

        // Example pager: 10 px between pages and up to three pages kept alive on each side.
        // exampleDynamics is still null at this point; initContent() fills the adapter later
        // through refreshExampleDynamics().
        exampleViewPager.setPageMargin(10);
        exampleViewPager.setOffscreenPageLimit(3);
        exampleAdapter = new DynamicExamplePagerAdapter(this, exampleDynamics);
        exampleViewPager.setAdapter(exampleAdapter);
        // Styles the toolbar subtitle as an outlined button; initData() makes tapping it call
        // publish().
        getSubTitleView().setBackgroundResource(R.drawable.transparent_fill_white_stroke_selector);
        getSubTitleView().setPadding(DeviceUtils4.dipToPx(this, 11), DeviceUtils4.dipToPx(this, 4),
                                     DeviceUtils4.dipToPx(this, 11),
                                     DeviceUtils4.dipToPx(this, 4));

        // Reports every height change of the root layout; a shrink is read as the keyboard
        // opening.
        ResizeLinearLayout rootLayout = (ResizeLinearLayout) findViewById(R.id.ll_root_layout);
        rootLayout.setOnResizeListener(new ResizeLinearLayout.OnResizeListener() {

            @Override
            public void onResize(int w, int h, int oldw, int oldh) {
                // 2：布局变矮（键盘弹出），1：布局恢复（键盘收起）
                int change = h < oldh ? 2 : 1;
                // Sent as a message so ResizeHandler applies the view changes on the main looper;
                // what reuses MSG_UPLOAD_SUCCESS as its tag, and an unchanged height also counts
                // as restored (arg1 1).
                Message msg = new Message();
                msg.what = MSG_UPLOAD_SUCCESS;
                msg.arg1 = change;
                resizeHandler.sendMessage(msg);
            }
        });

        // Runs last because it wires listeners and adapters onto the views bound above.
        initContent();
    }

    @Override
    public void initData() {
        // The subtitle serves as the publish button.
        getSubTitleView().setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    private void initContent() {
        // Local cache used by sendDynamicToRecommend() to fill the author's counters.
        personInfoDao = new PersonInfoDAO(this);
        // Starts from the cached location so submitDynamic() has coordinates even if a fresh fix
        // never arrives; requestLocation() overwrites it on success.
        location = AppConfigStore.getInstance()
                                 .getLocationInfo();

        requestLocation();
        requestLocationPermission();
        // Cached examples are shown immediately, then replaced when the network list arrives.
        exampleDynamics = AppConfigStore.getInstance()
                                        .getDynamicExamples();
        refreshExampleDynamics();
        loadExampleDynamics();
        roseTask = RoseTaskManager.getInstance()
                                  .getPendingTask();

        // Mention candidates are fetched only when rose task 3 exists with status at most 1;
        // otherwise the mention row stays hidden.
        GetRoseTask atTask = RoseTaskManager.getInstance()
                                            .getTask(3);
        if (atTask != null && atTask.status <= 1) {
            loadAtUsers();
        }

        // The filter limit is 200 units while the counter shows half of what remains: 200 left
        // displays 100, and 37 left displays 18 by integer division.
        String hintString = activity.getString(R.string.publish_dynamic_content_more_than_100_hint);
        LengthLimitFilter lengthFilter = new LengthLimitFilter(activity, 200, hintString);
        lengthFilter.setLengthChangeListener(new LengthLimitFilter.LengthChangeListener() {
            @Override
            public void onLengthChanged(int remainLength) {
                DebugLog.info(TAG, remainLength + "");
                remainWordsText.setText(getString(R.string.publish_dynamic_remain_words_hint, remainLength / 2));
            }
        });
        contentEdit.setFilters(new InputFilter[]{ lengthFilter });
        // The editor starts non-focusable so the keyboard does not open on entry; onClick()
        // enables focus at the first tap.
        contentEdit.setFocusable(false);
        contentEdit.setToastMessage(hintString);
        // Seeds the list with the add tile (index -2, empty label), which stays last while fewer
        // than nine photos are chosen.
        ImageItem item = new ImageItem();
        item.setIndex(-2);
        item.setLabel("");
        photoItems.add(item);
        // The adapter holds this same list object, so changes made here or by the adapter's delete
        // button are seen by both.
        photoAdapter = new PhotoGridAdapter(activity, photoItems);
        photoGrid.setAdapter(photoAdapter);
        // Scrolling gestures on the outer view close the keyboard.
        scrollView.setGestureOperateListener(new PubDynamicScrollView.GestureOperateListener() {

            @Override
            public void onGestureOperate() {
                inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            }
        });

        contentEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus swaps the mood row for the emoji button and opens the keyboard;
                // losing focus does the reverse and counts a single view event.
                if (contentEdit.hasFocus()) {
                    moodLayout.setVisibility(View.GONE);
                    emojiIconLayout.setVisibility(View.VISIBLE);
                    hideEmojiPanel();
                    inputMethodManager.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);
                    // 键盘弹出后测量其高度
                    if (contentEdit != null) {
                        // Waits 500 ms for the keyboard to settle, then posts once more to the
                        // scroll view so the window's visible frame already reflects the keyboard
                        // when it is measured.
                        contentEdit.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        keyboardHeight = getKeyboardHeight(activity);
                                    }
                                });
                            }
                        }, 500);
                    }
                } else {
                    moodLayout.setVisibility(View.VISIBLE);
                    reportViewOnce();
                    emojiIconLayout.setVisibility(View.GONE);
                }
            }

        });

    }

    /**
     * 加载动态样例
     */
    public void loadExampleDynamics() {
        HttpBaseParam param = new HttpBaseParam();
        // On success with data the example list is replaced and shown; on failure the current list
        // is redisplayed, or the example area is hidden if it is empty.
        SocialApi.getDynamicExampleList(new HttpResponseListener<DynamicExampleListResult>(DynamicExampleListResult.class,
                                                                                           new ResponseCallback() {

                                                                                               @Override
                                                                                               public void onSuccessResponse(Object targetObject) {
                                                                                                   handleExampleResult((DynamicExampleListResult) targetObject);
                                                                                               }

                                                                                               private void handleExampleResult(DynamicExampleListResult targetObject) {
                                                                                                   if (targetObject != null && targetObject.dataJson != null) {
                                                                                                       DebugLog.info(TAG, "result: " + targetObject.toString());
                                                                                                       exampleDynamics = targetObject.dataJson.list;
                                                                                                       refreshExampleDynamics();
                                                                                                   }
                                                                                               }

                                                                                               @Override
                                                                                               public void onFailedResponse(HttpBaseFailedResult error) {
                                                                                                   DebugLog.info(TAG, "result: " + error.getReason());
                                                                                                   refreshExampleDynamics();
                                                                                               }
                                                                                           }), this, param);
    }

    public void refreshExampleDynamics() {
        // With no examples the mood link is made unclickable and the example area hidden, so the
        // toggle in onClick() cannot open an empty pager.
        if (exampleDynamics != null && exampleDynamics.size() > 0) {
            lookMoodText.setClickable(true);
            exampleAdapter.setItems(exampleDynamics);
            exampleAdapter.notifyDataSetChanged();
            // Starts on the largest multiple of the list size not above 50: with 3 examples 50 % 3
            // = 2, so item 48; with 7 examples it is item 49. Each such index is 0 modulo the list
            // size.
            exampleViewPager.setCurrentItem(50 - 50 % exampleDynamics.size());
        } else {
            lookMoodText.setClickable(false);
            setExampleVisible(false);
        }
    }

    private void addPhoto(Bitmap bitmap, String filePath) {
        // A null bitmap or a full set of nine drops the photo without notice.
        if (bitmap != null && photoCount < 9) {
            ImageItem item = new ImageItem();
            item.setIndex(-1);
            item.setLabel(filePath);
            item.setThumbnail(bitmap);
            // New photos go to the front, ahead of older ones and the trailing add tile.
            photoItems.add(0, item);
            photoCount++;
            // Reaching nine removes the last entry, which is the add tile: with 8 photos plus the
            // tile, inserting gives 10 entries and photoCount 9, then the tile is dropped, leaving
            // no way to add more.
            if (photoCount == 9) {
                photoItems.remove(photoItems.size() - 1);
            }
            photoAdapter.notifyDataSetChanged();
        }
    }

    public void publish() {
        // Counts the publish click before any validation, so rejected attempts are also reported.
        StatReporter.reportEventPair(PublishDynamicActivity.this, "Click", "name", "pubcircle1");
        String msg = contentEdit.getText()
                                .toString()
                                .trim();
        // A size of at most 1 means only the add tile is present; with nine photos the tile is
        // gone and the size is 9, so the check passes.
        if (TextUtils.isEmpty(msg) && photoAdapter.getPhotos().size() <= 1) {
            ToastUtils.showToast(ZaldeToApplication.getAppContext(), getString(R.string.publish_dynamic_input_content_hint));
            UiHelper.moveCursorToEnd(contentEdit);
            return;
        }

        // Without a network the attempt stops here, before the loading dialog appears.
        if (!NetworkUtils.isNetworkAvailable(ZaldeToApplication.getAppContext())) {
            ToastUtils.showToast(ZaldeToApplication.getAppContext(), getString(R.string.network_unavailable_hint));
            return;
        }
        hideKeyboard();
        // The loading dialog cannot be dismissed by touching outside; it is dismissed by the
        // publish result or by an upload failure.
        progressDialog = LoadingDialogUtils.buildLoadingDialog(activity, getString(R.string.publish_dynamic_dialog_hint), false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // Created on the calling main thread, so upload callbacks arriving from the worker thread
        // or the network layer are handled on the main looper; each publish() call builds a new
        // handler for that attempt.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // A successful upload records its path and size info, then flips the first grid
                // tile with the same label to index 1.
                if (msg.what == MSG_UPLOAD_SUCCESS) {
                    Bundle data = msg.getData();
                    String path = data.getString("photoPath");
                    String url = data.getString("photoUrl");
                    int width = data.getInt("width", 0);
                    int height = data.getInt("height", 0);

                    ItemInfo photo = new ItemInfo();
                    photo.name = path;
                    photo.desc = url;
                    photo.count = width;
                    photo.level = height;
                    uploadedPaths.add(path);
                    uploadedPhotos.add(photo);

                    for (ImageItem image : photoItems) {
                        if (path.equals(image.getLabel())) {
                            image.setIndex(1);
                            photoAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else if (msg.what == 0) {
                    // A failure (what 0) closes the loading dialog and marks the tile with index 0
                    // so the grid shows the failed text; the path stays out of uploadedPaths, so
                    // the next publish() uploads it again.
                    LoadingDialogUtils.dismissDialog(progressDialog);
                    String path = msg.getData()
                                     .getString("photoPath");
                    for (ImageItem image : photoItems) {
                        if (path.equals(image.getLabel())) {
                            image.setIndex(0);
                            photoAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else if (msg.what == MSG_PUBLISH) {
                    // No upload was needed, so the post is submitted at once.
                    submitDynamic();
                }
                // After each upload result the number of uploaded paths is compared with
                // photoCount: with 3 photos, the third success makes 3 == 3 and submits. A failure
                // leaves the count short, so that round ends without a submit.
                if (msg.what != MSG_PUBLISH) {
                    if (uploadedPaths.size() == photoCount) {
                        submitDynamic();
                    }
                }

            }

        };
        // Upload work runs on the shared thread pool because uploadPhoto() compresses and
        // Base64-encodes each file before its request starts.
        DefaultThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Only labelled paths not already uploaded are sent, which skips the add tile and
                // photos uploaded by an earlier attempt; if none need sending, MSG_PUBLISH submits
                // directly.
                if (photoAdapter.getPhotos().size() > 1) {
                    boolean started = false;
                    for (ImageItem image : photoAdapter.getPhotos()) {
                        if (!TextUtils.isEmpty(image.getLabel())) {
                            if (!uploadedPaths.contains(image.getLabel())) {
                                started = true;
                                uploadPhoto(image.getLabel(), handler);
                            }
                        }
                    }
                    if (!started) {
                        handler.sendEmptyMessage(MSG_PUBLISH);
                    }
                } else {
                    handler.sendEmptyMessage(MSG_PUBLISH);
                }
            }
        });
    }

    /**
     * 发布动态
     */
    private void submitDynamic() {
        final String content = contentEdit.getText()
                                          .toString()
                                          .trim();

        // URLs are gathered by walking the grid in display order and, for each tile marked
        // uploaded, taking the first upload record with the same path, so the post order follows
        // the grid rather than upload completion order. Records for photos deleted since their
        // upload are never matched.
        photoUrls = new ArrayList<String>();
        photoInfos = new ArrayList<ItemInfo>();
        if (photoItems != null && photoItems.size() > 1) {
            ImageItem image = null;
            for (int i = 0; i < photoItems.size(); i++) {
                image = photoItems.get(i);
                if (image.getIndex() == 1) {
                    for (int j = 0; j < uploadedPhotos.size(); j++) {
                        ItemInfo itemInfo = uploadedPhotos.get(j);
                        if (image.getLabel() != null && image.getLabel()
                                                             .equals(itemInfo.name)) {
                            photoUrls.add(itemInfo.desc);
                            photoInfos.add(itemInfo);
                            break;
                        }
                    }
                }
            }
        }
        // photos is sent as a JSON string built from the URL list.
        final String photos = JsonUtils.listToJsonString(photoUrls);
        final PublishPhotoDynamicParam param = new PublishPhotoDynamicParam();
        param.content = content;
        param.photos = photos;

        // Task id priority: a positive intent extra, else the pending rose task's id, else the
        // param's default.
        if (taskId > 0) {
            param.taskId = taskId;
        } else if (roseTask != null) {
            param.taskId = roseTask.task_id;
        }

        // Uses the latest location fix or the cached one; coordinates and a formatted label are
        // sent together.
        if (location != null) {
            param.x = location.getX();
            param.y = location.getY();
            param.location = LocationHelper.formatLocation(location);
        }
        // Only selected candidates are joined; when candidates exist but none is selected, an
        // event is reported instead and no toQids is sent.
        String toQidString = DynamicAtUtils.joinSelectedQids(atUsers);
        if (!TextUtils.isEmpty(toQidString)) {
            param.toQids = toQidString;
        } else {
            if (atUsers != null && atUsers.size() > 0) {
                StatReporter.reportEventPair(PublishDynamicActivity.this, "Click", "name", "dynamicAt2");
            }
        }
        // On success each branch ends by finishing and forwarding the post, either directly or
        // when a dialog is confirmed or cancelled: with finish_job 0, task 1 shows the gift dialog
        // and task 2 or showCom the compensation dialog, and each dialog action also broadcasts
        // ACTION_ROSE_CHANGED.
        SocialApi.publishPhotoDynamic(new HttpResponseListener<PublishDynamicResult>(PublishDynamicResult.class,
                                                                                     new ResponseCallback() {

                                                                                         @Override
                                                                                         public void onSuccessResponse(Object targetObject) {
                                                                                             handlePublishResult((PublishDynamicResult) targetObject);
                                                                                         }

                                                                                         private void handlePublishResult(PublishDynamicResult targetObject) {
                                                                                             // Skips all UI work if the activity is already
                                                                                             // destroyed when the response lands.
                                                                                             if (!ActivityUtils.isActivityDestroyed(PublishDynamicActivity.this)) {
                                                                                                 StatReporter.reportEventPairFlagged(PublishDynamicActivity.this, "Click", "name", "pubcircle2", true);
                                                                                                 LoadingDialogUtils.dismissDialog(progressDialog);
                                                                                                 if (targetObject.dataJson.finish_job == 0) {
                                                                                                     if (param.taskId == 1) {
                                                                                                         PostGiftRoseResultDialog postGiftDialog = new PostGiftRoseResultDialog(PublishDynamicActivity.this);
                                                                                                         postGiftDialog.setOkClickListener(new OnClickListener() {

                                                                                                             @Override
                                                                                                             public void onClick(View v) {
                                                                                                                 PublishDynamicActivity.this.sendBroadcast(new Intent("ACTION_ROSE_CHANGED"));
                                                                                                                 PublishDynamicActivity.this.finish();
                                                                                                                 sendDynamicToRecommend(content);
                                                                                                             }
                                                                                                         });
                                                                                                         postGiftDialog.setOnCancelListener(new OnCancelListener() {

                                                                                                             @Override
                                                                                                             public void onCancel(DialogInterface dialog) {
                                                                                                                 PublishDynamicActivity.this.sendBroadcast(new Intent("ACTION_ROSE_CHANGED"));
                                                                                                                 PublishDynamicActivity.this.finish();
                                                                                                                 sendDynamicToRecommend(content);
                                                                                                             }
                                                                                                         });
                                                                                                         postGiftDialog.show();

                                                                                                     } else if (param.taskId == 2 || showComment) {
                                                                                                         final CompensateRoseResultDialog compenseDialog = new CompensateRoseResultDialog(PublishDynamicActivity.this);
                                                                                                         compenseDialog.setConfirmListener(new OnClickListener() {

                                                                                                             @Override
                                                                                                             public void onClick(View v) {
                                                                                                                 PublishDynamicActivity.this.sendBroadcast(new Intent("ACTION_ROSE_CHANGED"));
                                                                                                                 PublishDynamicActivity.this.finish();
                                                                                                                 sendDynamicToRecommend(content);
                                                                                                             }
                                                                                                         });
                                                                                                         compenseDialog.setOnCancelListener(new OnCancelListener() {

                                                                                                             @Override
                                                                                                             public void onCancel(DialogInterface dialogInterface) {
                                                                                                                 PublishDynamicActivity.this.sendBroadcast(new Intent("ACTION_ROSE_CHANGED"));
                                                                                                                 PublishDynamicActivity.this.finish();
                                                                                                                 sendDynamicToRecommend(content);
                                                                                                             }
                                                                                                         });
                                                                                                         compenseDialog.show();
                                                                                                     } else {
                                                                                                         PublishDynamicActivity.this.finish();
                                                                                                         sendDynamicToRecommend(content);
                                                                                                     }
                                                                                                 } else {
                                                                                                     PublishDynamicActivity.this.finish();
                                                                                                     sendDynamicToRecommend(content);
                                                                                                 }
                                                                                                 // Refreshes tasks right away, without waiting for
                                                                                                 // any dialog to be closed.
                                                                                                 RoseTaskManager.getInstance()
                                                                                                                .refreshTasks(true, null);
                                                                                             }
                                                                                         }

                                                                                         @Override
                                                                                         public void onFailedResponse(HttpBaseFailedResult error) {
                                                                                             // Failure keeps the screen open with its text and
                                                                                             // photos, so the user can publish again; photos
                                                                                             // already uploaded are skipped on that retry.
                                                                                             if (!ActivityUtils.isActivityDestroyed(PublishDynamicActivity.this)) {
                                                                                                 DebugLog.info(TAG, "result: " + error.toString());
                                                                                                 LoadingDialogUtils.dismissDialog(progressDialog);
                                                                                                 ToastUtils.showToast(ZaldeToApplication.getAppContext(), getString(R.string.publish_dynamic_fail_hint));
                                                                                                 StatReporter.reportEventPairFlagged(PublishDynamicActivity.this, "Click", "name", "pubcircle3", true);
                                                                                             }
                                                                                         }
                                                                                     }), this, param);
    }

    private void sendDynamicToRecommend(String content) {

        // Acts only when the screen was opened from the recommend friend list; otherwise nothing
        // is forwarded.
        if (RecommendFriendListActivity.FLAG_CLASS_NAME.equals(sourceFlag)) {
            // Builds a local copy of the post from the data at hand, with a fixed id "1", zero
            // likes, type 1 and clicks disabled; no field of the publish response is used.
            DynamicData dynamic = new DynamicData();

            dynamic.content = content;
            String userId = UserDataStore.getInstance()
                                         .getUserInfor().userId;
            PersonInfoEntity userInfo = personInfoDao.findByUserId(userId);
            dynamic.id = String.valueOf(1);
            dynamic.qid = userId;
            UserInfor userInfor = UserDataStore.getInstance()
                                               .getUserInfor();
            dynamic.nickname = userInfor.nick;
            dynamic.imageid = userInfor.avatar;
            dynamic.locationCity = userInfor.city;
            dynamic.likeCount = 0;
            dynamic.type = 1;
            dynamic.isCanClick = false;
            // City and counters come from the cached profile when it exists, overriding the city
            // taken from the user data store.
            if (userInfo != null) {
                dynamic.locationCity = userInfo.address;
                dynamic.bookCount = userInfo.bookCount;
                dynamic.photoCount = userInfo.photoCount;
                dynamic.voiceCount = userInfo.voiceCount;
            }
            ArrayList<PhotoOrVoiceData> resourceList = new ArrayList<PhotoOrVoiceData>();

            // Each uploaded photo's URL serves as both the full and the thumbnail URL; width and
            // height come from the count and level fields where the handler stored them.
            if (photoInfos != null && photoInfos.size() > 0) {
                for (int i = 0; i < photoInfos.size(); i++) {
                    PhotoOrVoiceData photoData = new PhotoOrVoiceData();
                    photoData.url = photoInfos.get(i).desc;
                    photoData.thumbUrl = photoInfos.get(i).desc;
                    photoData.height = photoInfos.get(i).level;
                    photoData.width = photoInfos.get(i).count;
                    resourceList.add(photoData);
                }
            }
            dynamic.resourceList = resourceList;
            RecommendFriendListActivity
                    .startWithDynamicData(PublishDynamicActivity.this,
                                          sourceFlag, dynamic);
        }
    }

    public void uploadPhoto(final String photoPath, final Handler handler) {
        final UploadPhotoParam param = new UploadPhotoParam();
        int width = 0;
        int height = 0;
        try {
            // Compresses toward 960 by 1280 and Base64-encodes the result; this runs on the pool
            // thread that called uploadPhoto().
            String photo = Base64FileUtil.encodeStreamBase64(BitmapUtils.compressFileToStream(photoPath, 960.0F, 1280.0F));
            // A bounds-only decode reads the original file's pixel size without loading pixels;
            // these dimensions, not those of the compressed upload, go with the request and later
            // into the post.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(photoPath, options);
            width = options.outWidth;
            height = options.outHeight;
            param.photo = photo;
            param.width = width;
            param.height = height;
        } catch (Exception e) {
            e.printStackTrace();
            sendUploadResult(0, handler, photoPath, "", 0, 0);
            return;
        }

        // Final copies so the anonymous callback can capture them.
        final int w = width;
        final int h = height;
        SocialApi.uploadPhoto(new HttpResponseListener<UploadPhotoResult>(UploadPhotoResult.class,
                                                                          new ResponseCallback() {

                                                                              @Override
                                                                              public void onSuccessResponse(Object targetObject) {
                                                                                  handleUploadResult((UploadPhotoResult) targetObject);
                                                                              }

                                                                              private void handleUploadResult(UploadPhotoResult result) {
                                                                                  // A response with no data counts as a failure, the
                                                                                  // same as a network error.
                                                                                  if (result != null && result.dataJson != null) {
                                                                                      DebugLog.info(TAG, "result: " + result.toString());
                                                                                      sendUploadResult(MSG_UPLOAD_SUCCESS, handler, photoPath, result.dataJson.url,
                                                                                                       w, h);
                                                                                      StatReporter.reportEventPairFlagged(PublishDynamicActivity.this, "Click", "name", "pubcircle4", true);
                                                                                  } else {
                                                                                      sendUploadResult(0, handler, photoPath, "", 0, 0);
                                                                                      StatReporter.reportEventPairFlagged(PublishDynamicActivity.this, "Click", "name", "pubcircle5", true);
                                                                                  }
                                                                              }

                                                                              @Override
                                                                              public void onFailedResponse(HttpBaseFailedResult error) {
                                                                                  DebugLog.info(TAG, "result: " + error.toString());
                                                                                  sendUploadResult(0, handler, photoPath, "", 0, 0);
                                                                                  StatReporter.reportEventPairFlagged(PublishDynamicActivity.this, "Click", "name", "pubcircle5", true);
                                                                              }
                                                                          }), this, param);
    }

    private void sendUploadResult(int what, Handler handler, String path, String url, int width, int height) {
        // Packs the path, URL and size under the keys the publish handler reads; what is
        // MSG_UPLOAD_SUCCESS or 0, and the message is queued to that handler's looper.
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putString("photoPath", path);
        data.putString("photoUrl", url);
        data.putInt("width", width);
        data.putInt("height", height);
        msg.setData(data);
        msg.what = what;
        handler.sendMessage(msg);
    }

    private void onBroadcastReceived(Intent intent) {
        // Both actions must carry the flag PublishDynamicActivity, the same value this screen
        // passes to PhotoMultiSelectActivity.
        if ("ACTION_TAKE_PHOTO".equals(intent.getAction()) && "PublishDynamicActivity".equals(intent.getStringExtra(
                "flag"))) {
            takePhoto();
        } else if ("MULTI_SELECT_OK".equals(intent.getAction()) && "PublishDynamicActivity".equals(intent.getStringExtra(
                "flag"))) {
            List<PhotoItem> selectedPhotos = AlbumManager.getSelectedPhotos();
            int size = selectedPhotos.size();
            // Iterates the selection from last to first because addPhoto() inserts at the front:
            // selecting A, B, C adds C, then B, then A, so the grid reads A, B, C, add tile. Picks
            // beyond nine are dropped by addPhoto().
            for (int i = size - 1; i >= 0; i--) {
                String path = selectedPhotos.get(i)
                                            .getPath();
                addPhoto(BitmapUtils.decodeSampledFile(path, THUMB_SIZE, THUMB_SIZE), path);
            }
            setExampleVisible(false);
        }
    }

    /**
     * 调用系统相机拍照
     */
    public void takePhoto() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Names the file by the current time so each capture gets its own file in the cache
            // directory, where the camera writes the full image.
            String fileName = "Img_" + System.currentTimeMillis() + ".jpg";
            photoFilePath = CacheDirHelper.getCachePath(this) + File.separator + fileName;
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoFilePath)));
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (Exception e) {
            // Any failure, including having no camera app to handle the intent, shows a toast and
            // leaves the screen as it is.
            ToastUtils.showToast(this, "找不到系统相机");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results of every request that did not return RESULT_OK are ignored.
        if (resultCode == RESULT_OK) {
            // Request 0 is the location search: a non-empty selection is shown in the info row, an
            // empty one brings back the select row; only the displayed text changes here.
            if (requestCode == 0) {
                if (intent != null) {
                    String selectLocation = intent.getStringExtra("selectLocation");
                    if (!android.text.TextUtils.isEmpty(selectLocation)) {
                        locationSelectLayout.setVisibility(View.GONE);
                        locationInfoLayout.setVisibility(View.VISIBLE);
                        locationInfoText.setText(selectLocation);
                    } else {
                        locationSelectLayout.setVisibility(View.VISIBLE);
                        locationInfoLayout.setVisibility(View.GONE);
                    }
                }
            } else if (requestCode == REQUEST_TAKE_PHOTO) {
                // The captured file is read from photoFilePath, which takePhoto() set before
                // launching the camera.
                addPhoto(BitmapUtils.decodeSampledFile(photoFilePath, THUMB_SIZE, THUMB_SIZE),
                         photoFilePath);
                setExampleVisible(false);
            } else if (requestCode == REQUEST_AT_USER) {
                if (intent != null) {
                    Bundle b = intent.getExtras();
                    if (b != null) {
                        // Replaces the candidates with the list returned by the picker; the
                        // checkbox is ticked when at least one entry is selected.
                        atUsers = b.getParcelableArrayList(SelectDynamicAtActivity.EXTRA_DYNAMIC_AT_LIST);
                        setAtUserSelected(DynamicAtUtils.countSelected(atUsers) > 0);
                    }
                }
            }
        }
    }

    private void requestLocation() {
        LocationHelper lm = new LocationHelper();
        // The callbacks update the location label; a successful fix also replaces the location
        // that submitDynamic() sends.
        lm.startLocating(ZaldeToApplication.getAppContext(), new LocationHelper.Callback() {

            @Override
            public void onLocationStart() {
                locationInfoText.setText(getString(R.string.publish_dynamic_geting_location));
            }

            @Override
            public void onLocated(LocationBean locationInfo) {
                location = locationInfo;
                if (location != null) {
                    locationInfoText.setText(locationInfo.getAddress());
                }
            }

            @Override
            public void onLocationFailed() {
                locationInfoText.setText(getString(R.string.publish_dynamic_get_location_failed));
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The first tap on the editor makes it focusable and requests focus, which triggers the
        // focus listener that opens the keyboard.
        if (id == R.id.et_publish_ontent) {
            moodLayout.setVisibility(View.GONE);
            emojiIconLayout.setVisibility(View.VISIBLE);
            hideEmojiPanel();

            contentEdit.setFocusable(true);
            contentEdit.setFocusableInTouchMode(true);
            contentEdit.requestFocus();
            contentEdit.findFocus();

        } else if (id == R.id.iv_emoji_icon) {
            // The emoji button toggles between the panel and the keyboard.
            if (emojiPanel.isShown()) {
                hideEmojiPanel();
            } else {
                showEmojiPanel();
            }
        } else if (id == R.id.iv_close_location) {
            locationInfoLayout.setVisibility(View.GONE);
            locationSelectLayout.setVisibility(View.VISIBLE);

        } else if (id == R.id.rl_location_select || id == R.id.ll_location_info) {
            // Opens the place search with the current location; the result comes back under
            // request code 0.
            Intent poiIntent = new Intent(this, PoiKeywordSearchActivity.class);
            Bundle poiBundle = new Bundle();
            poiBundle.putParcelable(PoiKeywordSearchActivity.LOCATION_KEY, location);
            poiIntent.putExtras(poiBundle);
            startActivityForResult(poiIntent, 0);

        } else if (id == R.id.tv_look_mood) {
            if (exampleLayout.isShown()) {
                setExampleVisible(false);
            } else {
                setExampleVisible(true);
            }
        } else if (id == R.id.ll_at_user) {
            // Hides the keyboard before opening the mention picker, which receives the current
            // candidates with their selected flags and returns them under REQUEST_AT_USER.
            hideKeyboard();
            SelectDynamicAtActivity.start(PublishDynamicActivity.this, REQUEST_AT_USER, atUsers);
            StatReporter.reportEventPair(PublishDynamicActivity.this, "Click", "name", "dynamicAt1");
        } else if (id == R.id.iv_at_user) {
            // The checkbox selects or clears every candidate at once; DynamicAtUtils gets the
            // state read back after the icon has been flipped.
            setAtUserSelected(!atUserIcon.isSelected());
            DynamicAtUtils.setAllSelected(atUsers, atUserIcon.isSelected());
        }
    }

    private void hideEmojiPanel() {
        // Only when the panel is showing does this restore resize mode and reopen the keyboard;
        // the button icon is reset to the emoji face in every case.
        if (emojiPanel.isShown()) {
            emojiPanel.hide();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            showKeyboard();
        }
        emojiIcon.setImageResource(R.mipmap.chat_actionbar_expression);
    }

    private void showKeyboard() {
        if (contentEdit != null) {
            // Requests focus first so the input method targets the editor.
            contentEdit.requestFocus();
            inputMethodManager.showSoftInput(contentEdit, 0);
        }
    }

    private void showEmojiPanel() {
        // The panel takes the last measured keyboard height, 0 if none yet, so it fills the space
        // the keyboard leaves; the keyboard is hidden before the panel shows and the window is
        // told to keep it hidden.
        emojiPanel.getLayoutParams().height = keyboardHeight;
        hideKeyboard();
        emojiPanel.show();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        emojiIcon.setImageResource(R.mipmap.chat_actionbar_expression_keyboard);
    }

    private void hideKeyboard() {
        if (contentEdit != null) {
            inputMethodManager.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        }
    }

    /**
     * 获取键盘高度
     *
     * @param activity activity
     * @return 键盘高度
     */
    private int getKeyboardHeight(Activity activity) {
        // Screen height minus status bar minus visible frame: with a 1920 px screen, the frame top
        // at 60 px and a 1060 px visible frame, the result is 800 px.
        return getScreenHeight(activity) - getStatusBarHeight(activity) - getVisibleFrameHeight(activity);
    }

    /**
     * 获取屏幕高度
     */
    private int getScreenHeight(Activity activity) {
        Display display = activity.getWindowManager()
                                  .getDefaultDisplay();
        // 实例化DisplayMetrics对象
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Full display height in pixels, taken from the default display's metrics.
        return dm.heightPixels;
    }

    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight(Activity activity) {
        // 获取状态栏的高度
        Rect frame = new Rect();
        activity.getWindow()
                .getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        // The visible frame's top edge is taken as the status bar height.
        return frame.top;
    }

    /**
     * 获取屏幕可视高度
     */
    private int getVisibleFrameHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow()
                .getDecorView()
                .getWindowVisibleDisplayFrame(frame);
        // Height of the window area left visible, which shrinks while the keyboard is open.
        return frame.height();
    }

    /**
     * If the bitmap is not null and not recycled, recycle it
     *
     * @param bitmap null or Non-null
     */
    private void recycleBitmap(Bitmap bitmap) {
        // Skips a missing thumbnail or one already recycled.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Grid adapter over photoItems that builds the add tile and photo tiles, and whose delete
     * button edits the shared list and the activity's upload counters.
     */
    class PhotoGridAdapter extends BaseAdapter {

        private Activity activity;
        private List<ImageItem> photos;
        private FrameLayout.LayoutParams params = null;
        private int spacing;
        private int imageSize;

        public PhotoGridAdapter(Activity activity, List<ImageItem> photos) {
            super();
            this.activity = activity;
            this.photos = photos;
            spacing = (int) activity.getResources()
                                    .getDimension(R.dimen.dp_10);
            // Tile edge for four tiles and five gaps across the screen: with a 1080 px screen and
            // 30 px spacing, (1080 - 150) / 4 = 232 px after integer division.
            imageSize = (DeviceUtils4.getScreenWidth(this.activity) - spacing * 5) / 4;
            params = new FrameLayout.LayoutParams(imageSize,
                                                  imageSize);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new view and ignores convertView, so listeners always bind to
            // the current position.
            LayoutInflater inflater = LayoutInflater.from(this.activity);
            ImageView imgDelete;
            ImageItem item = photos.get(position);
            View itemView = null;
            // Index -2 marks the add tile.
            if (item.getIndex() == -2) {
                itemView = inflater.inflate(R.layout.add_photo_layout, null);
                RelativeLayout addPicLayout = (RelativeLayout) itemView.findViewById(R.id.rl_add_pic);
                addPicLayout.setLayoutParams(new LinearLayout.LayoutParams(imageSize,
                                                                           imageSize));
                addPicLayout.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Passes the number of photos already chosen (list size minus the add
                        // tile) and the same flag that onBroadcastReceived() checks.
                        PhotoMultiSelectActivity.start(PublishDynamicActivity.this, photos.size() - 1, "PublishDynamicActivity");
                        hideKeyboard();
                    }
                });
                ((TextView) itemView.findViewById(R.id.tv_upload_pic_num)).setText(new StringBuffer().append(photos.size() - 1)
                                                                                                     .append("/9"));
            } else {
                itemView = inflater.inflate(R.layout.pub_dynamic_img_item, null);
                imgDelete = (ImageView) itemView.findViewById(R.id.img_delete);
                ImageView imgview = (ImageView) itemView.findViewById(R.id.imgview);
                imgview.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
                final TextView tvUpFail = (TextView) itemView.findViewById(R.id.tv_upfail);
                // Status line: failed uploads (index 0) show the red failure hint; uploaded (1)
                // and waiting (-1) photos show nothing.
                tvUpFail.setVisibility(View.VISIBLE);
                int index = item.getIndex();
                if (index == 0) {
                    tvUpFail.setText(getString(R.string.publish_dynamic_upload_failed_hint));
                    tvUpFail.setTextColor(activity.getResources()
                                                  .getColor(R.color.global_theme_red));
                } else if (index == 1) {
                    tvUpFail.setText("");
                } else {
                    tvUpFail.setText("");
                }

                Bitmap bitmap = photos.get(position)
                                      .getThumbnail();
                // Without a thumbnail the image keeps the plain tile sizing set above.
                if (bitmap != null) {
                    imgview.setImageBitmap(bitmap);
                    imgview.setLayoutParams(params);
                    imgview.setScaleType(ScaleType.CENTER_CROP);
                }

                // Preview list of every real photo's path in grid order; photos sit before the add
                // tile, so position indexes this list directly.
                final ArrayList picUrls = new ArrayList();
                for (int i = 0; i < photos.size(); i++) {
                    if (photos.get(i)
                              .getIndex() != -2) {
                        picUrls.add(photos.get(i)
                                          .getLabel());
                    }
                }
                imgview.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        BrowseBigPicActivity.start(PublishDynamicActivity.this, position, picUrls, true);
                    }
                });
                imgDelete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Dropping the path from uploadedPaths keeps its size in step with
                        // photoCount and forces a new upload if the same file is added again.
                        uploadedPaths.remove(photos.get(position).getLabel());
                        photos.remove(position);
                        photoCount--;
                        // If the add tile was removed at nine photos, it is appended again so more
                        // photos can be chosen.
                        boolean ifNeedAddItem = true;
                        if (photos != null && photos.size() > 0) {
                            for (int m = 0; m < photos.size(); m++) {
                                if (photos.get(m)
                                          .getIndex() == -2) {
                                    ifNeedAddItem = false;
                                    break;
                                }
                            }
                        }
                        if (ifNeedAddItem) {
                            ImageItem item = new ImageItem();
                            item.setIndex(-2);
                            item.setLabel("");
                            photos.add(item);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
            return itemView;
        }

        public List<ImageItem> getPhotos() {
            return photos;
        }

        public void setPhotos(List<ImageItem> photos) {
            this.photos = photos;
        }

    }

    /**
     * Acts only on resize messages with arg1 1 (height restored) while the emoji panel is hidden:
     * the keyboard is then taken as closed, the mood row returns and the view event is reported
     * once. A height drop (arg1 2) changes nothing.
     */
    class ResizeHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // arg1 == 1：键盘已收起
            if (msg.what == MSG_UPLOAD_SUCCESS && msg.arg1 == 1 && !emojiPanel.isShown()) {
                moodLayout.setVisibility(View.VISIBLE);
                emojiIconLayout.setVisibility(View.GONE);
                reportViewOnce();
            }
            super.handleMessage(msg);

        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        String text = contentEdit.getText()
                                 .toString()
                                 .trim();
        // With no text and only the add tile the screen closes directly; otherwise a confirm
        // dialog asks first, and only its confirm button closes the screen.
        if (TextUtils.isEmpty(text) && (photoAdapter == null || photoAdapter.getPhotos()
                                                                            .size() <= 1)) {
            super.onBackPressed();
            StatReporter.reportEventPair(PublishDynamicActivity.this, "Click", "name", "pubcircle7");
        } else {
            CenterMessageDialog dialog = new CenterMessageDialog(PublishDynamicActivity.this);
            dialog.setTitleText(getString(R.string.publish_dynamic_dialog_hint_title));
            dialog.setMessage(getString(R.string.publish_dynamic_dialog_leave_comfirm_message));
            dialog.setConfirmButton(getString(R.string.publish_dynamic_dialog_confirm), new OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideKeyboard();
                    StatReporter.reportEventPair(PublishDynamicActivity.this, "Click", "name", "pubcircle6");
                    PublishDynamicActivity.this.finish();
                }
            });
            dialog.show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate().
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
        // Releases the album selection state, then frees every thumbnail bitmap still held by the
        // grid items.
        AlbumManager.release();
        for (ImageItem item : photoItems) {
            recycleBitmap(item.getThumbnail());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array counts as denied, as does a first result other than granted.
        if (requestCode == PermissionUtils.REQUEST_CODE_DEFAULT
                && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            ToastUtils.showToast(ZaldeToApplication.getAppContext(), getString(R.string.publish_dynamic_location_permission_hint));
        }

    }

    private void reportViewOnce() {
        if (!hasReportedView) {
            StatReporter.reportEventPair(PublishDynamicActivity.this, "View", "name", "pubcircle1");
            hasReportedView = true;
        }
    }

    private void setExampleVisible(boolean exampleVisible) {
        if (exampleLayout != null) {
            exampleLayout.setVisibility(exampleVisible ? View.VISIBLE : View.GONE);
        }
    }

    private void setAtUserSelected(boolean selected) {
        // Keeps the icon's selected flag, which onClick() reads back, in step with the checkbox
        // image.
        atUserIcon.setSelected(selected);
        atUserIcon.setImageResource(selected ? R.mipmap.global_checkbox_select : R.mipmap.global_checkbox_normal);
    }

    private void setAtUserLayoutVisible(boolean visible) {
        atUserLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void loadAtUsers() {
        SocialApi.getDynamicAtList(new HttpResponseListener<GetDynamicAtListResult>(GetDynamicAtListResult.class, new ResponseCallback() {

            @Override
            public void onSuccessResponse(Object result) {
                handleAtUsersResult((GetDynamicAtListResult) result);
            }

            private void handleAtUsersResult(GetDynamicAtListResult result) {
                // Ignores responses that land after destruction or carry no data.
                if (!ActivityUtils.isActivityDestroyed(PublishDynamicActivity.this) && result != null && result.dataJson != null) {
                    atUsers = (ArrayList<GetDynamicAtList>) result.dataJson.list;
                    // The row is revealed only for a non-empty list, with every candidate
                    // initially unselected to match the unchecked box.
                    if (atUsers != null && atUsers.size() > 0) {
                        setAtUserLayoutVisible(true);
                        DynamicAtUtils.setAllSelected(atUsers, false);
                    }
                }
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                // Failure is only logged; the mention row stays hidden.
                DebugLog.error(TAG, "getDynamicAtList error: " + result.getReason());
            }
        }), this);

    }

}
