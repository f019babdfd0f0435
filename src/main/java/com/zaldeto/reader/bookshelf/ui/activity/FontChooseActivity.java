/*
 * Lists reading fonts in a two-column grid, with a built-in system-font entry always first. Fonts
 * stored through FontDAO are shown at once. The server font configuration is then requested, and
 * on success the server list is merged with stored entries by id, stale rows are deleted and the
 * list is re-read from storage. The system entry is identified by an empty id and uses a
 * background bitmap with two centred text lines, drawn before the adapter is built. onResume asks
 * the adapter to re-verify font files, and onDestroy closes the DAO and recycles both bitmaps.
 */
package com.zaldeto.reader.bookshelf.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zaldeto.baselib.utils.DeviceUtils4;
import com.zaldeto.baselib.utils.TextMeasure;
import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.widget.recyclerview.GridSpacingItemDecoration;
import com.zaldeto.reader.R;
import com.zaldeto.reader.bookshelf.adapter.FontChooseAdapter;
import com.zaldeto.reader.bookshelf.request.BookshelfApi;
import com.zaldeto.reader.bookshelf.dao.FontDAO;
import com.zaldeto.reader.bookshelf.chapter.item.LocalFont;
import com.zaldeto.reader.bookshelf.mapping.Font;
import com.zaldeto.reader.bookshelf.mapping.GetFontConfigResult;
import com.zaldeto.reader.common.base.BaseToolbarFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 字体选择
 */

public class FontChooseActivity extends BaseToolbarFragmentActivity {

    private FontDAO fontStore;
    private RecyclerView fontList;
    private FontChooseAdapter fontAdapter;
    private Bitmap systemFontBg;
    private Bitmap systemFontBgSource;


