/*
 * Defines an authorization request as a JCE struct with five strings: brand name, machine type,
 * serial number, WeChat open ID and Bluetooth MAC. writeTo writes each non-null field under tags 0
 * to 4, and readFrom reads the same tags back. The tag numbers are therefore the format;
 * renumbering one breaks reading data written with the old numbers. display and displaySimple
 * render the fields as text, and equals compares all five.
 */
package wechatpay;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

// JCE 网络传输结构
public final class AuthReq extends JceStruct implements Cloneable {

	/**
	 * Every field defaults to an empty string rather than null, so a freshly built request writes
	 * all five tags.
	 */
	public AuthReq() {
		this.sBrandName = "";
		this.sMachineType = "";
		this.sSN = "";
		this.sWeChatOpenID = "";
		this.sBluetoothMAC = "";
	}

	/**
	 * Arguments are stored as given; any one passed as null is left out of writeTo's output.
	 */
	public AuthReq(String sBrandName, String sMachineType, String sSN,
			String sWeChatOpenID, String sBluetoothMAC) {
		this.sBrandName = sBrandName;
		this.sMachineType = sMachineType;
		this.sSN = sSN;
		this.sWeChatOpenID = sWeChatOpenID;
		this.sBluetoothMAC = sBluetoothMAC;
	}

	/**
	 * className and fullClassName both return the package-qualified name that identifies this
	 * struct type.
	 */
	public String className() {
		return "wechatpay.AuthReq";
	}

	public String fullClassName() {
		return "wechatpay.AuthReq";
	}

	public String getSBrandName() {
		return sBrandName;
	}

	public void setSBrandName(String sBrandName) {
		this.sBrandName = sBrandName;
	}

	public String getSMachineType() {
		return sMachineType;
	}

	public void setSMachineType(String sMachineType) {
		this.sMachineType = sMachineType;
	}

	public String getSSN() {
		return sSN;
	}

	public void setSSN(String sSN) {
		this.sSN = sSN;
	}

	public String getSWeChatOpenID() {
		return sWeChatOpenID;
	}

	public void setSWeChatOpenID(String sWeChatOpenID) {
		this.sWeChatOpenID = sWeChatOpenID;
	}

	public String getSBluetoothMAC() {
		return sBluetoothMAC;
	}

	public void setSBluetoothMAC(String sBluetoothMAC) {
		this.sBluetoothMAC = sBluetoothMAC;
	}

	/**
	 * Two requests are equal when all five strings match under JceUtil.equals, checked in tag
	 * order.
	 */
	public boolean equals(Object o) {
		if (o == null)
			return false;
		AuthReq t = (AuthReq) o;
		return (JceUtil.equals(this.sBrandName, t.sBrandName))
				&& (JceUtil.equals(this.sMachineType, t.sMachineType))
				&& (JceUtil.equals(this.sSN, t.sSN))
				&& (JceUtil.equals(this.sWeChatOpenID, t.sWeChatOpenID))
				&& (JceUtil.equals(this.sBluetoothMAC, t.sBluetoothMAC));
	}

	/**
	 * Prints a stack trace on each call and returns 0, so every instance gets the same hash code.
	 */
	public int hashCode() {
		try {
			throw new Exception("Need define key first!");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	public Object clone() {
		Object o = null;
		try {
			// super.clone copies the field references, giving a shallow copy that shares the same
			// String objects.
			o = super.clone();
		} catch (CloneNotSupportedException ex) {
			assert false;
		}
		return o;
	}

	public void writeTo(JceOutputStream _os) {
		// A null field is skipped rather than written, so a reader cannot rely on any of the five
		// tags being present.
		if (null != this.sBrandName) {
			_os.write(this.sBrandName, 0);
		}
		if (null != this.sMachineType) {
			_os.write(this.sMachineType, 1);
		}
		if (null != this.sSN) {
			_os.write(this.sSN, 2);
		}
		if (null != this.sWeChatOpenID) {
			_os.write(this.sWeChatOpenID, 3);
		}
		if (null != this.sBluetoothMAC) {
			_os.write(this.sBluetoothMAC, 4);
		}
	}

	public void readFrom(JceInputStream _is) {
		// The false argument marks each tag as optional, so a missing tag is not treated as an
		// error; these tags must stay in step with writeTo.
		this.sBrandName = _is.readString(0, false);
		this.sMachineType = _is.readString(1, false);
		this.sSN = _is.readString(2, false);
		this.sWeChatOpenID = _is.readString(3, false);
		this.sBluetoothMAC = _is.readString(4, false);
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.sBrandName, "sBrandName");
		_ds.display(this.sMachineType, "sMachineType");
		_ds.display(this.sSN, "sSN");
		_ds.display(this.sWeChatOpenID, "sWeChatOpenID");
		_ds.display(this.sBluetoothMAC, "sBluetoothMAC");
	}

	/**
	 * Fields are written in tag order, with only the last one passing false, so a field added
	 * after the MAC should take over that false.
	 */
	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(this.sBrandName, true);
		_ds.displaySimple(this.sMachineType, true);
		_ds.displaySimple(this.sSN, true);
		_ds.displaySimple(this.sWeChatOpenID, true);
		_ds.displaySimple(this.sBluetoothMAC, false);
	}

	/**
	 * These public fields are read and written directly; their order here matches tags 0 to 4.
	 */
	public String sBrandName;
	public String sMachineType;
	public String sSN;
	public String sWeChatOpenID;
	public String sBluetoothMAC;

}
