/*
 * Holds five strings and an invalid-code count, and serializes them as a tagged JCE struct.
 * writeTo emits each field under tags 0 to 5, and readFrom reads them back by the same tags.
 * display and displaySimple render the values into a StringBuilder. The fields are public and also
 * reachable through setters, so instances are mutable, and clone yields a shallow copy.
 */
package wechatpay;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

public final class ReportDiscardedCodesReq extends JceStruct implements Cloneable {

    /**
     * Tag 0 in the encoding. It defaults to an empty string, so writeTo emits it unless a caller
     * sets it to null.
     */
    public String sBrandName = "";
    public String sMachineType = "";
    public String sSN = "";
    public String sWeChatOpenID = "";//微信用户openID
    public String sBluetoothMAC = "";//蓝牙MAC地址
    /**
     * Tag 5. Being a primitive, it is written unconditionally, so a fresh instance encodes 0.
     */
    public int iInvalidCodeCount = 0;

    public String className() {
        return "wechatpay.ReportDiscardedCodesReq";
    }

    public String fullClassName() {
        return "wechatpay.ReportDiscardedCodesReq";
    }

    public ReportDiscardedCodesReq() {}

    /**
     * Arguments are stored as given; a null string passed here is later skipped by writeTo rather
     * than encoded.
     */
    public ReportDiscardedCodesReq(String sBrandName, String sMachineType, String sSN, String sWeChatOpenID, String sBluetoothMAC, int iInvalidCodeCount) {
        this.sBrandName = sBrandName;
        this.sMachineType = sMachineType;
        this.sSN = sSN;
        this.sWeChatOpenID = sWeChatOpenID;
        this.sBluetoothMAC = sBluetoothMAC;
        this.iInvalidCodeCount = iInvalidCodeCount;
    }

    public void setSBrandName(String sBrandName) {this.sBrandName = sBrandName;}
    public String getSBrandName() {return sBrandName;}

    public void setSMachineType(String sMachineType) {this.sMachineType = sMachineType;}
    public String getSMachineType() {return sMachineType;}

    public void setSSN(String sSN) {this.sSN = sSN;}
    public String getSSN() {return sSN;}

    public void setSWeChatOpenID(String sWeChatOpenID) {this.sWeChatOpenID = sWeChatOpenID;}
    public String getSWeChatOpenID() {return sWeChatOpenID;}

    public void setSBluetoothMAC(String sBluetoothMAC) {this.sBluetoothMAC = sBluetoothMAC;}
    public String getSBluetoothMAC() {return sBluetoothMAC;}

    public void setIInvalidCodeCount(int iInvalidCodeCount) {this.iInvalidCodeCount = iInvalidCodeCount;}
    public int getIInvalidCodeCount() {return iInvalidCodeCount;}

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        ReportDiscardedCodesReq t = (ReportDiscardedCodesReq) o;
        return JceUtil.equals(this.sBrandName, t.sBrandName)
                    && JceUtil.equals(this.sMachineType, t.sMachineType)
                    && JceUtil.equals(this.sSN, t.sSN)
                    && JceUtil.equals(this.sWeChatOpenID, t.sWeChatOpenID)
                    && JceUtil.equals(this.sBluetoothMAC, t.sBluetoothMAC)
                    && JceUtil.equals(this.iInvalidCodeCount, t.iInvalidCodeCount);
    }

    @Override
    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public Object clone() {
        Object o = null;
        try {
            // Object.clone copies the fields one by one, so the copy shares the String references
            // with the original and gets its own int.
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            // Not reached while the class implements Cloneable; with assertions disabled, the
            // method would return null here.
            assert(false);
        }
        return o;
    }


    /**
     * Each string goes out under its tag only when it is non-null, so a null field is absent from
     * the encoding rather than empty. The tag numbers 0 to 5 are the contract readFrom depends on,
     * and renumbering one breaks decoding of data already written.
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
        _os.write(this.iInvalidCodeCount, 5);
    }

    /**
     * Fields are read with required set to false, so a message lacking one of these tags is not
     * rejected for that reason. Each tag must stay equal to the one writeTo uses for the same
     * field.
     */
    public void readFrom(JceInputStream _is) {
        this.sBrandName = _is.readString(0, false);
        this.sMachineType = _is.readString(1, false);
        this.sSN = _is.readString(2, false);
        this.sWeChatOpenID = _is.readString(3, false);
        this.sBluetoothMAC = _is.readString(4, false);
        // Passing the current field value selects the int overload of read for tag 5.
        this.iInvalidCodeCount = _is.read(this.iInvalidCodeCount, 5, false);
    }

    /**
     * Each value is labelled with its field name at the given indent level.
     */
    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.sBrandName, "sBrandName");
        _ds.display(this.sMachineType, "sMachineType");
        _ds.display(this.sSN, "sSN");
        _ds.display(this.sWeChatOpenID, "sWeChatOpenID");
        _ds.display(this.sBluetoothMAC, "sBluetoothMAC");
        _ds.display(this.iInvalidCodeCount, "iInvalidCodeCount");
    }
    /**
     * Bare values are written in the same order as display. The flag is true for every field
     * except the count, the last one emitted.
     */
    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.displaySimple(this.sBrandName, true);
        _ds.displaySimple(this.sMachineType, true);
        _ds.displaySimple(this.sSN, true);
        _ds.displaySimple(this.sWeChatOpenID, true);
        _ds.displaySimple(this.sBluetoothMAC, true);
        _ds.displaySimple(this.iInvalidCodeCount, false);
    }
}
