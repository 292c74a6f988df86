/*
 * Shows short toasts through one shared Toast, replacing its text on later calls so each message
 * takes the place of the previous one instead of queuing.
 */
package com.alvalin.wechatpay.phoneside.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	private static boolean enabled = false;
	private static Toast toast;

	public static void show(Context context, String text) {
		// show does nothing unless this flag is true.
		if (enabled) {
			if (toast == null) {
				toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
			} else {
				toast.setText(text);
			}
			toast.show();
		}
	}
}
