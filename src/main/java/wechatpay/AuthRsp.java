/*
 * Defines the authorization response as a JCE struct: an int result code at tag 0, a message at
 * tag 1 and a scan URL at tag 2. writeTo always writes the code and skips null strings, and
 * readFrom reads all three tags as optional. display and displaySimple render the same fields in
 * the same order.
 */
package wechatpay;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

// JCE 网络传输结构
public final class AuthRsp extends JceStruct implements Cloneable {

	public AuthRsp() {
		// A fresh response has result code 0 and empty strings, so writeTo emits all three tags.
		this.resultCode = 0;
		this.ResultMsg = "";
		this.ScanUrl = "";
	}

	public AuthRsp(int resultCode, String ResultMsg, String ScanUrl) {
		this.resultCode = resultCode;
		this.ResultMsg = ResultMsg;
		this.ScanUrl = ScanUrl;
	}

	public String className() {
		return "wechatpay.AuthRsp";
	}

	public String fullClassName() {
		return "wechatpay.AuthRsp";
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return ResultMsg;
	}

	public void setResultMsg(String ResultMsg) {
		this.ResultMsg = ResultMsg;
	}

	public String getScanUrl() {
		return ScanUrl;
	}

	public void setScanUrl(String ScanUrl) {
		this.ScanUrl = ScanUrl;
	}

	public boolean equals(Object o) {
		if (o == null)
			return false;
		AuthRsp t = (AuthRsp) o;
		// Equal when the code and both strings match.
		return (JceUtil.equals(this.resultCode, t.resultCode))
				&& (JceUtil.equals(this.ResultMsg, t.ResultMsg))
				&& (JceUtil.equals(this.ScanUrl, t.ScanUrl));
	}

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
			o = super.clone();
		} catch (CloneNotSupportedException ex) {
			assert false;
		}
		return o;
	}

	public void writeTo(JceOutputStream _os) {
		// An int can never be null, so tag 0 is always written, unlike the two string tags.
		_os.write(this.resultCode, 0);

		if (null != this.ResultMsg) {
			_os.write(this.ResultMsg, 1);
		}
		if (null != this.ScanUrl) {
			_os.write(this.ScanUrl, 2);
		}
	}

	public void readFrom(JceInputStream _is) {
		// The current field value is the default the stream returns when tag 0 is absent, so a
		// missing code keeps its existing value, 0 for a default-constructed object.
		this.resultCode = _is.read(this.resultCode, 0, false);
		this.ResultMsg = _is.readString(1, false);
		this.ScanUrl = _is.readString(2, false);
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.resultCode, "resultCode");
		_ds.display(this.ResultMsg, "ResultMsg");
		_ds.display(this.ScanUrl, "ScanUrl");
	}

	/**
	 * Only the final field passes false, so a new field added after ScanUrl should take over that
	 * argument.
	 */
	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(this.resultCode, true);
		_ds.displaySimple(this.ResultMsg, true);
		_ds.displaySimple(this.ScanUrl, false);
	}

	public int resultCode;

	/**
	 * ResultMsg and ScanUrl keep their capitalized names because the accessors and display labels
	 * use exactly these spellings.
	 */
	public String ResultMsg;

	public String ScanUrl;

}
