/*
 * Static helpers for the app's image files: they find or create the LongPic and cover folders on
 * external storage, build timestamped names, work out bounded sizes from raw sizes, file headers
 * or resources, write PNGs, add or remove MediaStore entries and crop bitmaps to squares. The
 * folder helpers return null when storage is not mounted or a folder cannot be made, so callers
 * must check before writing.
 */
package com.lordavia.longpic.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageUtils {
	/**
	 * check whether a file exist
	 * 
	 * @param filePath
	 * @return
	 */
	public static boolean fileExists(String filePath) {
		// Null, empty or whitespace-only paths return false without touching the file system, and
		// any exception from File also returns false.
		if (filePath == null || filePath.trim().length() <= 0)
			return false;
		else
			try {
				File file = new File(filePath);
				if (!file.exists())
					return false;

				Log.e("TMG", filePath + "file not exists");
				return true;
			} catch (Exception e) {
				return false;
			}
	}

	/**
	 * get App file storage dir
	 * 
	 * @return
	 */
	public static File getLongPicDir() {
		if (!isExternalStorageMounted()) {
			return null;
		}
		// This folder sits at the external storage root, while getCoverDir uses the app's own
		// external files area.
		File dir = new File(Environment.getExternalStorageDirectory(), "LongPic");
		if (!dir.exists()) { // 如果文件目录不存在，则创建
			if (!dir.mkdirs())
				return null;
		}
		return dir;
	}

	/**
	 * get App cover file storage dir
	 * 
	 * @param context
	 * @return
	 */
	public static File getCoverDir(Context context) {
		if (!isExternalStorageMounted()) {
			return null;
		}
		File dir = new File(context.getExternalFilesDir(null), "/cover");
		if (!dir.exists()) { // 如果文件目录不存在，则创建
			if (!dir.mkdirs())
				return null;
		}
		return dir;
	}

	/**
	 * 产生Cover文件名
	 * 
	 * @return
	 */
	public static String generateCoverFileName() {
		StringBuilder builder = new StringBuilder();
		builder.append("cover_");
		// The stamp has one-second resolution, so two calls within the same second return the same
		// name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		builder.append(dateFormat.format(new Date()));
		builder.append(".jpg");
		return builder.toString();
	}

	/**
	 * 产生待合成的长图文件名
	 * 
	 * @return
	 */
	public static String generatePicFileName(String extension) {
		StringBuilder builder = new StringBuilder();
		builder.append("LongPic_");
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
		builder.append(dateFormat.format(new Date()));
		// The extension is appended after a dot as given, so pass it without one, e.g. png gives
		// LongPic_<timestamp>.png.
		builder.append("." + extension);
		return builder.toString();
	}

	public static void deleteImageFromMediaStore(Context context, String path) {
		if (!TextUtils.isEmpty(path)) {
			Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			// Only MediaStore rows whose _data column equals the exact path match; a null or empty
			// path does nothing.
			context.getContentResolver().delete(uri, "_data=?", new String[] { path });
		}
	}

	/**
	 * 计算缩放比例
	 * 
	 * return new int[]{w,h}
	 */
	public static int[] computeScaledSize(int oW, int oH, int maxW, int maxH) {
		int[] rs = new int[2];
		int w = oW;
		int h = oH;
		float ratio = oW * 1.0f / oH;
		// Landscape sizes are capped by maxW and portrait by maxH, keeping the aspect ratio;
		// square sizes are checked against maxW only, and sizes already within bounds are
		// unchanged. E.g. 4000x3000 with maxW 1000 gives 1000x750, and 1000x2000 with maxH 800
		// gives 400x800.
		if (ratio > 1) {
			if (oW > maxW) {
				w = maxW;
				// The other side scales by the same factor and is truncated, not rounded.
				h = (int) (w * 1.0f / oW * oH);
			}
		} else if (ratio < 1) {
			if (oH > maxH) {
				h = maxH;
				w = (int) (h * 1.0f / oH * oW);
			}
		} else {
			if (oW > maxW) {
				w = maxW;
				h = w;
			}
		}
		rs[0] = w;
		rs[1] = h;
		return rs;
	}

	/**
	 * 计算缩放比例
	 * 
	 * return new int[]{w,h}
	 */
	public static int[] computeScaledSizeFromFile(Context context, String path, int maxW, int maxH) {
		int[] rs = new int[2];
		BitmapFactory.Options bfo = new BitmapFactory.Options();
		// inJustDecodeBounds makes decodeFile fill only outWidth and outHeight from the header
		// without allocating pixels; the same capping as computeScaledSize follows.
		bfo.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bfo);
		int oW = bfo.outWidth;
		int oH = bfo.outHeight;
		int w = oW;
		int h = oH;
		float ratio = oW * 1.0f / oH;
		if (ratio > 1) {
			if (oW > maxW) {
				w = maxW;
				h = (int) (w * 1.0f / oW * oH);
			}
		} else if (ratio < 1) {
			if (oH > maxH) {
				h = maxH;
				w = (int) (h * 1.0f / oH * oW);
			}
		} else {
			if (oW > maxW) {
				w = maxW;
				h = w;
			}
		}
		rs[0] = w;
		rs[1] = h;
		return rs;
	}

	/**
	 * 计算缩放比例
	 * 
	 * return new int[]{w,h}
	 */
	public static int[] computeScaledSizeFromResource(Context context, int resourceId, int maxW, int maxH) {
		int[] rs = new int[2];
		BitmapFactory.Options bfo = new BitmapFactory.Options();
		bfo.inJustDecodeBounds = true;
		// Same bounds-only decode as computeScaledSizeFromFile, read from a resource instead of a
		// path.
		BitmapFactory.decodeResource(context.getResources(), resourceId, bfo);
		int oW = bfo.outWidth;
		int oH = bfo.outHeight;
		int w = oW;
		int h = oH;
		float ratio = oW * 1.0f / oH;
		if (ratio > 1) {
			if (oW > maxW) {
				w = maxW;
				h = (int) (w * 1.0f / oW * oH);
			}
		} else if (ratio < 1) {
			if (oH > maxH) {
				h = maxH;
				w = (int) (h * 1.0f / oH * oW);
			}
		} else {
			if (oW > maxW) {
				w = maxW;
				h = w;
			}
		}
		rs[0] = w;
		rs[1] = h;
		return rs;
	}

	/**
	 * 判断外部存储是否可用
	 * 
	 * @return
	 */
	public static boolean isExternalStorageMounted() {
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return true;
		else
			return false;
	}

	/**
	 * Save bitmap to file.
	 * 
	 * @param bitmap
	 * @param path
	 * @param quality
	 */
	public static void saveBitmapAsPng(Bitmap bitmap, String path, int quality) {
		File file = new File(path);

		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			// PNG is lossless, so Android ignores quality here.
			bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			// Write errors are only printed; the caller gets no signal of failure.
			e.printStackTrace();
		}

	}

	public static void insertImageAndScan(Context context, String path) {

		File file = new File(path);

		Uri uri = Uri.fromFile(file);

		// 首先保存图片
		try {
			// insertImage adds a new MediaStore entry named after the file; if the file is
			// missing, this is logged and the scan broadcast below is still sent.
			MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), file.getName(),
					null);
		} catch (FileNotFoundException e) {
			Log.e(" ===", "========FileNotFoundException");
			e.printStackTrace();
		}

		// 最后通知图库更新
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

	}

	/**
	 * center crop image to square
	 * 
	 * @param bitmap
	 * @return
	 */
	public static Bitmap cropToSquare(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (width < height) {
			// A tall image keeps its full width and loses equal bands from top and bottom, e.g.
			// 600x800 starts at y=100 and yields 600x600.
			return Bitmap.createBitmap(bitmap, 0, (height - width) / 2, bitmap.getWidth(), bitmap.getWidth());
		} else if (width > height) {
			return Bitmap.createBitmap(bitmap, (width - height) / 2, 0, bitmap.getHeight(), bitmap.getHeight());
		} else {
			// An already-square input comes back as the same bitmap object, not a copy.
			return bitmap;
		}
	}

}
