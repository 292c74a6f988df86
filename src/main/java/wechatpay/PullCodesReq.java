/*
 * Holds six string fields of a request and converts them to and from the Jce tagged binary format
 * by extending JceStruct. Callers fill the fields through the constructor or setters. writeTo then
 * encodes each non-null field under tags 0 to 5, and readFrom rebuilds the fields from the same
 * tags in the same order. display and displaySimple render the fields as text, and equals compares
 * all six fields pairwise through JceUtil.equals.
 */
package wechatpay;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class PullCodesReq
        extends JceStruct
        implements Cloneable {
    /**
     * Every string field starts as the empty string, so a default-constructed request writes all
     * six tags; a field is left out of the encoding only when it is set to null.
     */
    public String sBrandName = "";
    public String sMachineType = "";
    public String sSN = "";
    public String sWeChatOpenID = "";
    public String sBluetoothMAC = "";
    public String sRSAPubKey = "";

    public PullCodesReq() {
    }

    /**
     * Stores the six arguments as given, with no checks; any null argument is later dropped from
     * the output by writeTo.
     */
    public PullCodesReq(String sBrandName, String sMachineType, String sSN, String sWeChatOpenID, String sBluetoothMAC, String sRSAPubKey) {
        this.sBrandName = sBrandName;
        this.sMachineType = sMachineType;
        this.sSN = sSN;
        this.sWeChatOpenID = sWeChatOpenID;
        this.sBluetoothMAC = sBluetoothMAC;
        this.sRSAPubKey = sRSAPubKey;
    }

    /**
     * className and fullClassName both return the package-qualified name as a literal, so moving
     * or renaming the class means updating both strings.
     */
    public String className() {
        return "wechatpay.PullCodesReq";
    }

    public String fullClassName() {
        return "wechatpay.PullCodesReq";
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

    public String getSRSAPubKey() {
        return this.sRSAPubKey;
    }

    public void setSRSAPubKey(String sRSAPubKey) {
        this.sRSAPubKey = sRSAPubKey;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        PullCodesReq t = (PullCodesReq) o;
        return (JceUtil.equals(this.sBrandName, t.sBrandName)) && (JceUtil.equals(this.sMachineType, t.sMachineType)) && (JceUtil.equals(this.sSN, t.sSN)) && (JceUtil.equals(this.sWeChatOpenID, t.sWeChatOpenID)) && (JceUtil.equals(this.sBluetoothMAC, t.sBluetoothMAC)) && (JceUtil.equals(this.sRSAPubKey, t.sRSAPubKey));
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
     * Object.clone gives a shallow copy, and since every field is an immutable String the copy
     * shares no mutable state with the original; the catch is not reached in practice because the
     * class implements Cloneable.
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
     * Tag numbers are the wire contract: each must match the tag used in readFrom and by whatever
     * decodes this request, so renumbering or reusing a tag breaks compatibility with existing
     * encodings.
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
        if (this.sRSAPubKey != null) {
            _os.write(this.sRSAPubKey, 5);
        }
    }

    /**
     * Reads tags 0 to 5 in ascending order, matching writeTo; the false argument marks each field
     * as optional, so an encoding that lacks a tag does not fail the read.
     */
    public void readFrom(JceInputStream _is) {
        this.sBrandName = _is.readString(0, false);
        this.sMachineType = _is.readString(1, false);
        this.sSN = _is.readString(2, false);
        this.sWeChatOpenID = _is.readString(3, false);
        this.sBluetoothMAC = _is.readString(4, false);
        this.sRSAPubKey = _is.readString(5, false);
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.sBrandName, "sBrandName");
        _ds.display(this.sMachineType, "sMachineType");
        _ds.display(this.sSN, "sSN");
        _ds.display(this.sWeChatOpenID, "sWeChatOpenID");
        _ds.display(this.sBluetoothMAC, "sBluetoothMAC");
        _ds.display(this.sRSAPubKey, "sRSAPubKey");
    }

    /**
     * Prints values without names in field order; the boolean is true for every field but the
     * last, so a separator follows each value except sRSAPubKey.
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.sBrandName, true);
        _ds.displaySimple(this.sMachineType, true);
        _ds.displaySimple(this.sSN, true);
        _ds.displaySimple(this.sWeChatOpenID, true);
        _ds.displaySimple(this.sBluetoothMAC, true);
        _ds.displaySimple(this.sRSAPubKey, false);
    }
}
