// Stand-in for the JCE codec library (com.qq.taf.jce): a small tagged binary codec written for this project.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Collection;

/**
 * Writes tagged fields in the format described in JceType. A null String, byte[], list or struct
 * writes nothing, so the reader sees the field as absent.
 */
public class JceOutputStream {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream(128);
    private Charset charset = JceInputStream.charsetFor("UTF-8");

    public JceOutputStream() {
    }

    /** Encoding for strings; "UTF8" and "UTF-8" are both accepted. The default is UTF-8. */
    public void setServerEncoding(String encoding) {
        charset = JceInputStream.charsetFor(encoding);
    }

    public byte[] toByteArray() {
        return out.toByteArray();
    }

    /** Integers take the smallest width that holds them; zero takes no value bytes at all. */
    public void write(int v, int tag) {
        if (v == 0) {
            writeHead(JceType.ZERO, tag);
        } else if (v >= Byte.MIN_VALUE && v <= Byte.MAX_VALUE) {
            writeHead(JceType.INT1, tag);
            writeBigEndian(v, 1);
        } else if (v >= Short.MIN_VALUE && v <= Short.MAX_VALUE) {
            writeHead(JceType.INT2, tag);
            writeBigEndian(v, 2);
        } else {
            writeHead(JceType.INT4, tag);
            writeBigEndian(v, 4);
        }
    }

    public void write(long v, int tag) {
        if (v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE) {
            write((int) v, tag);
        } else {
            writeHead(JceType.INT8, tag);
            writeBigEndian(v, 8);
        }
    }

    public void write(String v, int tag) {
        if (v == null) {
            return;
        }
        byte[] b = v.getBytes(charset);
        if (b.length <= 0xFF) {
            writeHead(JceType.STRING1, tag);
            writeBigEndian(b.length, 1);
        } else {
            writeHead(JceType.STRING4, tag);
            writeBigEndian(b.length, 4);
        }
        out.write(b, 0, b.length);
    }

    public void write(byte[] v, int tag) {
        if (v == null) {
            return;
        }
        writeHead(JceType.BYTES, tag);
        write(v.length, 0);
        out.write(v, 0, v.length);
    }

    /** Elements may be String, Integer, Long, byte[], JceStruct or nested collections. */
    public void write(Collection<?> v, int tag) {
        if (v == null) {
            return;
        }
        writeHead(JceType.LIST, tag);
        write(v.size(), 0);
        for (Object e : v) {
            writeElement(e);
        }
    }

    public void write(JceStruct v, int tag) {
        if (v == null) {
            return;
        }
        writeHead(JceType.STRUCT_BEGIN, tag);
        v.writeTo(this);
        writeHead(JceType.STRUCT_END, 0);
    }

    private void writeElement(Object e) {
        if (e instanceof String) {
            write((String) e, 0);
        } else if (e instanceof Integer) {
            write(((Integer) e).intValue(), 0);
        } else if (e instanceof Long) {
            write(((Long) e).longValue(), 0);
        } else if (e instanceof byte[]) {
            write((byte[]) e, 0);
        } else if (e instanceof JceStruct) {
            write((JceStruct) e, 0);
        } else if (e instanceof Collection) {
            write((Collection<?>) e, 0);
        } else {
            throw new IllegalArgumentException("cannot encode list element: "
                    + (e == null ? "null" : e.getClass().getName()));
        }
    }

    private void writeHead(int type, int tag) {
        if (tag < 0 || tag > 0xFF) {
            throw new IllegalArgumentException("tag out of range: " + tag);
        }
        if (tag < 15) {
            out.write((tag << 4) | type);
        } else {
            out.write(0xF0 | type);
            out.write(tag);
        }
    }

    private void writeBigEndian(long v, int bytes) {
        for (int shift = (bytes - 1) * 8; shift >= 0; shift -= 8) {
            out.write((int) (v >>> shift) & 0xFF);
        }
    }
}
