/*
 * Lets a user upload books to the device over Wi-Fi through a WifiTransferServer on port 8092,
 * which runs only between onResume and onPause. The first pager page shows the URL built from the
 * device's Wi-Fi IP and the network name; the second lists each received file, newest first.
 * Upload callbacks post changes to receivedFiles and the list to the UI thread, then switch the
 * pager to that list. Each successful upload is added to the bookshelf on a background queue
 * unless the bookshelf already has it. The storage-permission flag only decides whether a failed
 * upload also shows a permission toast.
 */
package com.zaldeto.reader.bookshelf.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldeto.baselib.thread.QueueThreadPool;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.PermissionUtils;
import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.widget.LockableViewPager;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.bean.LocalBook;
import com.zaldeto.reader.bookshelf.cache.BookshelfManager;
import com.zaldeto.reader.bookshelf.request.WifiTransferServer;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WifiImportActivity extends BaseToolbarFragmentActivity {
    public static final String WRITE_STORAGE_PERMISSION =  Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private TextView connectUrlView;
    private TextView ssidView;
    private ListView translateList;

    /**
     * Holds two pages: index 0 is the connect page and index 1 is the received-file list, the page
     * notifyFileListChanged switches to.
     */
    private List<View> pageViews; // 数据集合
    private ViewPagerAdapter pagerAdapter;// 适配器
    private FileListAdapter fileListAdapter;
    private WifiTransferServer httpServer = null;
    /**
     * Read by FileListAdapter and changed only inside runOnUiThread, so the list and the adapter
     * stay in step on the UI thread.
     */
    private List<ReceivedFile> receivedFiles = new ArrayList<>();
    private LockableViewPager contentPager;
    /**
     * Starts as true, so on API levels below M, where checkStoragePermission makes no check,
     * uploads are never blamed on a missing permission.
     */
    private boolean hasStoragePermission = true;

    private WifiTransferServer.UploadListener receiveListener = new WifiTransferServer.UploadListener() {
        @Override
        public void onUploadStart(File file) {
            DebugLog.error("HttpServerListener", "onStartReceiveFile:" + file.getAbsolutePath());
        }

        @Override
        public void onUploadComplete(File file) {
            DebugLog.error("HttpServerListener", "onReceiveFileSuccess:" + file.getAbsolutePath());
            // The add is posted before notifyFileListChanged posts its own refresh; from a
            // background thread both go to the main queue in that order, so the adapter sees the
            // new item when it is told to refresh.
            final ReceivedFile receivedFile = new ReceivedFile(file, true);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    receivedFiles.add(0, receivedFile);
                }
            });
            notifyFileListChanged();
            // Only successful uploads become bookshelf entries; failed files are listed but not
            // saved.
            saveImportedBook(file);
        }

        @Override
        public void onUploadFailed(File file) {
            DebugLog.error("HttpServerListener", "onReceiveFileFail:" + file.getAbsolutePath());
            final ReceivedFile receivedFile = new ReceivedFile(file, false);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    receivedFiles.add(0, receivedFile);
                }
            });
            notifyFileListChanged();
            // A failed upload is blamed on permission only when the runtime check found write
            // access missing.
            if (!hasStoragePermission) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showToast(WifiImportActivity.this, R.string.wifi_trans_fail_permission);
                    }
                });
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(getString(R.string.title_wifi_import));
        setSubTitle(getString(R.string.title_wifi_close));

        // The port here must match the one shown in showConnectUrl, because that is the address
        // users type in to upload.
        httpServer = new WifiTransferServer(this, 8092, receiveListener);
        checkStoragePermission();
    }

    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasStoragePermission = PermissionUtils.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        try {
            // Restarted on each resume and stopped in onPause, so uploads are accepted only while
            // this screen is in the foreground. If start throws, the connect information is not
            // refreshed and the error is only printed.
            httpServer.start();
            DebugLog.error("wifi", "mHttpServer.start() 1");
            refreshConnectInfo();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        httpServer.stop();

    }

    @Override
    protected boolean isBackEnabled() {
        // Back navigation is handed to the subtitle click listener set in initData, which calls
        // onBackPressed.
        return false;
    }

    @Override
    public void initViews() {
        pageViews = new ArrayList<>();
        pageViews.add(createConnectPage());
        pageViews.add(createTranslatePage());
        pagerAdapter = new ViewPagerAdapter(pageViews);
        contentPager = (LockableViewPager) findViewById(R.id.content_vPager);
        contentPager.setAdapter(pagerAdapter);
        // Paging stays locked so the user sees the connect page until the first upload callback
        // unlocks it.
        contentPager.setPagingLock(true);
    }

    @Override
    public void initData() {
        setSubTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_wifi_import;
    }

    private View createConnectPage() {
        View connectPage = LayoutInflater.from(this)
                .inflate(R.layout.view_wifi_connect, null);
        connectUrlView = (TextView) connectPage.findViewById(R.id.tv_connect_url);
        ssidView = (TextView) connectPage.findViewById(R.id.tv_connect_ssid);
        return connectPage;
    }

    private void refreshConnectInfo() {
        showConnectUrl();
        showSsid();
    }

    private View createTranslatePage() {
        View translatePage = LayoutInflater.from(this)
                .inflate(R.layout.view_wifi_translate, null);
        translateList = (ListView) translatePage.findViewById(R.id.lv_translate_list);
        fileListAdapter = new FileListAdapter();
        translateList.setAdapter(fileListAdapter);
        return translatePage;
    }

    private void showConnectUrl() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // WifiInfo gives the IPv4 address as an int with the first octet in the lowest byte, so
        // the bytes are printed from low to high; for example 0x04030201 is shown as 1.2.3.4.
        String ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
        connectUrlView.setText(getString(R.string.wifi_connect_url, ip, String.valueOf(8092)));
    }

    private void showSsid() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // When Wi-Fi is not enabled, a hint is shown in place of the network name.
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            ssidView.setText(getString(R.string.wifi_connect_ssid, wifiInfo.getSSID()));
        } else {
            ssidView.setText(R.string.wifi_connect_hint_no_wifi);
        }
    }

    /**
     * Pairs a received file with whether its upload succeeded; the list row's icon, text and
     * colours depend on the flag.
     */
    class ReceivedFile {
        public File file;
        public boolean success;

        public ReceivedFile(File file, boolean isSuccess) {
            this.file = file;
            this.success = isSuccess;
        }
    }

    private class FileListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return receivedFiles.size();
        }

        @Override
        public Object getItem(int i) {
            return receivedFiles.get(i);
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Standard view-holder reuse: a new row is inflated only when convertView is null, and
            // its child views are cached in the tag for later rebinding.
            ItemViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(WifiImportActivity.this).inflate(R.layout.item_wifi_trans_info, parent, false);
                holder = new ItemViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
                holder.statusText = (TextView) convertView.findViewById(R.id.tv_trans_status);
                holder.infoText = (TextView) convertView.findViewById(R.id.tv_trans_info);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            ReceivedFile file = receivedFiles.get(position);
            if (file.success) {
                holder.icon.setImageResource(R.mipmap.bookshelf_send_success);
                holder.statusText.setText(R.string.wifi_trans_success);
                holder.statusText.setTextColor(getResources().getColor(R.color.black_2B2B2B));
                holder.infoText.setTextColor(getResources().getColor(R.color.black_2B2B2B));
            } else {
                holder.icon.setImageResource(R.mipmap.bookshelf_send_fail);
                holder.statusText.setText(R.string.wifi_trans_fail);
                holder.statusText.setTextColor(getResources().getColor(R.color.red_FFED3426));
                holder.infoText.setTextColor(getResources().getColor(R.color.gray_8D8D8D));
            }
            holder.infoText.setText("[" + file.file.getName() + "]");
            return convertView;
        }


        class ItemViewHolder {
            ImageView icon;
            TextView statusText;
            TextView infoText;
        }
    }

    private class ViewPagerAdapter extends PagerAdapter {
        public List<View> views;

        public ViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }


        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position), 0);
            return views.get(position);
        }
    }

    /**
     * Runs on the UI thread: it refreshes the list, unlocks paging and moves with animation to
     * page 1, the file list.
     */
    private void notifyFileListChanged() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fileListAdapter.notifyDataSetChanged();
                contentPager.setPagingLock(false);
                contentPager.setCurrentItem(1, true);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; a grant sets the flag, and a denial leaves it unchanged
        // and shows a toast.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasStoragePermission = true;
            } else {
                ToastUtils.showToast(this, R.string.reject_permission_storage);
            }
        }
    }

    /**
     * Runs on QueueThreadPool so the bookshelf lookup and insert stay off the UI thread. A file
     * that findLocalBook already knows is skipped, so uploading the same file again adds no
     * duplicate. A new entry is named after the file without its extension and dated now.
     */
    private void saveImportedBook(final File file) {
        QueueThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // 书架中还没有该文件时才加入
                if (BookshelfManager.getInstance(WifiImportActivity.this).findLocalBook(file) == null) {
                    ArrayList<LocalBook> localBookList = new ArrayList<>();
                    LocalBook localBook = new LocalBook();
                    localBook.setBookName(SdCardFileUtils.getFileNameWithoutExtension(file));
                    localBook.setFilePath(file.getAbsolutePath());
                    localBook.setModDate(new Date());
                    localBook.setProgress(-1);
                    localBookList.add(localBook);
                    BookshelfManager.getInstance(WifiImportActivity.this).addLocalBooks(localBookList);
                }
            }
        });
    }
}
