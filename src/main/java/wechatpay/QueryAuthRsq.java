/*
 * Carries an int result code and a message, and converts them to and from the Jce tagged format.
 * writeTo always emits the code under tag 0 and emits the message under tag 1 only when it is
 * non-null. readFrom reads both tags back as optional fields, and display and displaySimple print
 * them.
 */
package wechatpay;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class QueryAuthRsq
        extends JceStruct
        implements Cloneable {
    /**
     * Zero is the code of a fresh instance and is still written, because writeTo never skips the
     * primitive field.
     */
    public int resultCode = 0;
    public String ResultMsg = "";

    public QueryAuthRsq() {
    }

    public QueryAuthRsq(int resultCode, String ResultMsg) {
        this.resultCode = resultCode;
        this.ResultMsg = ResultMsg;
    }

    public String className() {
        return "wechatpay.QueryAuthRsq";
    }

    public String fullClassName() {
        return "wechatpay.QueryAuthRsq";
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getResultMsg() {
        return this.ResultMsg;
    }

    public void setResultMsg(String ResultMsg) {
        this.ResultMsg = ResultMsg;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        QueryAuthRsq t = (QueryAuthRsq) o;
        // JceUtil.equals is used for the int as well as the string, so every field is compared the
        // same way.
        return (JceUtil.equals(this.resultCode, t.resultCode)) && (JceUtil.equals(this.ResultMsg, t.ResultMsg));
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
            assert (false);
        }
        return o;
    }

    /**
     * Tags 0 and 1 must match readFrom and the layout the peer expects.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.resultCode, 0);
        if (this.ResultMsg != null) {
            _os.write(this.ResultMsg, 1);
        }
    }

    /**
     * Reads with the false flag, so a missing tag does not fail decoding.
     */
    public void readFrom(JceInputStream _is) {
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
        // The message passes false, so no separator follows the final field.
        _ds.displaySimple(this.ResultMsg, false);
    }
}
