/*
 * Wraps one optional list of strings as a Jce struct under tag 0, with writeTo and readFrom to
 * encode and decode it and display methods to print it. The list starts null and is written only
 * once it has been set.
 */
package wechatpay;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

public final class QRPayCodes
        extends JceStruct
        implements Cloneable {
    public ArrayList<String> encryptPayCodes = null;

    public QRPayCodes() {
    }

    public QRPayCodes(ArrayList<String> encryptPayCodes) {
        this.encryptPayCodes = encryptPayCodes;
    }

    public String className() {
        return "wechatpay.QRPayCodes";
    }

    public String fullClassName() {
        return "wechatpay.QRPayCodes";
    }

    public ArrayList<String> getEncryptPayCodes() {
        return this.encryptPayCodes;
    }

    public void setEncryptPayCodes(ArrayList<String> encryptPayCodes) {
        this.encryptPayCodes = encryptPayCodes;
    }

    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }

        QRPayCodes t = (QRPayCodes) o;
        return (JceUtil.equals(this.encryptPayCodes, t.encryptPayCodes));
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
     * The clone shares the encryptPayCodes list with the original, because Object.clone copies
     * only the reference.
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

    public void writeTo(JceOutputStream _os) {
        if (this.encryptPayCodes != null) {
            _os.write(this.encryptPayCodes, 0);
        }
    }

    /**
     * Lazily built, class-wide prototype whose one empty string tells the reader to decode tag 0
     * as a list of strings.
     */
    static ArrayList<String> cache_encryptPayCodes;

    public void readFrom(JceInputStream _is) {
        if (cache_encryptPayCodes == null) {
            cache_encryptPayCodes = new ArrayList();
            cache_encryptPayCodes.add("");
        }
        // Optional read: the false flag lets a stream that lacks tag 0 decode without error.
        this.encryptPayCodes = ((ArrayList) _is.read(cache_encryptPayCodes, 0, false));
    }

    public void display(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        _ds.display(this.encryptPayCodes, "encryptPayCodes");
    }

    public void displaySimple(StringBuilder _os, int _level) {
        JceDisplayer _ds = new JceDisplayer(_os, _level);
        // With only one field, false is passed, so no separator follows it.
        _ds.displaySimple(this.encryptPayCodes, false);
    }
}
