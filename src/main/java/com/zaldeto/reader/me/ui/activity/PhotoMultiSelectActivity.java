/*
 * Shows the photos of a device album in a three-column grid, lets the user pick up to nine of
 * them, and reports the outcome by broadcast rather than by an activity result. onCreate registers
 * a receiver for album-change and deletion broadcasts and checks permissions. initViews reads the
 * launch extras and calls loadPhotos, which fills photos from the first album returned by
 * AlbumManager and installs PhotoAdapter. The adapter's click handlers keep selectedPhotos,
 * selectedCount, each item's checked flag and the OK label in step. The OK button broadcasts
 * "MULTI_SELECT_OK" and the camera tile broadcasts ACTION_TAKE_PHOTO, both carrying flag, and then
 * the screen finishes.
 */
package com.zaldeto.reader.me.ui.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.PermissionUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.reader.R;
import com.zaldeto.reader.common.ZaldeToApplication;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;
import com.zaldeto.reader.me.bean.Album;
import com.zaldeto.reader.me.bean.AlbumManager;
import com.zaldeto.reader.me.bean.PhotoItem;
import com.zaldeto.reader.me.helper.AsyncImageLoader;
import com.zaldeto.reader.me.helper.BitmapCache;
import com.zaldeto.reader.me.ui.commonview.AlbumPopup;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoMultiSelectActivity extends BaseToolbarFragmentActivity implements View.OnClickListener {

    /**
     * Action of the broadcast sent when the camera tile is tapped; it carries EXTRA_FLAG.
     */
    public static final String ACTION_TAKE_PHOTO = "ACTION_TAKE_PHOTO";

    private Activity activity;
    private GridView gridView;
    private TextView titleView;
    private TextView previewView;
    private TextView okView;
    private PhotoAdapter adapter;
    /**
     * Rows shown by the grid. In the all-photos album, index 0 holds an extra camera tile, so real
     * photos start at index 1 there.
     */
    private List<PhotoItem> photos;
    /**
     * Picked items in the order they were picked. An item's position plus one is the number shown
     * on its badge.
     */
    private List<PhotoItem> selectedPhotos;
    private Album currentAlbum;
    public String albumName;
    public String allPhotoName;
    private View backgroundView;
    /**
     * Starts at EXTRA_SELECTED_NUM rather than zero, so photos chosen before this screen opened
     * count toward the limit of nine. For example, a launch value of 3 leaves room for 6 more
     * picks.
     */
    private int selectedCount;
    private BroadcastReceiver receiver;
    private AlbumPopup albumPopup;
    public static final String EXTRA_FLAG = "flag";
    public static final String EXTRA_SELECTED_NUM = "selectedNum";
    public static final String EXTRA_ORIGIN_OPTION = "originOption";
    public static final String ACTION_CHANGE_ALBUM = "change_album";
    /**
     * Caller-supplied tag copied into every outgoing broadcast.
     */
    private String flag;

    /**
     * True while the grid is moving. It is passed to AsyncImageLoader.load, and loading of pending
     * images is resumed when scrolling stops.
     */
    private boolean scrolling;

    /**
     * Reset to true whenever the album popup is dismissed, however it was closed.
     */
    private boolean arrowDown = true;//箭头向下
    private CheckBox originCheckBox;
    /**
     * Controls whether the checkbox is shown and which value OK passes to
     * AlbumManager.setSelectedPhotosEnabled.
     */
    private boolean originOption;

    /**
     * Same as the four-argument start with originOption false, so the checkbox stays hidden.
     */
    public static void start(Context context, int selectedNum, String flag) {
        start(context, selectedNum, flag, false);
    }

    public static void start(Context context, int selectedNum, String flag, boolean originOption) {
        Intent intent = new Intent(context, PhotoMultiSelectActivity.class);
        intent.putExtra(EXTRA_FLAG, flag);
        intent.putExtra(EXTRA_SELECTED_NUM, selectedNum);
        intent.putExtra(EXTRA_ORIGIN_OPTION, originOption);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content view is set, which is why it comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.take_photo_multiple_tool_bar_title));
        // Handles two actions. ACTION_CHANGE_ALBUM reloads the grid from AlbumManager's current
        // album. "delete_pic" drops entries from the selection.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (ACTION_CHANGE_ALBUM.equals(intent.getAction())) {
                    for (PhotoItem photoItem : selectedPhotos) {
                        photoItem.setChecked(false);
                    }
                    selectedPhotos.clear();
                    // Resets to the launch value, not zero, so picks made before this screen
                    // opened still count after an album switch.
                    selectedCount = getIntent().getIntExtra(EXTRA_SELECTED_NUM, 0);

                    currentAlbum = AlbumManager.getCurrentAlbum();
                    albumName = currentAlbum.getName();
                    titleView.setText(albumName);
                    photos.clear();
                    photos.addAll(currentAlbum.getPhotos());
                    // The camera tile is re-inserted only when the new current album is the
                    // all-photos album.
                    if (allPhotoName.equals(albumName)) {
                        PhotoItem firstItem = new PhotoItem(R.mipmap.local_iamge_camear, "2130903427");
                        photos.add(0, firstItem);
                    }
                    adapter.notifyDataSetChanged();

                    if (selectedCount == 0) {
                        okView.setText(getString(R.string.take_photo_finish_text));
                    } else {
                        okView.setText(getString(R.string.take_photo_finish_text) + "(" + selectedCount + "/9)");
                    }
                } else if ("delete_pic".equals(intent.getAction())) {
                    // The "data" extra holds positions into selectedPhotos. Each valid position
                    // unselects the item at that position.
                    ArrayList<Integer> datas = intent.getIntegerArrayListExtra("data");
                    if (datas == null || selectedPhotos == null || photos == null) {
                        return;
                    }
                    for (int i = 0; i < datas.size(); i++) {
                        Integer position = datas.get(i);
                        // Null, negative or too-large positions are skipped without changing the
                        // count.
                        if (position == null || position < 0 || position >= selectedPhotos.size()) {
                            continue;
                        }
                        PhotoItem data = selectedPhotos.get(position);
                        // Every entry equal to the item at that position is removed, but
                        // selectedCount drops by exactly one for that position.
                        Iterator<PhotoItem> iterator = selectedPhotos.iterator();
                        while (iterator.hasNext()) {
                            PhotoItem next = iterator.next();
                            if (next.equals(data)) {
                                iterator.remove();
                            }
                        }
                        selectedCount--;
                       // The matching grid item is unchecked so that the refresh below clears its
                       // badge.
                       int index= photos.indexOf(data);
                        if (index >= 0) {
                            photos.get(index).setChecked(false);
                        }
                    }
                    okView.setText(getString(R.string.take_photo_finish_text) + "(" + selectedCount + "/9)");
                    adapter.notifyDataSetChanged();

                }

            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_CHANGE_ALBUM);
        filter.addAction("delete_pic");
        // Registered here and unregistered in onDestroy.
        registerReceiver(receiver, filter);
        checkPermissions();
    }

    @Override
    public void initViews() {
        // Reads the launch extras. The defaults are 0 picks and originOption false.
        flag = getIntent().getStringExtra(EXTRA_FLAG);
        selectedCount = getIntent().getIntExtra(EXTRA_SELECTED_NUM, 0);
        originOption = getIntent().getBooleanExtra(EXTRA_ORIGIN_OPTION, false);
        gridView = (GridView) findViewById(R.id.gv_photo);
        titleView = (TextView) findViewById(R.id.tv_title);
        previewView = (TextView) findViewById(R.id.tv_preview_pic);
        okView = (TextView) findViewById(R.id.tv_ok);
        backgroundView = findViewById(R.id.view_bg);
        originCheckBox = (CheckBox) findViewById(R.id.cb_use_origin);
        // INVISIBLE, unlike GONE, keeps the box's space in the layout.
        originCheckBox.setVisibility(originOption ? View.VISIBLE : View.INVISIBLE);

        titleView.setOnClickListener(this);
        previewView.setOnClickListener(this);
        okView.setOnClickListener(this);


        // With no picks the label is the bare finish text. With 3 picks it becomes the finish text
        // followed by "(3/9)".
        if (selectedCount == 0) {
            okView.setText(getString(R.string.take_photo_finish_text));
        } else {
            okView.setText(getString(R.string.take_photo_finish_text) + "(" + selectedCount + "/9)");
        }

        // Runs last because loadPhotos writes to titleView and gridView, which are found above.
        loadPhotos();
    }

    /**
     * On API 23 and above, collects whichever of the storage-write, storage-read and camera
     * permissions are missing and asks for all of them in one request. Nothing is requested if all
     * three are already held. Results arrive in onRequestPermissionsResult.
     */
    public void checkPermissions() {
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            List<String> permissions = new ArrayList<>();
            if (!PermissionUtils.hasPermission(this, WRITE_EXTERNAL_STORAGE)) {
                permissions.add(WRITE_EXTERNAL_STORAGE);
            }
            if (!PermissionUtils.hasPermission(this, READ_EXTERNAL_STORAGE)) {
                permissions.add(READ_EXTERNAL_STORAGE);
            }
            if (!PermissionUtils.hasPermission(this, CAMERA)) {
                permissions.add(CAMERA);
            }

            int len = permissions.size();
            if (len > 0) {
                String[] requestPermissions = permissions.toArray(new String[len]);
                PermissionUtils.requestPermissions(this, requestPermissions);
            }
        }
    }

    @Override
    public void initData() {

    }

    /**
     * Uses only the first album from AlbumManager.loadAlbums. If no albums load, or the first has
     * a count of zero, it shows a toast and leaves photos, selectedPhotos and adapter null, so the
     * grid has no adapter.
     */
    private void loadPhotos() {
        activity = this;

        allPhotoName = getResources().getString(R.string.take_photo_all_photo_text);

        List<Album> albums = AlbumManager.loadAlbums(activity);
        if (albums != null && albums.size() != 0) {
            currentAlbum = albums.get(0);
            // getCount returns a String that is parsed here. A non-numeric value would throw
            // NumberFormatException.
            if (currentAlbum != null && Integer.parseInt(currentAlbum.getCount()) > 0) {
                titleView.setText(currentAlbum.getName());
                photos = new ArrayList<>();
                photos.addAll(currentAlbum.getPhotos());
                albumName = currentAlbum.getName();

                if (allPhotoName.equals(albumName)) {
                    // Adds the camera tile at index 0 for the all-photos album, matching the
                    // position-0 checks in PhotoAdapter.
                    PhotoItem photoItem = new PhotoItem(R.mipmap.combined_shape, "2130903427");
                    photos.add(0, photoItem);
                }

                selectedPhotos = AlbumManager.getSelectedPhotos();
                // Emptied so that every opening of this screen starts with no picks listed.
                selectedPhotos.clear();
                adapter = new PhotoAdapter();
                gridView.setAdapter(adapter);
                // Loads are deferred while scrolling and resumed when the grid comes to rest.
                gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    private int visibleItemCount;

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                        if (scrollState == SCROLL_STATE_IDLE) {
                            scrolling = false;
                            // Resumes pending loads using the visible item count last reported by
                            // onScroll.
                            AsyncImageLoader.getInstance().executePendingTasks(visibleItemCount);
                        } else {
                            scrolling = true;
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        // Stores into the listener's field of the same name, which the parameter
                        // shadows.
                        this.visibleItemCount = visibleItemCount;
                    }
                });
            } else {
                ToastUtils.showToast(ZaldeToApplication.getContext(), getString(R.string.take_photo_album_blank_hint));
            }
        } else {
            ToastUtils.showToast(ZaldeToApplication.getContext(), getString(R.string.take_photo_album_blank_hint));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ok:
                // The flag is echoed back so the receiver of the broadcast can tell which request
                // this result answers. setSelectedPhotosEnabled gets true when the original option is
                // not offered or the box is ticked.
                if (selectedCount > 0) {
                    if (!originOption || originCheckBox.isChecked()) {
                        AlbumManager.setSelectedPhotosEnabled(true);
                    } else {
                        AlbumManager.setSelectedPhotosEnabled(false);
                    }
                    // The broadcast carries only the flag, so receivers must look up the picks
                    // elsewhere.
                    Intent intent = new Intent("MULTI_SELECT_OK").putExtra(EXTRA_FLAG, flag);
                    sendBroadcast(intent);
                    finish();
                } else {
                    ToastUtils.showToast(ZaldeToApplication.getContext(), getString(R.string.take_photo_choic_pic_hint));
                }
                break;
            case R.id.tv_preview_pic:
                // Preview does nothing with an empty selection.
                if (selectedPhotos == null || selectedPhotos.size() == 0) {
                    return;
                }

                // Paths are collected in pick order, so the preview opens on the first photo
                // picked.
                ArrayList<String> paths = new ArrayList<>();
                for (int i = 0; i < selectedPhotos.size(); i++) {
                    paths.add(selectedPhotos.get(i).getPath());
                }
                BrowseBigPicActivity.start(this, 0, paths, true); //跳转到大图预览的页面， 只有选中的
                break;
            case R.id.tv_title:
                // Tapping the title toggles the arrow and opens a new AlbumPopup for the current
                // album. An empty or zero-count album only shows a toast.
                if (currentAlbum == null || Integer.parseInt(currentAlbum.getCount()) <= 0) {
                    ToastUtils.showToast(ZaldeToApplication.getContext(), getString(R.string.take_photo_album_blank_hint));
                    break;
                }

                if (arrowDown) {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.mipmap.album_upward), null);
                    arrowDown = false;
                } else {
                    titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(this, R.mipmap.album_down), null);
                    arrowDown = true;
                }
                albumPopup = new AlbumPopup(activity, albumName);
                albumPopup.show(titleView);
                // The dimming view is shown while the popup is open and hidden again by the
                // dismiss listener.
                backgroundView.setVisibility(View.VISIBLE);
                // Restores the down arrow and hides the background on every dismissal, keeping
                // arrowDown consistent with the drawable.
                albumPopup.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        backgroundView.setVisibility(View.GONE);
                        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(PhotoMultiSelectActivity.this, R.mipmap.album_down), null);
                        arrowDown = true;
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reports zero while photos is still null.
            return photos == null ? 0 : photos.size();
        }

        @Override
        public Object getItem(int position) {
            return photos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, so ids shift when the camera tile is present.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycles convertView through ViewHolder. Each bind resets the image and the badge,
            // and attaches a new click listener, so no state from the previous row leaks into the
            // cell.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.album_photo_item_multi, parent, false);
                holder = new ViewHolder();
                holder.takePhotoLayout = (LinearLayout) convertView.findViewById(R.id.ll_take_phone);
                holder.photoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_img_photo);
                holder.photoImage = (ImageView) convertView.findViewById(R.id.img_photo);
                holder.coverView = convertView.findViewById(R.id.view_bg);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);

                // Tiles are square, with a side of a third of (screen width minus
                // DeviceUtils4.dipToPx(activity, 12)). For example, 1080 px and a result of 36
                // give (1080 − 36) / 3 = 348 px.
                int width = (getScreenWidth() - DeviceUtils4.dipToPx(activity, 12)) / 3;
                // The same square params are applied to all four sized views, so the cover
                // overlays the photo exactly.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
                holder.photoLayout.setLayoutParams(params);
                holder.takePhotoLayout.setLayoutParams(params);
                holder.photoImage.setLayoutParams(params);
                holder.coverView.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PhotoItem item = photos.get(position);
            // The view is tagged with the path and reset to the default image first, so a recycled
            // cell never shows the previous row's bitmap while the new one loads.
            holder.photoImage.setTag(item.getPath());
            holder.photoImage.setImageResource(R.mipmap.photo_select_default);
            final View cover = holder.coverView;
            final TextView statusText = holder.statusView;
            final boolean checked = item.isChecked();

            if (position == 0 && allPhotoName.equals(albumName)) { //拍照
                holder.takePhotoLayout.setVisibility(View.VISIBLE);
                holder.photoLayout.setVisibility(View.GONE);
            } else {
                holder.takePhotoLayout.setVisibility(View.GONE);
                holder.photoLayout.setVisibility(View.VISIBLE);
                // A cached bitmap is shown at once. Otherwise AsyncImageLoader loads it, passing
                // whether the grid is scrolling.
                Bitmap bitmap = BitmapCache.getInstance().get(item.getPath());
                if (bitmap != null) {
                    holder.photoImage.setImageBitmap(bitmap);
                } else {
                    AsyncImageLoader.getInstance().load(holder.photoImage, item.getPath(), scrolling);
                }

                // The cover is hidden by default. It appears only on unchecked photos once nine
                // are picked, greying out cells that cannot be added.
                cover.setVisibility(View.GONE);
                if (checked) {
                    statusText.setBackgroundResource(R.drawable.shape_red_dot);
                    // The badge number comes from the item's position in selectedPhotos, compared
                    // by identity. The third pick shows 3.
                    int index = selectedIndexOf(item);
                    statusText.setText(String.valueOf(index + 1));
                } else {
                    statusText.setBackgroundResource(R.mipmap.global_check_box_black);
                    statusText.setText("");
                    if (selectedCount >= 9) {
                        cover.setVisibility(View.VISIBLE);
                    }
                }
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                // Starts from the item's checked state at bind time and is flipped on each tap.
                private boolean isChecked = checked;

                @Override
                public void onClick(View view) {
                    // The camera tile broadcasts ACTION_TAKE_PHOTO with flag and closes the screen
                    // without touching the selection.
                    if (position == 0 && allPhotoName.equals(albumName)) {
                        ToastUtils.showToast(ZaldeToApplication.getContext(), "拍照");
                        Intent intent = new Intent(ACTION_TAKE_PHOTO).putExtra(EXTRA_FLAG, flag);
                        sendBroadcast(intent);
                        finish();
                    } else {
                        if (isChecked) { //判断是否被选中
                            statusText.setBackgroundResource(R.mipmap.global_check_box_black);
                            statusText.setText("");
                            // Removing an item shifts the badge numbers of later picks, so the
                            // whole grid is redrawn.
                            selectedPhotos.remove(item);
                            selectedCount--;
                            notifyDataSetChanged();
                        } else {
                            // At the limit, a tap on an unchecked photo only shows a hint and
                            // leaves all state unchanged.
                            if (selectedCount >= 9) {
                                ToastUtils.showToast(ZaldeToApplication.getContext(), getString(R.string.take_photo_most_pic_hint));
                                return;
                            } else {
                                selectedPhotos.add(item);
                                statusText.setBackgroundResource(R.drawable.shape_red_dot);
                                // The new pick's number is the list size after adding, for example
                                // 4 when three were already picked.
                                statusText.setText(String.valueOf(selectedPhotos.size()));
                                selectedCount++;
                                // Reaching nine triggers a redraw so that every unchecked cell
                                // gets its cover.
                                if (selectedCount >= 9) {
                                    notifyDataSetChanged();
                                }
                            }
                        }
                        isChecked = !isChecked;
                        // Writing the flag back to the item makes later rebinds of this cell show
                        // the same state.
                        item.setChecked(isChecked);
                        if (selectedCount == 0) {
                            okView.setText(getString(R.string.take_photo_finish_text));
                        } else {
                            okView.setText(getString(R.string.take_photo_finish_text) + "(" + selectedCount + "/9)");
                        }
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            RelativeLayout photoLayout;
            LinearLayout takePhotoLayout;
            ImageView photoImage;
            View coverView;
            TextView statusView;
        }

        /**
         * Linear search by reference, not equals. Returns -1 if the item is not selected.
         */
        private int selectedIndexOf(PhotoItem photoItem) {
            for (int i = 0; i < selectedPhotos.size(); i++) {
                if (selectedPhotos.get(i) == photoItem) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * Width of the default display in pixels, used for tile sizing.
     */
    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in onCreate, then clears the checked flag of every
        // picked item.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        if (selectedPhotos != null) {
            for (PhotoItem selectedPhoto : selectedPhotos) {
                selectedPhoto.setChecked(false);
            }
        }
        super.onDestroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_photo_multi_select;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionUtils.REQUEST_CODE_DEFAULT:
                boolean hasPermissionDenied = false;//有权限没有通过
                for (int i = 0, len = grantResults.length; i < len; i++) {
                    // A single denial is enough to show the hint once.
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        hasPermissionDenied = true;
                        break;
                    }
                }
                if (hasPermissionDenied) {//如果有权限没有被允许
                    ToastUtils.showToast(ZaldeToApplication.getContext(), R.string.select_area_reject_camera_permission_hint);
                }
                break;
            default:
                break;
        }
    }
}
