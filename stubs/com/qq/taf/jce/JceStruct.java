// Stand-in for the JCE codec library (com.qq.taf.jce): a small tagged binary codec written for this project.
package com.qq.taf.jce;

import java.io.Serializable;

/**
 * Base of every JCE struct. It declares no instance fields, so Gson sees only the subclass
 * fields, and it does not override clone, so subclasses implementing Cloneable can call
 * super.clone().
 */
public abstract class JceStruct implements Serializable {

    public abstract void writeTo(JceOutputStream os);

    public abstract void readFrom(JceInputStream is);

    /** Multi-line form, one "name: value" line per field; structs override it. */
    public void display(StringBuilder sb, int level) {
    }

    /** One-line form, field values separated by '|'; structs override it. */
    public void displaySimple(StringBuilder sb, int level) {
    }

    /** Encodes this struct's fields, writing strings in the given encoding (e.g. "UTF8"). */
    public byte[] toByteArray(String encoding) {
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(encoding);
        writeTo(os);
        return os.toByteArray();
    }

    /** The displaySimple form of s, or "null". */
    public static String toDisplaySimpleString(JceStruct s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        s.displaySimple(sb, 0);
        return sb.toString();
    }
}
