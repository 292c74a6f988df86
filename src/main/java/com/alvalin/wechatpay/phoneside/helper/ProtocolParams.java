/*
 * Builds the PhoneSideMessage for each phone-side WeChat Pay request, where an integer methodId
 * picks the operation and reqStr holds either a fixed string or a Gson-serialized request object.
 * The auth, query, pull-codes and de-auth builders share one identity block: Bluetooth address,
 * brand, machine type, serial and WeChat openid. That block is gathered at build time from the
 * stored BLE device, the device model check, the RTOS device and the account manager. No state is
 * kept between calls, so each build reads these sources again and queries the device model three
 * times.
 */
package com.alvalin.wechatpay.phoneside.helper;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.alvalin.blecore.model.BluetoothLeDevice;
import com.alvalin.blecore.model.BluetoothLeDeviceStorage;
import com.alvalin.wechatpay.phoneside.auth.WeChatPayRtosDevice;
import com.alvalin.wechatpay.phoneside.message.PhoneSideMessage;
import com.alvalin.wechatpay.phoneside.util.RsaCipher;
import com.tencent.tws.framework.global.GlobalObj;
import com.tencent.tws.phoneside.account.AccountManager;

import qrom.component.log.QRomLog;

import wechatpay.AuthConfirmReq;
import wechatpay.AuthReq;
import wechatpay.DeAuthReq;
import wechatpay.PullCodesReq;
import wechatpay.QueryAuthReq;

public class ProtocolParams {

	/**
	 * Uses the stored BLE device's address, and falls back to a fixed address string when no
	 * device is saved or its address is empty.
	 */
	private static String getBluetoothMac() {
		BluetoothLeDevice bluetoothLeDevice = BluetoothLeDeviceStorage.loadDevice(GlobalObj.g_appContext);
		String btMac = "00:00:00:00:00:00";
		if (bluetoothLeDevice != null && !TextUtils.isEmpty(bluetoothLeDevice.getAddress())) {
			btMac = bluetoothLeDevice.getAddress();
		}
		return btMac;
	}

	/**
	 * Only the Bohai model counts as a watch; every other model, Lanjing, Hype 1 and Hengshan
	 * included, is sent as a band, and getMachineType below reports it as lanjing.
	 */
	private static String getBrandName() {
		return DeviceModelChecker.isBohaiDevice(GlobalObj.g_appContext) ? "watch" : "band";
	}

	private static String getMachineType() {
		return DeviceModelChecker.isBohaiDevice(GlobalObj.g_appContext) ? "bohai" : "lanjing";
	}

	/**
	 * Bohai always gets a fixed serial. Other models use the RTOS device's serial, or a second
	 * fixed serial if that is null or empty, so the result is never null or empty.
	 */
	private static String getSn() {
		String sn = DeviceModelChecker.isBohaiDevice(GlobalObj.g_appContext) ? "PW10747P4D79A9394" : null;
		if (sn == null) {
			sn = WeChatPayRtosDevice.getInstance().getDeviceSn();
			if (TextUtils.isEmpty(sn)) {
				sn = "PB10747P4D79A9394";
			}
		}
		return sn;
	}

	private static String getSessionIdKey() {
		return "sessionid";
	}

	/**
	 * Returns null when the WeChat refresh token has expired; Gson leaves null fields out by
	 * default, so the JSON requests then carry no openid field.
	 */
	public static String getOpenId() {
		String openId = null;
		if (AccountManager.getInstance().isWXMsgRTokenExpire()) {
			QRomLog.w("ProtocolParamHelper",
					"===========checkBeforeOpenWechatSettingDetailUi wechat RToken expired==========");
		} else {
			openId = AccountManager.getInstance().getWechatOpenId();
			QRomLog.d("ProtocolParamHelper", "===========get openid==========: " + openId);
		}

		return openId;
	}

   
	/**
	 * Method ids set by these builders: 1 associate, 2 query auth, 3 auth, 4 auth confirm, 5 pull
	 * codes, 6 de-auth, 7 get openid.
	 */
	public static PhoneSideMessage buildGetOpenIdMessage() {
        PhoneSideMessage phoneSideMessage = new PhoneSideMessage();
        phoneSideMessage.methodId = 7;
        phoneSideMessage.reqStr = "";
        return phoneSideMessage;
    }
	public static PhoneSideMessage buildAssociateWeChatMessage() {
        PhoneSideMessage phoneSideMessage = new PhoneSideMessage();
        phoneSideMessage.methodId = 1;
        phoneSideMessage.reqStr = "AssociateWeChat";
        return phoneSideMessage;
    }

