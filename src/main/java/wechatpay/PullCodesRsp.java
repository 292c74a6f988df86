/*
 * Holds a response made of an int result code, a message, a list of strings and a long, and
 * converts it to and from the Jce tagged format. writeTo always emits the two primitive fields
 * under tags 0 and 3, and emits the message and list only when they are non-null. readFrom reads
 * the same four tags back. Decoding the list relies on a static one-element prototype list that
 * tells the stream the element type.
 */
package wechatpay;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class PullCodesRsp
        extends JceStruct
        implements Cloneable {
    public int resultCode = 0;
    public String ResultMsg = "";
    /**
     * Starts null, unlike the string field, so a default response omits tag 2 when written.
     */
    public ArrayList<String> PayCodes = null;
    public long ValidPeriod = 0L;

    public PullCodesRsp() {
    }

    public PullCodesRsp(int resultCode, String ResultMsg, ArrayList<String> PayCodes, long ValidPeriod) {
        this.resultCode = resultCode;
        this.ResultMsg = ResultMsg;
        this.PayCodes = PayCodes;
        this.ValidPeriod = ValidPeriod;
    }

    public String className() {
        return "wechatpay.PullCodesRsp";
    }

    public String fullClassName() {
        return "wechatpay.PullCodesRsp";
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

    public ArrayList<String> getPayCodes() {
        return this.PayCodes;
    }

    public void setPayCodes(ArrayList<String> PayCodes) {
        this.PayCodes = PayCodes;
    }

    public long getValidPeriod() {
        return this.ValidPeriod;
    }

    public void setValidPeriod(long ValidPeriod) {
        this.ValidPeriod = ValidPeriod;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        PullCodesRsp t = (PullCodesRsp) o;
        return (JceUtil.equals(this.resultCode, t.resultCode)) && (JceUtil.equals(this.ResultMsg, t.ResultMsg)) && (JceUtil.equals(this.PayCodes, t.PayCodes)) && (JceUtil.equals(this.ValidPeriod, t.ValidPeriod));
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Shallow copy: the clone holds the same PayCodes list object as the original, so a change to
     * the list made through one instance is seen through the other.
     */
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
     * Tags 0 to 3 must stay in step with readFrom and with the peer's schema; the int and long are
     * written even when zero.
     */
    public void writeTo(JceOutputStream _os) {
        _os.write(this.resultCode, 0);
        if (this.ResultMsg != null) {
            _os.write(this.ResultMsg, 1);
        }
        if (this.PayCodes != null) {
            _os.write(this.PayCodes, 2);
        }
        _os.write(this.ValidPeriod, 3);
    }

    /**
     * Shared by all instances and built on the first readFrom call; its single empty string is
     * only a type sample for the Jce reader and is never returned as data.
     */
    static ArrayList<String> cache_PayCodes;

    public void readFrom(JceInputStream _is) {
        // Every read passes false, so each tag is optional and a response missing some tags still
        // decodes.
        this.resultCode = _is.read(this.resultCode, 0, false);
        this.ResultMsg = _is.readString(1, false);
        if (cache_PayCodes == null) {
            cache_PayCodes = new ArrayList();
            cache_PayCodes.add("");
        }
        // The cast is unchecked; the String element in the prototype is what makes the decoded
        // list hold strings.
        this.PayCodes = ((ArrayList) _is.read(cache_PayCodes, 2, false));
        this.ValidPeriod = _is.read(this.ValidPeriod, 3, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.resultCode, "resultCode");
        _ds.display(this.ResultMsg, "ResultMsg");
        _ds.display(this.PayCodes, "PayCodes");
        _ds.display(this.ValidPeriod, "ValidPeriod");
    }

    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.resultCode, true);
        _ds.displaySimple(this.ResultMsg, true);
        _ds.displaySimple(this.PayCodes, true);
        _ds.displaySimple(this.ValidPeriod, false);
    }
}