    public static void start(Context context) {
        Intent it = new Intent(context, FontChooseActivity.class);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The DAO is created before super.onCreate so it already exists during the base setup; the
        // font lists are only loaded afterwards.
        fontStore = new FontDAO(this);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.title_font_choose));
        loadFontConfig();
    }

    @Override
    public void initViews() {
        // Drawn first because the adapter constructor below receives the finished bitmap.
        drawSystemFontBackground();
        fontList = (RecyclerView) findViewById(R.id.rv_font);
        fontAdapter = new FontChooseAdapter(this, systemFontBg, fontList);
        fontList.setLayoutManager(new GridLayoutManager(this, 2));
        // The span of 2 matches the grid's two columns, with 10dp spacing between cells.
        fontList.addItemDecoration(new GridSpacingItemDecoration(2, DeviceUtils4.dipToPx(this, 10), true));
        fontList.setAdapter(fontAdapter);
    }

    @Override
    public void initData() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_font_choose;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Font files are checked again and the grid redrawn each time the screen returns to the
        // foreground.
        fontAdapter.verifyFontFiles();
        fontAdapter.notifyDataSetChanged();
    }

    public void loadFontConfig() {
        refreshFontList();//先显示本地的字体列表，再下载服务器的最新列表
        BookshelfApi.getFontConfig(new HttpResponseListener<GetFontConfigResult>(GetFontConfigResult.class, new HttpResponseListener.ResponseCallback() {

            @Override
            public void onSuccessResponse(Object responseObj) {
                onFontConfigLoaded((GetFontConfigResult) responseObj);
            }

            // Merges the server list with storage. For example, stored A (with sdPath p) and B,
            // with server A and C, becomes A keeping path p plus C, and B is deleted. An empty or
            // missing server list leaves storage untouched.
            public void onFontConfigLoaded(GetFontConfigResult result) {
                List<LocalFont> localFonts = fontStore.listFonts();
                if (localFonts == null) {
                    localFonts = new ArrayList<LocalFont>();
                }

                if (result != null && result.dataJson != null) {
                    List<Font> networkFonts = result.createFontList();
                    if (networkFonts != null && !networkFonts.isEmpty()) {
                        List<LocalFont> fontList = new ArrayList<LocalFont>();

                        for (Font font : networkFonts) {
                            LocalFont localFont = new LocalFont(font);
                            // Each matched stored entry is removed from localFonts, so afterwards
                            // it holds only fonts the server no longer lists, and those are
                            // deleted below.
                            for (int i = 0; i < localFonts.size(); i++) {
                                LocalFont localOldFont = localFonts.get(i);
                                if (localOldFont.id.equals(font.id)) {
                                    localFont.sdPath = localOldFont.sdPath;
                                    localFonts.remove(i);
                                    break;
                                }
                            }
                            fontList.add(localFont);
                        }

                        fontStore.deleteFonts(localFonts);
                        fontStore.insertFonts(fontList);
                        // Re-read so the adapter shows the rows as stored, rather than the merge
                        // objects.
                        localFonts = fontStore.listFonts();
                    }
                }
                // The system entry is inserted at index 0 on every refresh, so it always leads the
                // grid.
                localFonts.add(0, createSystemFontItem());
                fontAdapter.setFonts(localFonts);
                fontAdapter.notifyDataSetChanged();
            }

            // On failure the locally stored list shown by refreshFontList stays on screen.
            @Override
            public void onFailedResponse(HttpBaseFailedResult failedResult) {

            }
        }), this);
    }

    private void refreshFontList() {
        List<LocalFont> localFonts = fontStore.listFonts();
        if (localFonts == null) {
            localFonts = new ArrayList<LocalFont>();
        }
        localFonts.add(0, createSystemFontItem());
        fontAdapter.setFonts(localFonts);
        fontAdapter.notifyDataSetChanged();
    }

    @NonNull
    private LocalFont createSystemFontItem() {
        LocalFont systemFont = new LocalFont();
        systemFont.id = "";//系统字体的id，用于id判断为系统字体
        systemFont.font = getString(R.string.tv_systemfont);
        return systemFont;
    }

    private void drawSystemFontBackground() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setSubpixelText(true);
        paint.setFilterBitmap(true);
        paint.setTextSize(DeviceUtils4.dipToPx(this, 14));
        paint.setColor(ContextCompat.getColor(this, R.color.black_2B2B2B));
        systemFontBgSource = BitmapFactory.decodeResource(getResources(), R.drawable.bg_font_system);
        // If the ARGB_4444 allocation returns null, a second attempt uses RGB_565 at the same
        // size.
        systemFontBg = Bitmap.createBitmap(systemFontBgSource.getWidth(), systemFontBgSource.getHeight(), Bitmap.Config.ARGB_4444);
        if (systemFontBg == null) {
            systemFontBg = Bitmap.createBitmap(systemFontBgSource.getWidth(), systemFontBgSource.getHeight(), Bitmap.Config.RGB_565);
        }
        Canvas c = new Canvas(systemFontBg);
        c.drawBitmap(systemFontBgSource, new Matrix(), paint);

        final String info1 = getString(R.string.systemfont_bg_info1);
        final String info2 = getString(R.string.systemfont_bg_info2);
        final float width1 = TextMeasure.measureText(info1, paint);
        final float width2 = TextMeasure.measureText(info2, paint);
        final float fontSize = DeviceUtils4.dipToPx(this, 21);
        // The two lines sit around the vertical middle, offset by the 21dp spacing value. For
        // example, with a height of 200 and fontSize 63, y1 = 100 - 63 + h and y2 = 100 + h, where
        // h is the measured font height. Each line is centred horizontally by (bitmap width - text
        // width) / 2.
        final float y1 = systemFontBg.getHeight() / 2 - fontSize + TextMeasure.measureFontHeight((int) fontSize, paint);
        final float y2 = systemFontBg.getHeight() / 2 + TextMeasure.measureFontHeight((int) fontSize, paint);
        c.drawText(info1, (systemFontBg.getWidth() - width1) / 2, y1, paint);
        c.drawText(info2, (systemFontBg.getWidth() - width2) / 2, y2, paint);
    }

    public void saveFont(LocalFont font) {
        // Persists one font entry's current fields through the DAO; saveFontList below does the
        // same for a whole list.
        fontStore.updateFont(font);
    }

    public void saveFontList(List<LocalFont> localFonts) {
        fontStore.updateFonts(localFonts);
    }

    @Override
    protected void onDestroy() {
        // Errors from close are swallowed so bitmap recycling and super.onDestroy still run.
        try {
            fontStore.close();
        } catch (Exception e) {
        }
        // Both the decoded source and the drawn copy are recycled, each only if present and not
        // already recycled.
        if (systemFontBgSource != null && !systemFontBgSource.isRecycled()) {
            systemFontBgSource.recycle();
        }
        if (systemFontBg != null && !systemFontBg.isRecycled()) {
            systemFontBg.recycle();
        }
        super.onDestroy();
    }
}
