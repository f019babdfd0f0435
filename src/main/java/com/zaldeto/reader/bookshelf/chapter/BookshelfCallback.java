package com.zaldeto.reader.bookshelf.chapter;

import com.zaldeto.reader.bookshelf.chapter.item.ChapterCatalog;

import java.util.List;

/**
 *设置目录的回调接口
 */
public interface BookshelfCallback {
	
	/**
	 * 加载书架成功
	 */
	void onLoaded(List<ChapterCatalog> shelf);
	
	/**
	 * 书架更新
	 */
	void onUpdated(List<ChapterCatalog> shelf);
	
	/**
	 * 同步出错的情况
	 * @param errorCode
	 * @param error
	 */
	void onError(int errorCode, String error);
}
