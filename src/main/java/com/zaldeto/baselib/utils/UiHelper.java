/*
 * UI and app-info helpers: version name and code from the package manager, showing the keyboard
 * for a focused view, closing a dialog, matching phone numbers and email addresses, and moving an
 * EditText caret to the end.
 */
package com.zaldeto.baselib.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UiHelper {
	/**
	 * 获取当前版本名称
	 * 
	 * @return String
	 */
	public static String getVersionName(Context context) {
		String version = "1.0";
		try {
			// A null context and a failed lookup both keep the default 1.0.
			if (context == null) {
				return "1.0";
			}
			PackageInfo pManager = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pManager.versionName;
		} catch (Exception e) {
			DebugLog.info("msg", e.getMessage());
		}
		return version;
	}

	/**
	 * 获取版本号
	 * 
	 * @return
	 */
	public static int getVersionCode(Context context) {
		int version = 1;
		try {
			// Follows the same pattern as getVersionName, with 1 as the default.
			if (context == null) {
				return version;
			}
			PackageInfo pManager = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = pManager.versionCode;
		} catch (Exception e) {
			DebugLog.info("msg", e.getMessage());
		}
		return version;
	}

	/**
	 * 让系统打开输入法，前提是某个视图获得焦点，view 输入法所依附的视图
	 * 
	 * @param view
	 */
	public static void showKeyboardOnFocus(final View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		// new Handler() binds to the calling thread's looper, so this must run on a looper thread,
		// normally the UI thread; the keyboard request comes 10 ms after the focus request.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) view.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, 0);
			}
		}, 10);
	}

	/**
	 * 对话框关闭
	 * 
	 * @param dialog
	 */
	public static void dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	/**
	 * 手机号验证
	 * 
	 * @param str
	 * @return 验证通过返回true
	 */
	public static boolean isPhoneNumber(String str) {
		if (TextUtils.isEmpty(str))
			return false;
		// matches() needs the whole string to fit: a 1 followed by exactly ten more digits, so
		// 13800000000 passes and a 10- or 12-digit string fails.
		Pattern p = Pattern.compile("^[1][\\d]{10}");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * 邮箱验证
	 * 
	 * @param str
	 * @return 验证通过返回true
	 */
	public static boolean isEmail(String str) {
		if (str == null || "".equals(str))
			return false;

		Pattern p = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"); // 复杂匹配

		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * 手机端光标移至文本末尾
	 *
	 * @param et_text		输入框
	 */
	public static void moveCursorToEnd(EditText et_text){
		et_text.setSelection(et_text.getText().toString().length());
	}
}
