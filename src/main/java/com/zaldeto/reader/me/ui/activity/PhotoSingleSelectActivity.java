/*
 * Full-screen picker that shows one album's photos in a three-column grid and ends after a single
 * tap. Tapping a photo adds it to AlbumManager's shared selected list, broadcasts
 * SINGLE_SELECT_PHOTO_ACTION with the caller's flag, and finishes. In the all-photos album,
 * position 0 is a camera tile that broadcasts TAKE_PHOTO_ACTION instead. launch opens the screen
 * only after storage and camera permissions are granted. Tapping the title opens an AlbumPopup,
 * and a "change_album" broadcast rebuilds the grid from AlbumManager's current album. The grid's
 * scroll state tells AsyncImageLoader when to defer loads and when to run the queued ones.
 */
package com.zaldeto.reader.me.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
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
import com.zaldeto.reader.common.base.BaseFragmentActivity;
import com.zaldeto.reader.common.ui.commonview.PermissionDialogHelper;
import com.zaldeto.reader.me.bean.Album;
import com.zaldeto.reader.me.bean.AlbumManager;
import com.zaldeto.reader.me.bean.PhotoItem;
import com.zaldeto.reader.me.helper.AsyncImageLoader;
import com.zaldeto.reader.me.helper.BitmapCache;
import com.zaldeto.reader.me.ui.commonview.AlbumPopup;