	public static PhoneSideMessage buildQueryAuthMessage() {
		QueryAuthReq queryAuthReq = new QueryAuthReq();
		queryAuthReq.sBluetoothMAC = getBluetoothMac();
		queryAuthReq.sBrandName = getBrandName();
		queryAuthReq.sMachineType = getMachineType();
		queryAuthReq.sSN = getSn();
		queryAuthReq.sWeChatOpenID = getOpenId();

		PhoneSideMessage phoneSideMessage = new PhoneSideMessage();
		phoneSideMessage.methodId = 2;
		phoneSideMessage.reqStr = new Gson().toJson(queryAuthReq);

		return  phoneSideMessage;
	}

	public static PhoneSideMessage buildAuthMessage() {
		AuthReq authReq = new AuthReq();
		authReq.sBluetoothMAC = getBluetoothMac();
		authReq.sBrandName = getBrandName();
		authReq.sMachineType = getMachineType();
		authReq.sSN = getSn();
		authReq.sWeChatOpenID = getOpenId();

		PhoneSideMessage phoneSideMessage = new PhoneSideMessage();
		phoneSideMessage.methodId = 3;
		phoneSideMessage.reqStr = new Gson().toJson(authReq);
		return phoneSideMessage;
	}

	public static PhoneSideMessage buildAuthConfirmMessage() {
		AuthConfirmReq authConfirmReq = new AuthConfirmReq();
		// The session id is the literal string from getSessionIdKey, not a value taken from an
		// earlier response.
		authConfirmReq.sessionid = getSessionIdKey();

		PhoneSideMessage phoneSideMessage = new PhoneSideMessage();
		phoneSideMessage.methodId = 4;
		phoneSideMessage.reqStr = new Gson().toJson(authConfirmReq);
		return phoneSideMessage;
	}

	public static PhoneSideMessage buildPullCodesMessageDefault(@NonNull RsaCipher rsaCipher) {
		return buildPullCodesMessage(rsaCipher, 0);
	}

	/**
	 * rsaCipher is read at once for its public key, so it must be non-null. nPullType goes only
	 * into extra, not into the JSON, and the same cipher whose public key was sent travels with
	 * the message.
	 */
	public static PhoneSideMessage buildPullCodesMessage(@NonNull RsaCipher rsaCipher, int nPullType) {
		PullCodesReq pullCodesReq = new PullCodesReq();
		pullCodesReq.sBluetoothMAC = getBluetoothMac();
		pullCodesReq.sBrandName = getBrandName();
		pullCodesReq.sMachineType = getMachineType();
		pullCodesReq.sSN = getSn();
		pullCodesReq.sWeChatOpenID = getOpenId();
		pullCodesReq.sRSAPubKey = rsaCipher.getPublicKey();

		PhoneSideMessage phoneSideMessage = new PhoneSideMessage();
		phoneSideMessage.methodId = 5;
		phoneSideMessage.reqStr = new Gson().toJson(pullCodesReq);
		phoneSideMessage.extra = nPullType;
		phoneSideMessage.cipher = rsaCipher;
		return phoneSideMessage;

	}

	public static PhoneSideMessage buildDeAuthMessage() {
		DeAuthReq deAuthReq = new DeAuthReq();
		deAuthReq.sBluetoothMAC = getBluetoothMac();
		deAuthReq.sBrandName = getBrandName();
		deAuthReq.sMachineType = getMachineType();
		deAuthReq.sSN = getSn();
		deAuthReq.sWeChatOpenID = getOpenId();

		PhoneSideMessage phoneSideMessage = new PhoneSideMessage();
		phoneSideMessage.methodId = 6;
		phoneSideMessage.reqStr = new Gson().toJson(deAuthReq);
		return phoneSideMessage;
	}


}
