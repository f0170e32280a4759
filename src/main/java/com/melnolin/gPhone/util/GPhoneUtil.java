package com.melnolin.gPhone.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Helpers of the old screens: XML request parts, short notices, the loading dialog and the empty
 * list text.
 */
public class GPhoneUtil {
	private static final String TAG = GPhoneUtil.class.getSimpleName();

	/**
	 * One element of an SNS request body, "<tag>value</tag>"; a null value gives an empty
	 * element.
	 */
	public static String snsXmlAppend(String tag, String value) {
		return "<" + tag + ">" + (value == null ? "" : value) + "</" + tag + ">";
	}

	public static void addPinSuccessToast(Context context) {
		Toast.makeText(context, "已加入有樂釘", Toast.LENGTH_SHORT).show();
	}

	public static void deletePinSuccessToast(Context context) {
		Toast.makeText(context, "已從有樂釘移除", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows a loading dialog that the user cannot cancel, and returns it for dismissing.
	 */
	public static ProgressDialog showLoading(Context context) {
		ProgressDialog progress = new ProgressDialog(context);
		progress.setMessage("載入中...");
		progress.setIndeterminate(true);
		progress.setCancelable(false);
		progress.show();
		return progress;
	}

	public static void alert(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton("確定", null).show();
	}

	/**
	 * Tells the user that the action failed with this error.
	 */
	public static void setErrorMsg(Context context, Exception e) {
		Log.e(TAG, Log.StackTraceToString(e));
		alert(context, "發生錯誤：" + e.getMessage());
	}

	/**
	 * The centred grey text shown in place of an empty list.
	 */
	public static TextView getEmptyWording(Context context, String message) {
		TextView textView = new TextView(context);
		textView.setText(message);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Color.GRAY);
		return textView;
	}

	/**
	 * A new object of the class with its instance fields set, in the order they are declared, to
	 * the values.
	 */
	public static Object setReflectValues(String className, Object[] values)
			throws ClassNotFoundException, InstantiationException, IllegalAccessException {
		Object object = Class.forName(className).newInstance();
		int index = 0;
		for (Field field : object.getClass().getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) || index >= values.length) {
				continue;
			}
			field.setAccessible(true);
			field.set(object, values[index++]);
		}
		return object;
	}
}
