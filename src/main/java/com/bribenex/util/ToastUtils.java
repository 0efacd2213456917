package com.bribenex.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	/**
	 * Holds the one toast on screen, so each new call replaces it rather than queueing behind it.
	 */
	private static Toast toast;
	/**
	 * @param context
	 * @param resId
	 * void
	 * @Description 根据资源文件的id来显示弹框
	 */
	public static void showShort(Context context, int resId) {
		// Cancel the previous toast first so rapid calls show only the latest message, not a
		// backlog.
		if (toast!=null) {
			toast.cancel();
			toast=null;
		}
		toast=Toast.makeText(context, resId, Toast.LENGTH_SHORT);
		toast.show();
	}


	/**
	 * @param context
	 * @param text
	 * void
	 * @Description 根据传过来的字符串来显示短时间的吐司
	 */
	public static void showShort(Context context, String text) {
		if (toast!=null) {
			toast.cancel();
			toast=null;
		}
		toast=Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * @param context
	 * @param resId
	 * void
	 * @Description 根据资源文件的id来显示弹框
	 */
	public static void showLong(Context context, int resId) {
		if (toast!=null) {
			toast.cancel();
			toast=null;
		}
		toast=Toast.makeText(context, resId, Toast.LENGTH_LONG);
		toast.show();
	}


	/**
	 * @param context
	 * @param text
	 * void
	 * @Description 根据传过来的字符串来显示长时间的吐司
	 */
	public static void showLong(Context context, String text) {
		if (toast!=null) {
			toast.cancel();
			toast=null;
		}
		toast=Toast.makeText(context, text, Toast.LENGTH_LONG);
		toast.show();
	}
}
