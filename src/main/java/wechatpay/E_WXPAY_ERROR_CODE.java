/*
 * Emulates an enum of payment error codes, pairing each constant with an array index, a numeric
 * code and its name. The private constructor registers each instance in __values at its index. The
 * two convert methods scan that array to map a numeric code or a name back to its constant. The
 * public int fields give the raw codes for switch statements or wire values.
 */
package wechatpay;

import java.io.Serializable;

public final class E_WXPAY_ERROR_CODE implements Serializable {

	/**
	 * Success is 0, the general failure is -1, and the specific errors run from -101 to -108.
	 */
	public static final int _ETEC_SUCCESS = 0;

	public static final int _ETEC_FAIL = -1;

	public static final int _ETEC_ERROR = -101;

	public static final int _ETEC_NETWORK_ERROR = -102;

	public static final int _ETEC_BLUETOOT_DISCONNECT_ERROR = -103;

	public static final int _ETEC_TIME_OUT_ERROR = -104;

	public static final int _ETEC_BT_CHANNEL_TIME_OUT_ERROR = -105;

	public static final int _ETEC_AUTH_EXPERID = -106;

	public static final int _ETEC_OPEN_ID_MISMATCH = -107;

	public static final int _ETEC_OPEN_PRARM_ERROR = -108;

	// 按下标保存全部枚举值，须在各枚举值创建之前初始化
	private static E_WXPAY_ERROR_CODE[] __values = new E_WXPAY_ERROR_CODE[10];

	/**
	 * Each index, from 0 to 9, must be unique and below the array length of 10; adding a constant
	 * needs both a new index and a larger array.
	 */
	public static final E_WXPAY_ERROR_CODE ETEC_SUCCESS = new E_WXPAY_ERROR_CODE(
			0, _ETEC_SUCCESS, "ETEC_SUCCESS");

	public static final E_WXPAY_ERROR_CODE ETEC_FAIL = new E_WXPAY_ERROR_CODE(
			1, _ETEC_FAIL, "ETEC_FAIL");

	public static final E_WXPAY_ERROR_CODE ETEC_ERROR = new E_WXPAY_ERROR_CODE(
			2, _ETEC_ERROR, "ETEC_ERROR");

	public static final E_WXPAY_ERROR_CODE ETEC_NETWORK_ERROR = new E_WXPAY_ERROR_CODE(
			3, _ETEC_NETWORK_ERROR, "ETEC_NETWORK_ERROR");

	public static final E_WXPAY_ERROR_CODE ETEC_BLUETOOT_DISCONNECT_ERROR = new E_WXPAY_ERROR_CODE(
			4, _ETEC_BLUETOOT_DISCONNECT_ERROR, "ETEC_BLUETOOT_DISCONNECT_ERROR");

	public static final E_WXPAY_ERROR_CODE ETEC_TIME_OUT_ERROR = new E_WXPAY_ERROR_CODE(
			5, _ETEC_TIME_OUT_ERROR, "ETEC_TIME_OUT_ERROR");

	public static final E_WXPAY_ERROR_CODE ETEC_BT_CHANNEL_TIME_OUT_ERROR = new E_WXPAY_ERROR_CODE(
			6, _ETEC_BT_CHANNEL_TIME_OUT_ERROR, "ETEC_BT_CHANNEL_TIME_OUT_ERROR");

	public static final E_WXPAY_ERROR_CODE ETEC_AUTH_EXPERID = new E_WXPAY_ERROR_CODE(
			7, _ETEC_AUTH_EXPERID, "ETEC_AUTH_EXPERID");

	public static final E_WXPAY_ERROR_CODE ETEC_OPEN_ID_MISMATCH = new E_WXPAY_ERROR_CODE(
			8, _ETEC_OPEN_ID_MISMATCH, "ETEC_OPEN_ID_MISMATCH");

	public static final E_WXPAY_ERROR_CODE ETEC_OPEN_PRARM_ERROR = new E_WXPAY_ERROR_CODE(
			9, _ETEC_OPEN_PRARM_ERROR, "ETEC_OPEN_PRARM_ERROR");

	/**
	 * 做一个从int到enum的映射
	 * 
	 * @param value
	 * @return
	 */
	static public E_WXPAY_ERROR_CODE convert(int value) {
		// Linear scan by code: convert(-104) returns ETEC_TIME_OUT_ERROR from index 5, and an
		// unknown code falls through to null, as the assertion is skipped unless assertions are
		// enabled.
		for (int i = 0; i < __values.length; i++) {
			if (__values[i].value() == value)
				return __values[i];
		}
		assert false;
		return null;
	}

	/**
	 * 做一个从String到enum的映射
	 * 
	 * @param name
	 * @return
	 */
	static public E_WXPAY_ERROR_CODE convert(String name) {
		for (int i = 0; i < __values.length; i++) {
			// Matches the exact, case-sensitive constant name, so "ETEC_FAIL" gives the constant
			// with code -1 and any other spelling gives null.
			if (__values[i].toString().equals(name))
				return __values[i];
		}
		assert false;
		return null;
	}

	public int value() {
		return __value;
	}

	public String toString() {
		return __T;
	}

	/**
	 * The numeric code that value() returns.
	 */
	private int __value;

	/**
	 * The name that toString returns; the empty initial value is replaced in the constructor.
	 */
	private String __T = new String();

	private E_WXPAY_ERROR_CODE(int index, int value, String s) {
		__T = s;
		__value = value;
		// Self-registration fills the array while the class loads, so the lookups see all ten
		// constants only after static initialization has finished.
		__values[index] = this;
	}

}
