/*
 * Defines the de-authorization response as a JCE struct with an int result code at tag 0 and a
 * message at tag 1. writeTo always emits the code and emits the message only when it is not null;
 * readFrom reads both tags back as optional.
 */
package wechatpay;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

// JCE 网络传输结构
public final class DeAuthRsp extends JceStruct implements Cloneable {

	/**
	 * Defaults give code 0 and an empty message, so both tags are written.
	 */
	public DeAuthRsp() {
		this.resultCode = 0;
		this.ResultMsg = "";
	}

	public DeAuthRsp(int resultCode, String ResultMsg) {
		this.resultCode = resultCode;
		this.ResultMsg = ResultMsg;
	}

	public String className() {
		return "wechatpay.DeAuthRsp";
	}

	public String fullClassName() {
		return "wechatpay.DeAuthRsp";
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

	public boolean equals(Object o) {
		if (o == null)
			return false;
		DeAuthRsp t = (DeAuthRsp) o;
		// Equal when both the code and the message match.
		return (JceUtil.equals(this.resultCode, t.resultCode))
				&& (JceUtil.equals(this.ResultMsg, t.ResultMsg));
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
		// The int code has no null state, so it is always written.
		_os.write(this.resultCode, 0);

		if (null != this.ResultMsg) {
			_os.write(this.ResultMsg, 1);
		}
	}

	public void readFrom(JceInputStream _is) {
		// The existing field value serves as the fallback if tag 0 is missing from the stream.
		this.resultCode = _is.read(this.resultCode, 0, false);
		this.ResultMsg = _is.readString(1, false);
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.resultCode, "resultCode");
		_ds.display(this.ResultMsg, "ResultMsg");
	}

	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(this.resultCode, true);
		// The message, as the last field, passes false.
		_ds.displaySimple(this.ResultMsg, false);
	}

	public int resultCode;

	public String ResultMsg;

}
