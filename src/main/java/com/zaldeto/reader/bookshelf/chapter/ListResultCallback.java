/*
 * Callback that receives two string ID lists on success, or an error code, message and list.
 */
package com.zaldeto.reader.bookshelf.chapter;

import java.util.List;

public interface ListResultCallback {
	void onSuccess(List<String> errorChapterIds, List<String> errorBookIds);
	void onError(int errorCode, String error, List<String> errorBooks);
}
