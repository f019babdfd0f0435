/*
 * Shows a single local book through a LocalDrawHelper, adding page jumps and raw text reads over
 * the helper's byte buffer.
 */
package com.zaldeto.baselib.widget.bookreadview;

import android.content.Context;
import android.util.AttributeSet;

import com.zaldeto.baselib.widget.bookreadview.drawhelper.DrawHelper;
import com.zaldeto.baselib.widget.bookreadview.drawhelper.JumpableDrawHelper;
import com.zaldeto.baselib.widget.bookreadview.drawhelper.LocalDrawHelper;
import com.zaldeto.baselib.widget.bookreadview.drawhelper.TextDecoder;
import com.zaldeto.baselib.widget.bookreadview.pagedrawer.PageDrawer;

/**
 * 本地用的
 * 
 */
public class LocalBookReadView extends BaseBookReadView {
	/**
	 * Set inside createDrawHelper during base construction; with no initializer here, the value
	 * survives.
	 */
	private LocalDrawHelper localDrawHelper;// 绘制帮助类

	@Override
	DrawHelper createDrawHelper() {
		return createLocalDrawHelper();
	}

	public LocalBookReadView(Context context) {
		super(context);
	}

	public LocalBookReadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LocalBookReadView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	LocalDrawHelper createLocalDrawHelper() {
		localDrawHelper = (LocalDrawHelper) new DrawHelperFactory(getContext()).create(
				0);
		return localDrawHelper;
	}

	/**
	 * 本地的时候触发的
	 * @param pageno
	 * @param isOneChapter
	 */
	@Override
	public void jumpToPage(final int pageno, boolean isOneChapter) {
		// The layout is cleared before jumping, then the drawer refreshes and the listener is
		// told. The cast requires LocalDrawHelper to be a JumpableDrawHelper.
		localDrawHelper.clearLayout();
		((JumpableDrawHelper)localDrawHelper).jumpToPage(pageno, isOneChapter);
		pageDrawer.refresh();
		if(turnPageListener != null){
			turnPageListener.onPageUpdated();
		}
	}

	//获取内部数据
	public PageDrawer.CurrentInfo getCurrentInfo(){
		return pageDrawer.getCurrentInfo();
	}

	/** 给外部使用 */
	public String readText(int offset,int length, boolean isUnicode) {
		byte[] contentBytes = new byte[length];
		// Absolute reads starting at offset, e.g. offset 10 and length 4 read bytes 10 to 13;
		// reading past the buffer's limit throws IndexOutOfBoundsException.
		for (int index = offset; index < contentBytes.length + offset; index++) {
			contentBytes[index - offset] = localDrawHelper.getBuffer().get(index);
		}

		TextDecoder
		contentWrapper = new TextDecoder(contentBytes,
				localDrawHelper.getEncoding(), isUnicode);
		return  contentWrapper.decode().getText();
	}

	/** 给外部使用 获取总长度*/
	public long getTotalLength(){
		return localDrawHelper.getLength();
	}

	/** 所有内容*/
	public void setBookText(String bookName) {
		localDrawHelper.setBookText(bookName);
	}
}
