package wechatpay;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

// JCE 网络传输结构
public final class AuthConfirmReq extends JceStruct implements Cloneable {

	/**
	 * The session id starts as an empty string so writeTo emits tag 0.
	 */
	public AuthConfirmReq() {
		this.sessionid = "";
	}

	/**
	 * The argument is stored as given; a null one is left out of the stream by writeTo.
	 */
	public AuthConfirmReq(String sessionid) {
		this.sessionid = sessionid;
	}

	/**
	 * Both names are hard-coded and must follow the package and class if either is renamed.
	 */
	public String className() {
		return "wechatpay.AuthConfirmReq";
	}

	public String fullClassName() {
		return "wechatpay.AuthConfirmReq";
	}

	public String getSessionid() {
		return sessionid;
	}

	public void setSessionid(String sessionid) {
		this.sessionid = sessionid;
	}

	public boolean equals(Object o) {
		if (o == null)
			return false;
		AuthConfirmReq t = (AuthConfirmReq) o;
		return JceUtil.equals(this.sessionid, t.sessionid);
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

	/**
	 * Tag 0 must stay in step with readFrom and the peer's structure; a null session id is
	 * skipped, not written.
	 */
	public void writeTo(JceOutputStream _os) {
		if (null != this.sessionid) {
			_os.write(this.sessionid, 0);
		}
	}

	/**
	 * Read as not required, matching writeTo, which may omit a null session id.
	 */
	public void readFrom(JceInputStream _is) {
		this.sessionid = _is.readString(0, false);
	}

	public void display(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.display(this.sessionid, "sessionid");
	}

	public void displaySimple(StringBuilder _os, int _level) {
		JceDisplayer _ds = new JceDisplayer(_os, _level);
		_ds.displaySimple(this.sessionid, false);
	}

	public String sessionid;

}
