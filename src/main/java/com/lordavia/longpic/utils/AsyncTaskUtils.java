package com.lordavia.longpic.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

public class AsyncTaskUtils {

	public static <P, T extends AsyncTask<P, ?, ?>> void executeTask(T task) {
		// Cast is needed so null is passed as the varargs array itself, not as a single null
		// element.
		executeTask(task, (P[]) null);
	}

	@SuppressLint("NewApi")
	public static <P, T extends AsyncTask<P, ?, ?>> void executeTask(T task, P... params) {
		// API 11 起可使用线程池并行执行
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Before API 11 execute() already ran tasks in parallel; later versions serialise it,
			// so the pool executor is chosen explicitly.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			task.execute(params);
		}
	}
}
