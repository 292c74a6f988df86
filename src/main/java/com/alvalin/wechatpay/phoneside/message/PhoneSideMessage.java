/*
 * Holds one phone-side message: method id, state and extra codes, request and response strings
 * that start empty, and an RSA cipher reference; toString prints every field except the cipher.
 */
package com.alvalin.wechatpay.phoneside.message;

import com.alvalin.wechatpay.phoneside.util.RsaCipher;

public class PhoneSideMessage {
	public int methodId;
	public int state;
	public int extra;
	
	public String reqStr = "";
	public String rspStr = "";
	
	public RsaCipher cipher;
	public String getReqStr() {
		return reqStr;
	}

	@Override
	public String toString() {
		return "methodId: " + methodId + ", state: " + state + ", extra: " + extra + ", reqStr: " + reqStr
				+ ", ***rspStr***: " + rspStr;
	}
	
}
