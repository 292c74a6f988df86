/*
 * Reads the connected device's model string through DeviceModelHelper, logging it at error level
 * on every read, and answers one yes/no question per known model. Each check calls getDeviceModel
 * again and compares the model exactly, so a null model makes every check false.
 */
package com.alvalin.wechatpay.phoneside.helper;

import android.content.Context;

import com.tencent.tws.devicemanager.devicemodel.DeviceModelHelper;

import qrom.component.log.QRomLog;

public class DeviceModelChecker {

	public static String getDeviceModel(Context context) {
		String modelInfo = DeviceModelHelper.getInstance().getDeviceModel(context);
		QRomLog.e("DmDeviceHelper", "DmDeviceHelper##########getCurDeviceModel###########: " + modelInfo);
		return modelInfo;
	}

	public static boolean isBohaiDevice(Context context) {
		return "PACEBOHAI".equals(getDeviceModel(context));
		
	}
	
	public static boolean isLanjingDevice(Context context) {
		return "PACELANJING".equals(getDeviceModel(context));
	}
	
	public static boolean isHype1Device(Context context) {
		return "ALVALIN_HYPE_1".equals(getDeviceModel(context));

	}
	public static boolean isHengshanDevice(Context context) {
		return "PACE_HENGSHAN".equals(getDeviceModel(context));

	}
}
