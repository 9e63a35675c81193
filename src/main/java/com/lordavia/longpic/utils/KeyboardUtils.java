/*
 * Soft-keyboard helpers: a dp-to-pixel conversion, a keyboard height cached in a static field and
 * stored in default SharedPreferences under DEF_KEYBOARDHEIGHT, a full-screen flag check, and
 * calls that focus an EditText to show the keyboard or clear focus to hide it. The height getter
 * and setter share the cache, which defaults to 300dp.
 */
package com.lordavia.longpic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils{

	public static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncating rounds to nearest, e.g. 300dp at density 2.625 gives 787.5
		// + 0.5, returned as 788.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// 缓存的键盘高度
	private static int keyboardHeight = -1;

	public static int getKeyboardHeight(Context context){
		if(keyboardHeight < 0){
			keyboardHeight = KeyboardUtils.dpToPx(context, 300f);
		}
		int ret = 0;
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		ret = settings.getInt("DEF_KEYBOARDHEIGHT", 0);

		// A stored value of 0 or less means nothing was saved, so the cached value is used;
		// otherwise the stored value replaces the cache.
		if(ret <= 0 || keyboardHeight == ret){
			ret = keyboardHeight;
		}

		keyboardHeight = ret;
		return ret;
	}

	public static void saveKeyboardHeight(Context context, int keyheight){
		
		// Writes only when the value differs from the cache; commit() blocks until the preference
		// is written.
		if(keyboardHeight != keyheight){
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
			Editor editor = settings.edit();
			
			editor.putInt("DEF_KEYBOARDHEIGHT", keyheight);
			editor.commit();
			keyboardHeight = keyheight;
		}

	}
	
	public static boolean isFullScreen(Activity activity){
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	/**
	 * to show keyboard
	 * 
	 * @param et
	 */
	public static void showKeyboard(final EditText et) {
		if (et != null) {
			et.setFocusable(true);
			et.setFocusableInTouchMode(true);
			et.requestFocus();
			InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(et, 0);
		}
	}

	/**
	 * 隐藏键盘
	 * 
	 * @param context
	 */
	public static void hideKeyboard(Context context) {
		if(context == null || !(context instanceof Activity))		{
			return;
		}
		if( ((Activity)context).getCurrentFocus() != null)
		{
			try
			{
				View destView = ((Activity)context).getCurrentFocus();
				InputMethodManager inputManager = (InputMethodManager) destView.getContext().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				destView.clearFocus();
				inputManager.hideSoftInputFromWindow(destView.getWindowToken(), 0);
					
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 隐藏键盘
	 * 
	 * @param focusView
	 */
	public static void hideKeyboard(View focusView) {
		// A null window token means the view is not attached to a window, and
		// hideSoftInputFromWindow needs one.
		if (focusView != null && focusView.getWindowToken() != null) {
			InputMethodManager inputManager = (InputMethodManager) focusView.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}

}