import java.util.ArrayList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class PhotoSingleSelectActivity extends Activity implements View.OnClickListener {
    /**
     * Sent after a photo is picked; the intent carries only the "flag" extra, while the picked
     * item itself is left in AlbumManager's selected list.
     */
    public static final String SINGLE_SELECT_PHOTO_ACTION = "ACTION_SINGLE_SELECT_PHOTO";
    public static final String TAKE_PHOTO_ACTION = "ACTION_TAKE_PHOTO";
    /**
     * Localized name of the all-photos album; comparing currentAlbumName with it decides whether
     * position 0 of the grid is the camera tile.
     */
    public String allPhotoText;
    private Activity activity;
    /**
     * True while the title arrow points down, that is while the album popup is closed.
     */
    private boolean arrowDown = true;
    private View backgroundView;
    private ImageView backButton;
    private AlbumPopup albumPopup;
    private BroadcastReceiver albumChangeReceiver;
    private Album currentAlbum;
    private String currentAlbumName;
    private String extraFlag;
    private GridView gridView;
    private RelativeLayout titleLayout;
    private List<PhotoItem> photos;
    private PhotoGridAdapter photoAdapter;
    private List<PhotoItem> selectedPhotos;
    private TextView titleView;
    /**
     * Written by the grid's scroll listener and passed to AsyncImageLoader.load, so loads
     * requested during a scroll can be held until the grid is idle.
     */
    private boolean scrolling;

    /**
     * Opens the picker directly only when write storage, read storage and camera are all granted;
     * otherwise the same flag travels through the permission request and ends up as the started
     * activity's "flag" extra.
     */
    public static void launch(Context context, String flag) {
        if (PermissionUtils.isPermissionGranted(context, WRITE_EXTERNAL_STORAGE)
                && PermissionUtils.isPermissionGranted(context, READ_EXTERNAL_STORAGE)
                && PermissionUtils.isPermissionGranted(context, CAMERA)) {
            openActivity(context, flag);
        } else {
            askPermissionsAndOpen(context, flag);
        }
    }

    private static void openActivity(Context context, String flag) {
        Intent intent = new Intent(context, PhotoSingleSelectActivity.class);
        intent.putExtra("flag", flag);
        context.startActivity(intent);
    }

    /**
     * Only a BaseFragmentActivity can receive the result through setPermissionCallback; for any
     * other context nothing is requested and the picker is not opened.
     */
    private static void askPermissionsAndOpen(Context context, String flag) {
        if (context instanceof BaseFragmentActivity) {
            final BaseFragmentActivity activity = (BaseFragmentActivity) context;
            final String[] permissions = new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA};
            activity.setPermissionCallback(new PermissionUtils.PermissionCallback() {
                @Override
                public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
                    handlePermissionResult(permissions, grantResults, activity, flag);
                }
            });
            PermissionUtils.requestPermissions(activity, permissions);
        }
    }

    private static void handlePermissionResult(@NonNull String[] permissions, @NonNull int[] grantResults, Activity activity, String flag){
        boolean granted = true;
        boolean shouldShowRationale = false;
        // granted stays true only while each entry is PERMISSION_GRANTED and, once false, stays
        // false. With an empty grantResults the loop does not run, granted remains true and the
        // activity is opened.
        for(int i=0 ; grantResults.length>0 && i<grantResults.length ; i++){
            if(granted && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                granted = false;
            }
        }
        if(!granted) {
            // 权限被拒绝

            for (String permission : permissions) {
                shouldShowRationale = PermissionUtils.shouldShowRationale(activity, permission);
                if (shouldShowRationale) {
                    break;
                }
            }

            if (shouldShowRationale) {
                // 系统 弹出弹窗没有不再提醒
                PermissionDialogHelper.showSystemPermissionDeniedDialog(activity, permissions, new PermissionDialogHelper.PermissionCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onGoSettings() {
                        // Re-issues the same request; the callback set on the activity still
                        // routes its result back into this method.
                        PermissionUtils.requestPermissions(activity, permissions);
                    }
                });
            } else {
                // 系统 弹出弹窗选择了不再提醒
                PermissionDialogHelper.showPermissionDeniedDialog(activity, permissions, new PermissionDialogHelper.PermissionCallback() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onGoSettings() {
                    }
                });

            }
        }else {
            // 权限被授予
            openActivity(activity, flag);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, since window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_photo_single_select);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.global_theme_red));
        activity = this;
        allPhotoText = getResources().getString(R.string.take_photo_all_photo_text);
        gridView = (GridView) findViewById(R.id.gv_photo);
        backButton = (ImageView) findViewById(R.id.img_back);
        titleLayout = (RelativeLayout) findViewById(R.id.rl_title);
        titleView = (TextView) findViewById(R.id.tv_title);
        backgroundView = findViewById(R.id.view_bg);
        titleLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int visibleItemCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // On idle, clears scrolling and lets AsyncImageLoader run its queued loads,
                // passing the visible item count last reported by onScroll.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrolling = false;
                    AsyncImageLoader.getInstance().executePendingTasks(visibleItemCount);
                } else {
                    scrolling = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Kept so the idle handler above knows how many cells are on screen.
                this.visibleItemCount = visibleItemCount;
            }

        });
        // initAlbum creates photos, selectedPhotos and the adapter that the receiver below
        // modifies.
        initAlbum();
        albumChangeReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Rebuilds the grid from AlbumManager.getCurrentAlbum(): the selection is cleared,
                // the title is updated, the list is refilled, and the camera tile is put back at
                // index 0 when the new album is the all-photos one.
                if ("change_album".equals(action)) {
                    selectedPhotos.clear();
                    currentAlbum = AlbumManager.getCurrentAlbum();
                    currentAlbumName = currentAlbum.getName();
                    titleView.setText(currentAlbumName);
                    photos.clear();
                    photos.addAll(currentAlbum.getPhotos());
                    if (allPhotoText.equals(currentAlbumName)) {
                        PhotoItem item = new PhotoItem(R.mipmap.local_iamge_camear, "2130903427");
                        photos.add(0, item);
                    }
                    photoAdapter.notifyDataSetChanged();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("change_album");
        registerReceiver(albumChangeReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The receiver is registered in onCreate and must be unregistered here, or it would keep a
        // reference to the finished activity.
        if (null != albumChangeReceiver) {
            unregisterReceiver(albumChangeReceiver);
        }
        // The list comes from AlbumManager, so the checked flag is reset on each item it holds
        // rather than left set on the shared items.
        if (null != selectedPhotos) {
            for (PhotoItem p : selectedPhotos) {
                p.setChecked(false);
            }
        }
        super.onDestroy();
    }

    private void initAlbum() {
        // Read once and echoed as the "flag" extra in every broadcast this screen sends, so the
        // caller can tell which request a result belongs to.
        extraFlag = getIntent().getStringExtra("flag");
        List<Album> albums = AlbumManager.loadAlbums(activity);
        // Only the first album returned is shown at start. A null or empty list, or a first album
        // whose count is 0, shows the blank hint and leaves photos, selectedPhotos and the adapter
        // unset.
        if (null != albums && albums.size() != 0) {
            currentAlbum = albums.get(0);
            // getCount returns a String that is parsed here; a non-numeric value would throw
            // NumberFormatException.
            if (currentAlbum != null && Integer.parseInt(currentAlbum.getCount()) > 0) {
                titleView.setText(currentAlbum.getName());
                photos = new ArrayList<>();
                photos.addAll(currentAlbum.getPhotos());
                currentAlbumName = currentAlbum.getName();
                if (allPhotoText.equals(currentAlbumName)) {
                    PhotoItem item = new PhotoItem(R.mipmap.local_iamge_camear, "2130903427");
                    photos.add(0, item);
                }
                // AlbumManager's shared list is cleared so this visit starts with nothing picked.
                selectedPhotos = AlbumManager.getSelectedPhotos();
                selectedPhotos.clear();
                photoAdapter = new PhotoGridAdapter();
                gridView.setAdapter(photoAdapter);
            } else {
                ToastUtils.showToast(this, getResources().getString(R.string.take_photo_album_blank_hint));
            }

        } else {
            ToastUtils.showToast(this, getResources().getString(R.string.take_photo_album_blank_hint));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.rl_title:
                // A new AlbumPopup is built and anchored under the title on each tap, and the dim
                // background stays visible until it closes. Closing it by any means runs the
                // dismiss listener, which restores the down arrow and arrowDown.
                if (currentAlbum != null && Integer.parseInt(currentAlbum.getCount()) > 0) {
                    if (arrowDown) {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.global_more_up), null);
                        arrowDown = false;
                    } else {
                        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.global_more_down), null);
                        arrowDown = true;
                    }
                    albumPopup = new AlbumPopup(activity, currentAlbumName);
                    albumPopup.show(titleView);
                    backgroundView.setVisibility(View.VISIBLE);
                    albumPopup.getPopupWindow().setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            backgroundView.setVisibility(View.GONE);
                            titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.global_more_down), null);
                            arrowDown = true;
                        }
                    });
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.take_photo_album_blank_hint));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Used by the adapter to size each grid cell.
     */
    public int getScreenWidth() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Reads the activity's photos field directly, so the receiver's changes to that list followed
     * by notifyDataSetChanged are enough to refresh the grid.
     */
    private class PhotoGridAdapter extends BaseAdapter {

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
            GridItemViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.album_photo_item, parent, false);
                holder = new GridItemViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.img_photo);
                holder.takePhotoLayout = (LinearLayout) convertView.findViewById(R.id.ll_take_phone);
                // The side of a square cell is (screen width − 12dp) / 3. For example, a
                // 1080px-wide screen at 3x density gives 12dp = 36px, so (1080 − 36) / 3 = 348px.
                // This is set only when a view is inflated, and recycled views keep it.
                int width = (getScreenWidth() - DeviceUtils4.dipToPx(activity, 12)) / 3;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
                holder.imageView.setLayoutParams(params);
                holder.takePhotoLayout.setLayoutParams(params);
                convertView.setTag(holder);
            } else {
                holder = (GridItemViewHolder) convertView.getTag();
            }
            final PhotoItem photoItem = photos.get(position);
            // Each bind resets the cell to the placeholder first, so a recycled cell does not keep
            // the previous item's image while the new one loads.
            holder.imageView.setTag(photoItem.getPath());
            holder.imageView.setImageResource(R.mipmap.photo_select_default);
            // Same test that placed the camera tile: index 0 of the all-photos album.
            if (position == 0 && allPhotoText.equals(currentAlbumName)) {
                holder.takePhotoLayout.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
            } else {
                holder.takePhotoLayout.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
                // A cached bitmap is shown at once; otherwise the loader is asked, and it is told
                // whether the grid is scrolling.
                Bitmap bitmap = BitmapCache.getInstance().get(photoItem.getPath());
                if (bitmap != null) {
                    holder.imageView.setImageBitmap(bitmap);
                } else {
                    AsyncImageLoader.getInstance().load(holder.imageView, photoItem.getPath(), scrolling);
                }
            }

            // The listener is rebuilt on each bind so it captures this position and item. Both
            // branches finish after broadcasting, so each launch yields at most one pick.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (position == 0 && allPhotoText.equals(currentAlbumName)) {
                        sendBroadcast(new Intent(TAKE_PHOTO_ACTION).putExtra("flag", extraFlag));
                        finish();
                    } else {
                        // The item is added before the broadcast, so it is already in the shared
                        // list when the broadcast is sent.
                        selectedPhotos.add(photoItem);
                        sendBroadcast(new Intent(SINGLE_SELECT_PHOTO_ACTION).putExtra("flag", extraFlag));
                        finish();
                    }
                }
            });
            return convertView;
        }

        class GridItemViewHolder {
            ImageView imageView;
            LinearLayout takePhotoLayout;
        }

    }
}
