/*
 * Keeps three page slots (current, previous and next), each pairing a page model with its rendered
 * bitmap, and frees them on request. setReader must run before createPageBitmap, which sizes each
 * bitmap to the reader's view. Each recycle method empties one slot, and clearCache empties all
 * three.
 */
package com.zaldeto.baselib.widget.readview.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.zaldeto.baselib.BaseApplication;
import com.zaldeto.baselib.widget.readview.paging.PageBuilder;
import com.zaldeto.baselib.widget.readview.model.ReadPage;
import com.zaldeto.baselib.widget.readview.page.PageLayoutState;

/**
 * 缓存当前页、上一页和下一页的页面及其位图
 */
public abstract class  AbstractPageBitmapHolder<
        Reader extends PageLayoutState,
        Page extends ReadPage,
        Computer extends  PageBuilder> implements BitmapPageCache<Reader ,Computer ,Page> {
    public Page currentPage;
    public Page prevPage;
    public Page nextPage;

    public Bitmap currentBitmap, prevBitmap, nextBitmap;

    /**
     * Read once, when the holder is constructed.
     */
    final Context context = BaseApplication.getContext();
    Reader reader;

    @Override
    public void setReader( @NonNull Reader reader){
        this.reader= reader;
    }

    void recycleCurrent(){
        // The bitmap is recycled only when the page is set, so a bitmap whose page is already null
        // stays allocated.
        if (null!=currentPage){
            currentPage = null;
            if (null != currentBitmap) {
                currentBitmap.recycle();
                currentBitmap = null;
            }
        }
    }

    void recyclePrev(){
        if (null!=prevPage){
            prevPage = null;
            if (null != prevBitmap) {
                prevBitmap.recycle();
                prevBitmap = null;
            }
        }
    }

    void recycleNext(){
        if (null!=nextPage){
            nextPage = null;
            if (null != nextBitmap) {
                nextBitmap.recycle();
                nextBitmap = null;
            }
        }
    }

    @Override
    public void clearCache(){
        recycleCurrent();
        recyclePrev();
        recycleNext();
    }

    Bitmap createPageBitmap() {
        // Tries ARGB_4444 first and falls back to RGB_565 only if that call returns null; a reader
        // must already be set or this throws.
        Bitmap b = Bitmap.createBitmap(reader.getViewWidth(), reader.getViewHeight(), Bitmap.Config.ARGB_4444);
        if (b == null) {
            b = Bitmap.createBitmap(reader.getViewWidth(), reader.getViewHeight(), Bitmap.Config.RGB_565);
        }
        return b;
    }



}
