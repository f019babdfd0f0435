/*
 * Lists reader fonts in a RecyclerView, lets the user download, pause and apply each one, and
 * writes the chosen font to the read configuration. setFonts wraps each LocalFont in a FontItem
 * that tracks the bytes on disk and the callback of its current download. Binding puts a row state
 * in the progress view's tag, and handleDownloadClick acts on that tag. Download callbacks post to
 * the main thread and look up the row by item, because rows are recycled while a download runs. A
 * finished file must pass a size check and an MD5 check before applyFont stores it.
 */
package com.zaldeto.reader.bookshelf.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.imageloader.ImageLoader;
import com.zaldeto.baselib.imageloader.ImageRequest;
import com.zaldeto.baselib.utils.DebugLog;
import com.zaldeto.baselib.utils.Md5Utils;
import com.zaldeto.baselib.utils.SdCardFileUtils;
import com.zaldeto.baselib.utils.ToastUtils;
import com.zaldeto.baselib.utils.network.http.HttpExecutor;
import com.zaldeto.baselib.utils.network.http.callback.FileBrokenCallback;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.chapter.item.LocalFont;
import com.zaldeto.reader.bookshelf.mapping.ReadConfig;
import com.zaldeto.reader.bookshelf.ui.activity.FontChooseActivity;
import com.zaldeto.reader.common.config2.UserDataStore;
import com.zaldeto.reader.common.config.AppConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FontChooseAdapter extends RecyclerView.Adapter {
    private static final String TAG = "FontChooseAdapter";
    /**
     * Row states are kept as the Integer tag of each row's progress view. Bind sets them and
     * handleDownloadClick switches on them, so every bind path must set a tag.
     */
    private int STATE_DOWNLOADABLE = 0;
    private int STATE_APPLYABLE = 1;
    private int STATE_APPLIED = 2;
    private int STATE_DOWNLOADING = 3;
    private FontChooseActivity activity;
    private List<FontItem> fonts;
    private final Bitmap defaultBitmap;
    private final RecyclerView recyclerView;
    /**
     * The callbacks post their view and item updates through this handler, so row views are only
     * touched on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context = BaseApplication.getAppContext();
    private final ReadConfig readConfig;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindFontViewHolder((FontViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createFontViewHolder(parent, viewType);
    }

    public FontChooseAdapter(FontChooseActivity activity, Bitmap defaultBitmap, RecyclerView recyclerView) {
        this.activity = activity;
        this.defaultBitmap = defaultBitmap;
        this.recyclerView = recyclerView;
        // One ReadConfig instance is read during bind and changed by applyFont, which then saves
        // it back through UserDataStore.
        readConfig = UserDataStore.getInstance().getReadConfig();
    }

    /**
     * Rebuilds the item list from scratch; a null or empty input leaves the list empty and skips
     * the save. It does not call notifyDataSetChanged, so the caller must refresh the list.
     */
    public void setFonts(List<LocalFont> fonts) {
        this.fonts = new ArrayList<>();
        if (fonts != null && !fonts.isEmpty()) {
            for (LocalFont font : fonts) {
                // A font without a stored path gets the default location: the app directory, then
                // the font directory, then the font name plus .ttf.
                if (TextUtils.isEmpty(font.sdPath)) {
                    // 默认放在字体目录下
                    font.sdPath = SdCardFileUtils.getAppDirPath(BaseApplication.getAppContext()) + File.separator + AppConstants.fontDir + File.separator + font.font + ".ttf";
                }
                FontItem item = new FontItem(font);
                File fontDownloaded = new File(item.sdPath);
                // An existing file counts as a partial or complete download. Its size becomes
                // downloadedLength, which later decides between download and apply and is passed
                // to the next download call.
                if (fontDownloaded.exists()) {
                    // 已下载过
                    item.downloadedLength = SdCardFileUtils.getFileSize(fontDownloaded);
                } else {
                    // 没下载过的字体sdPath不应该有
                    font.sdPath = "";
                }
                this.fonts.add(item);
            }
            // The LocalFont list is handed to the activity to save, with paths cleared for fonts
            // not on disk. Each FontItem keeps the path it copied when it was built.
            activity.saveFontList(fonts);
        }
    }

    public FontViewHolder createFontViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_font_choose, parent, false);
        FontViewHolder viewHolder = new FontViewHolder(view);
        return viewHolder;
    }

    public void bindFontViewHolder(final FontViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        final FontItem item = fonts.get(position);
        // The built-in default font has no file or image to load, so it uses the bitmap passed in.
        // It always shows as downloaded, either applied or ready to apply.
        if (item.id.equals(ReadConfig.DEFAULT_FONT_ID)) {
            holder.backgroundView.setImageBitmap(defaultBitmap);
            holder.nameView.setText(item.font);
            holder.progressView.setText(R.string.tv_progress_downloaded);// "已下载"
            if (readConfig.getFontID().equals(item.id)) {
                // 当前正在使用中
                holder.downloadCheckBox.setText(R.string.tv_applyed);
                holder.downloadCheckBox.setEnabled(false);
                holder.downloadCheckBox.setChecked(false);
                holder.progressView.setTag(STATE_APPLIED);
            } else {
                // 没在使用，可以去使用
                holder.downloadCheckBox.setText(R.string.tv_apply);
                holder.downloadCheckBox.setEnabled(true);
                holder.downloadCheckBox.setChecked(false);
                holder.progressView.setTag(STATE_APPLYABLE);
            }
        } else {
            // Other fonts load their preview image from item.img into the row through the shared
            // image loader.
            ImageRequest request = new ImageRequest.Builder().setSource(item.img).setTarget(holder.backgroundView).build();
            ImageLoader.getInstance().loadImage(context, request);

            holder.nameView.setText(item.font);
            // A font in use counts as applied before its byte count is checked.
            if (readConfig.getFontID().equals(item.id)) {
                // 当前正在使用中
                holder.progressView.setText(R.string.tv_progress_downloaded);// "已下载"
                holder.downloadCheckBox.setText(R.string.tv_applyed);
                holder.downloadCheckBox.setEnabled(false);
                holder.downloadCheckBox.setChecked(false);
                holder.progressView.setTag(STATE_APPLIED);
            } else if (item.downloadedLength < item.length) {
                // Sizes are shown in MiB, rounded up to two decimals: 1,000,000 bytes gives 95.37,
                // which rounds up to 96 and shows as 0.96M. With nothing downloaded only the total
                // is shown; otherwise the row shows downloaded/total.
                int total = (int) Math.ceil(item.length / 1024.0d / 1024.0d * 100);
                int downloaded = (int) Math.ceil(item.downloadedLength / 1024.0d / 1024.0d * 100);
                String txtNum = (item.downloadedLength == 0) ? (total / 100f + "M") : (downloaded / 100f + "M/" + total / 100f + "M");
                holder.progressView.setText(txtNum);
                holder.downloadCheckBox.setText(R.string.tv_download);// "下载"
                holder.downloadCheckBox.setEnabled(true);
                holder.downloadCheckBox.setChecked(false);
                holder.progressView.setTag(STATE_DOWNLOADABLE);
            } else {
                holder.progressView.setText(R.string.tv_progress_downloaded);// "已下载"
                holder.downloadCheckBox.setText(R.string.tv_apply);
                holder.downloadCheckBox.setEnabled(true);
                holder.downloadCheckBox.setChecked(false);
                holder.progressView.setTag(STATE_APPLYABLE);
            }
        }
        // Captured at bind time; the callbacks look up the row holding the item when they run.
        final int adapterPosition = holder.getAdapterPosition();
        holder.downloadCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleDownloadClick(holder, item, adapterPosition);
            }

        });
    }

    private void handleDownloadClick(final FontViewHolder holder, final FontItem item, final int position) {
        // Without a tag the click is ignored, and so is the pause loop below.
        Integer downloadState = (Integer) holder.progressView.getTag();
        if (downloadState != null) {
            if (downloadState == STATE_DOWNLOADABLE) {
                // The space check uses the full font length, not just the bytes still missing.
                if (!SdCardFileUtils.hasEnoughSpace(context, item.length)) {
                    ToastUtils.showToast(context, R.string.tip_has_no_enough_to_wirte);
                    return;
                }
                // 真正开始下载字体
                item.downloadCallback = createDownloadCallback(item, position);
                HttpExecutor.with(activity).download(item.url, item.downloadCallback, item.downloadedLength);
                // The row switches to the downloading state as soon as the request is issued, so a
                // second click on it pauses instead of starting again.
                holder.downloadCheckBox.setText(R.string.tv_downloading);
                holder.downloadCheckBox.setChecked(true);
                // 把状态设置为正在下载
                holder.progressView.setTag(STATE_DOWNLOADING);
            } else if (downloadState == STATE_APPLYABLE) {
                //应用此字体
                applyFont(item);
                notifyDataSetChanged();
            } else if (downloadState == STATE_DOWNLOADING) {
                // 暂停下载
                if (item.downloadCallback != null) {
                    // Pausing only sets a flag on the callback. The row goes back to downloadable,
                    // and a later click creates a new callback.
                    item.downloadCallback.setPaused(true);
                }
                holder.downloadCheckBox.setText(R.string.tv_download);
                holder.downloadCheckBox.setChecked(false);
                holder.progressView.setTag(STATE_DOWNLOADABLE);
            }
            // 如果当前item不是被点击的item，则点击pause掉
            for (FontItem f : this.fonts) {
                if (f != item && f.downloadCallback != null && !f.downloadCallback.isPaused()) {
                    f.downloadCallback.setPaused(true);
                }
            }
        }
    }

    // 应用此字体
    private void applyFont(FontItem item) {
        // "xxx下载成功"
        ToastUtils.showToast(context, context.getString(R.string.tip_download_succeed, item.font));
        // 记录当前正在使用的字体
        readConfig.setFontID(item.id);
        // The path comes from the item, so it must already point at the font file. For a fresh
        // download, onSuccessResponse sets it before this runs.
        readConfig.setFontPath(item.sdPath);
        // 保存到本地配置参数
        UserDataStore.getInstance().saveReadConfig(readConfig);
        // The broadcast carries only its action and no extras; the font id and path exist only in
        // the saved ReadConfig.
        activity.sendOrderedBroadcast(new Intent("ACTION_FONT_CHANGED"), null);
        // 检查所有字体文件是否存在
        verifyFontFiles();
    }

    // 检查所有字体文件是否存在
    public void verifyFontFiles() {
        // Lists the font directory once. If the directory is missing or unreadable, listFiles
        // returns null and no item is changed.
        File[] files = new File(SdCardFileUtils.getAppDirPath(BaseApplication.getAppContext()) + File.separator + AppConstants.fontDir).listFiles();
        if (files != null) {
            for (FontItem item : fonts) {
                boolean isExist = false;
                for (int i = 0; i < files.length; i++) {
                    // Files are matched by name only, the font name plus .ttf; their size and
                    // content are not checked here.
                    if (files[i].getName().equals(item.font + ".ttf")) {
                        // 存在
                        isExist = true;
                    }
                }
                // An item whose file is gone has its path cleared and downloadedLength set to
                // zero, so the next bind offers it for download again unless it is the applied
                // font.
                if (!isExist) {
                    // 字体文件没找到，清空路径和已下载长度
                    item.sdPath = "";
                    item.downloadedLength = 0;
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return fonts == null ? 0 : fonts.size();
    }

    // Returns the attached row currently showing this item, or null when it is not on screen.
    private FontViewHolder findRow(FontItem item) {
        // The item is found by indexOf in the current list. The RecyclerView returns the holder at
        // that adapter position only while it is laid out, so an item that is scrolled off or no
        // longer listed gives null and the caller skips its view updates.
        int index = fonts == null ? -1 : fonts.indexOf(item);
        if (index < 0) {
            return null;
        }
        RecyclerView.ViewHolder vh = recyclerView.findViewHolderForAdapterPosition(index);
        return vh instanceof FontViewHolder ? (FontViewHolder) vh : null;
    }

    /**
     * Builds the callback that writes the font into the font directory under its .ttf name,
     * expecting item.length bytes. Each method first checks that it is still
     * item.downloadCallback, so a callback replaced by a later download does nothing.
     */
    private FileBrokenCallback createDownloadCallback(final FontItem item, final int position) {
        final File dir = new File(SdCardFileUtils.getAppDirPath(BaseApplication.getAppContext()) + File.separator + AppConstants.fontDir);
        FileBrokenCallback callBack = new FileBrokenCallback(dir.getAbsolutePath(), item.font + ".ttf", item.length) {

            @Override
            public void onSuccessResponse(Object resultEntity) {
                if (this == item.downloadCallback) {
                    // The path and the saved font are recorded before the size and MD5 checks, and
                    // even while the activity is finishing.
                    item.sdPath = dir.getAbsolutePath() + File.separator + item.font + ".ttf";
                    activity.saveFont(item);
                    if (!activity.isFinishing()) {
                        final File file = (File) resultEntity;
                        // 显示下载成功tips
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The row is looked up by item, so it may be null when not on screen.
                                FontViewHolder row = findRow(item);
                                TextView txtProgress = row == null ? null : row.progressView;
                                CheckBox cbDownload = row == null ? null : row.downloadCheckBox;
                                if (cbDownload != null) {
                                    cbDownload.setChecked(false);
                                }
                                // The real file length decides the outcome. A file shorter than
                                // item.length means the transfer stopped early, and the row goes
                                // back to downloadable, showing what is on disk.
                                item.downloadedLength = file.length();
                                if (item.downloadedLength < item.length) {
                                    // 下载中断
                                    int total = (int) Math.ceil(item.length / 1024.0d / 1024.0d * 100);
                                    String txtNum = (item.downloadedLength == 0) ? (total / 100F + "M") : ((int) Math.ceil(item.downloadedLength / 1024.0d / 1024.0d * 100) / 100F + "M/" + total / 100F + "M");
                                    if (row != null) {
                                        txtProgress.setText(txtNum);
                                        cbDownload.setText(R.string.tv_download);// "下载"
                                        txtProgress.setTag(STATE_DOWNLOADABLE);
                                    }
                                    return;
                                }
                                // A full-length file must match the MD5 sent with the font. On a
                                // mismatch it goes through onFailedResponse, which deletes the
                                // file and resets the row.
                                String md5 = Md5Utils.fileMd5(file);
                                DebugLog.error(TAG, "font#" + item.font + "###计算出的md5： " + md5 + "  下发的MD5： " + item.md5);
                                if (!md5.equals(item.md5)) {
                                    // md5校验失败
                                    onFailedResponse(null);
                                    return;
                                }
                                // Only a complete file with a matching MD5 is applied
                                // automatically.
                                applyFont(item);
                                notifyDataSetChanged();
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailedResponse(@Nullable HttpBaseFailedResult failedResult) {
                if (this == item.downloadCallback) {
                    // 删除下载失败的文件
                    SdCardFileUtils.deleteSdFile(AppConstants.fontDir + File.separator + item.font + ".ttf");
                    // 显示下载失败tips
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!activity.isFinishing()) {
                                ToastUtils.showToast(activity, R.string.tip_download_failed);
                                // The row shows only the total size: 2,097,152 bytes gives 200,
                                // shown as 2.0M.
                                String txtNum = (int) Math.ceil(item.length / 1024.0d / 1024.0d * 100) / 100F + "M";
                                FontViewHolder row = findRow(item);
                                if (row != null) {
                                    TextView txtProgress = row.progressView;
                                    txtProgress.setText(txtNum);
                                    CheckBox cbDownload = row.downloadCheckBox;
                                    cbDownload.setChecked(false);
                                    cbDownload.setText(R.string.tv_download); //下载
                                    txtProgress.setTag(STATE_DOWNLOADABLE);
                                }
                                item.downloadedLength = 0;
                            }
                        }
                    });
                }
            }

            @Override
            public void onProgress(final long total, final long downloaded) {
                if (this == item.downloadCallback) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Progress uses the totals reported by the download, not item.length.
                            int totalLg = (int) Math.ceil(total / 1024.0d / 1024.0d * 100);
                            int downloadLg = (int) Math.ceil(downloaded / 1024.0d / 1024.0d * 100);
                            String txtNum = downloadLg / 100F + "M/" + totalLg / 100F + "M";
                            FontViewHolder row = findRow(item);
                            if (row != null) {
                                row.progressView.setText(txtNum);
                            }
                            // downloadedLength is updated on the main thread, so the next download
                            // call uses the last count posted here.
                            item.downloadedLength = downloaded;
                        }
                    });
                }
            }
        };
        return callBack;
    }

    /**
     * Adapter-side copy of a LocalFont, plus the bytes on disk and the callback of its latest
     * download. The constructor copies the fields into this object, so reassigning fields on the
     * LocalFont later does not reach it.
     */
    private static class FontItem extends LocalFont {
        long downloadedLength; //已下载的字节长度
        FileBrokenCallback downloadCallback; // 下载此字体所使用的回调

        FontItem(LocalFont font) {
            this.img = font.img;
            this.length = font.length;
            this.md5 = font.md5;
            this.url = font.url;
            this.font = font.font;
            this.sdPath = font.sdPath;
            this.id = font.id;
        }

        @Override
        public String toString() {
            return "AdapterFont{" +
                    "downedLength=" + downloadedLength +
                    ", mFileBrokenCallback=" + downloadCallback +
                    "} " + super.toString();
        }
    }

    /**
     * Holds the row's preview image, name, progress text, and the checkbox used as the download,
     * apply and pause button; the progress view's tag carries the row state.
     */
    static class FontViewHolder extends RecyclerView.ViewHolder {
        ImageView backgroundView;
        TextView nameView;
        TextView progressView;
        CheckBox downloadCheckBox;

        public FontViewHolder(View itemView) {
            super(itemView);
            backgroundView = (ImageView) itemView.findViewById(R.id.iv_fontbg);
            nameView = (TextView) itemView.findViewById(R.id.tv_fontname);
            progressView = (TextView) itemView.findViewById(R.id.tv_progress);
            downloadCheckBox = (CheckBox) itemView.findViewById(R.id.cb_download);
        }
    }
}
