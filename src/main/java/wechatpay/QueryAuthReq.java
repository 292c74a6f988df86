/*
 * Holds five string fields of a query and converts them to and from the Jce tagged binary format.
 * The constructor or setters fill the fields, writeTo emits each non-null field under tags 0 to 4,
 * and readFrom restores them from the same tags. The names and tags match the first five fields of
 * PullCodesReq one for one, but the two classes share no code, so a change to one is not carried
 * to the other.
 */
package wechatpay;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class QueryAuthReq
        extends JceStruct
        implements Cloneable {
    /**
     * Each field defaults to the empty string, so a fresh instance writes all five tags; writeTo
     * drops only the fields that are null.
     */
    public String sBrandName = "";
    public String sMachineType = "";
    public String sSN = "";
    public String sWeChatOpenID = "";
    public String sBluetoothMAC = "";

    public QueryAuthReq() {
    }

    /**
     * Arguments are stored as given, with no checks; a null argument leaves that tag out of the
     * encoding.
     */
    public QueryAuthReq(String sBrandName, String sMachineType, String sSN, String sWeChatOpenID, String sBluetoothMAC) {
        this.sBrandName = sBrandName;
        this.sMachineType = sMachineType;
        this.sSN = sSN;
        this.sWeChatOpenID = sWeChatOpenID;
        this.sBluetoothMAC = sBluetoothMAC;
    }

    public String className() {
        return "wechatpay.QueryAuthReq";
    }

    public String fullClassName() {
        return "wechatpay.QueryAuthReq";
    }

    public String getSBrandName() {
        return this.sBrandName;
    }

    public void setSBrandName(String sBrandName) {
        this.sBrandName = sBrandName;
    }

    public String getSMachineType() {
        return this.sMachineType;
    }

    public void setSMachineType(String sMachineType) {
        this.sMachineType = sMachineType;
    }

    public String getSSN() {
        return this.sSN;
    }

    public void setSSN(String sSN) {
        this.sSN = sSN;
    }

    public String getSWeChatOpenID() {
        return this.sWeChatOpenID;
    }

    public void setSWeChatOpenID(String sWeChatOpenID) {
        this.sWeChatOpenID = sWeChatOpenID;
    }

    public String getSBluetoothMAC() {
        return this.sBluetoothMAC;
    }

    public void setSBluetoothMAC(String sBluetoothMAC) {
        this.sBluetoothMAC = sBluetoothMAC;
    }

    /**
     * Compares all five fields through JceUtil.equals, so two requests with the same field values
     * are equal whether or not they are the same object.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        QueryAuthReq t = (QueryAuthReq) o;
        return (JceUtil.equals(this.sBrandName, t.sBrandName)) && (JceUtil.equals(this.sMachineType, t.sMachineType)) && (JceUtil.equals(this.sSN, t.sSN)) && (JceUtil.equals(this.sWeChatOpenID, t.sWeChatOpenID)) && (JceUtil.equals(this.sBluetoothMAC, t.sBluetoothMAC));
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
     * Shallow copy via Object.clone; all fields are immutable strings, so the copy shares no
     * mutable state.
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
     * Writes in ascending tag order; the numbers must agree with readFrom and with whatever
     * decodes these bytes on the other side.
     */
    public void writeTo(JceOutputStream _os) {
        if (this.sBrandName != null) {
            _os.write(this.sBrandName, 0);
        }
        if (this.sMachineType != null) {
            _os.write(this.sMachineType, 1);
        }
        if (this.sSN != null) {
            _os.write(this.sSN, 2);
        }
        if (this.sWeChatOpenID != null) {
            _os.write(this.sWeChatOpenID, 3);
        }
        if (this.sBluetoothMAC != null) {
            _os.write(this.sBluetoothMAC, 4);
        }
    }

    /**
     * Mirrors writeTo tag for tag, and every field is read as optional, so an encoding that lacks
     * some tags still decodes.
     */
    public void readFrom(JceInputStream _is) {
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
     * Only the last field passes false, so no separator is appended after sBluetoothMAC.
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.sBrandName, true);
        _ds.displaySimple(this.sMachineType, true);
        _ds.displaySimple(this.sSN, true);
        _ds.displaySimple(this.sWeChatOpenID, true);
        _ds.displaySimple(this.sBluetoothMAC, false);
    }
}
