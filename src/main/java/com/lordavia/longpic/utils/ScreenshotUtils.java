package com.lordavia.longpic.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.ScrollView;

public class ScreenshotUtils {

	/**
	 * capture a view as a bitmap, its height capped at width / 0.6
	 * 
	 * @param v
	 * @param factor
	 * @return
	 */
	public static Bitmap captureView(View v, int factor) {
		if (v == null)
			return null;

		// Height is capped at width / 0.6, e.g. width 600 allows at most 1000 px.
		int h = (int) (v.getMeasuredWidth() / 0.6);
		h = v.getMeasuredHeight() <= h ? v.getMeasuredHeight() : h;

		// create drawing cache
		Bitmap bm = Bitmap.createBitmap(v.getMeasuredWidth(), h, Config.RGB_565);

		Canvas c = new Canvas(bm);
		// fillup with canvas bg color
		c.drawColor(Color.WHITE);
		v.draw(c);

		return bm;
	}

	/**
	 * capture a scroll view's content to a bitmap.
	 * 
	 * @param scrollView
	 * @return
	 */
	public static Bitmap captureScrollView(ScrollView scrollView) {
		int h = 0;
		Bitmap bitmap = null;
		// 获取scrollview实际高度
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			// Sums child heights to get the full scrolled content height rather than the visible
			// height.
			h += scrollView.getChildAt(i).getHeight();
			// A white background is set on each child because RGB_565 cannot hold transparency.
			scrollView.getChildAt(i).setBackgroundColor(Color.WHITE);
		}

		try {
			// 创建对应大小的bitmap
			bitmap = Bitmap.createBitmap(scrollView.getWidth(), h, Config.RGB_565);
			final Canvas canvas = new Canvas(bitmap);
			scrollView.draw(canvas);
		} catch (OutOfMemoryError e) {
			Log.e("shotScrollView", e.getMessage());
			return null;
		}

		return bitmap;
	}

}
