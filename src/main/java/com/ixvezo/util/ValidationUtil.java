package com.ixvezo.util;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ValidationUtil {

	public static void hideSoftKeyboard(Activity activity, InputMethodManager inputMethodManager) {
		View focusedView = activity.getCurrentFocus();
		if (focusedView != null) {
			inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
	}
}
