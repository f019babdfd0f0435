/*
 * Gathers shared string and int constants: relative directory names, a log file name, values used
 * elsewhere, and action and dialog key strings. Each directory name ends with the platform
 * separator, so a file name can be appended directly; bookCacheDir + "a.txt" gives
 * "bookcache_v102/a.txt" on Android. All fields are compile-time constants, so Java inlines their
 * values into every class that reads them, and changing a value needs those classes recompiled.
 */
package com.zaldeto.reader.common.config;

import java.io.File;

public class AppConstants {
	public final static String bookCacheDir = "bookcache_v102" + File.separator;
	public final static String updateDir = "update" + File.separator;
	public final static String configDir = "config" + File.separator;
	public final static String dynamicRecordDir = "dynamic_record" + File.separator;
	public final static String userSpaceMoodDir = "user_space_mood" + File.separator;
	public final static String userSpaceAlbumDir = "user_space_album" + File.separator;
	public final static String userSpaceVoiceDir = "user_space_voice" + File.separator;
	public final static String concernUserDir = "concern_user" + File.separator;
	public final static String concernUserDynamicDir = "concern_user_dynamic" + File.separator;
	/**
	 * Unlike the directory names, this is a bare file name with no trailing separator.
	 */
	public final static String readerLogFile = "reader.log";
	
	public final static String fontDir = "font" + File.separator;
	/**
	 * constantOne is the string "1" while typeOne is the int 1, so the first must be compared with
	 * equals and the second with ==.
	 */
	public final static String constantOne = "1";
	public final static String constant294 = "294";
	public final static String constant295 = "295";
	public final static int typeOne = 1;
	public final static int typeFour = 4;
	
	/**
	 * Each action value is its field name in upper-case with underscores, and code that sends or
	 * matches an action must use the identical string.
	 */
	public final static String actionUserInfo = "ACTION_USER_INFO";
	public final static String actionMainActivityCircle = "ACTION_MAIN_ACTIVITY_CIRCLE";
	public final static String actionMainActivityImprovedInfo = "ACTION_MAIN_ACTIVITY_IMPROVED_INFO";
	public final static String actionSearchActivityCircle = "ACTION_SEARCH_ACTIVITY_CIRCLE";
	public final static String actionSearchImprovedInfo = "ACTION_SEARCH_IMPROVED_INFO";
	public final static String actionReaderLogin = "ACTION_READER_LOGIN";
	public final static String actionEndpageLogin = "ACTION_ENDPAGE_LOGIN";
	public final static String actionChangeHeader = "ACTION_CHANGE_HEADER";
	public final static String actionDeleteDynamic = "ACTION_DELETE_DYNAMIC";
	public final static String actionDeletePost = "ACTION_DELETE_POST";
	public final static String actionWeixinPay = "ACTION_WEIXIN_PAY";
	public final static String submitCommentDialog = "SUBMIT_COMMENT_DIALOG";
	public final static String submitBookScoreDialog = "SUBMIT_BOOK_SCORE_DIALOG";
	
	public final static String actionH5Login = "ACTION_H5_LOGIN";
}
