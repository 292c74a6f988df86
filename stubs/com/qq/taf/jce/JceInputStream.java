// Stand-in for the JCE codec library (com.qq.taf.jce): a small tagged binary codec written for this project.
package com.qq.taf.jce;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Reads tagged fields written by JceOutputStream. Each read by tag searches the current struct
 * from its first field, so fields may come in any order and unknown tags are skipped. A missing
 * required field throws JceDecodeException; a missing optional one gives the default (the passed
 * value for int, long and byte[], null for String, lists and structs).
 */
public class JceInputStream {

    private final byte[] buf;
    private int pos;
    /** Offset of the first field of the struct being read (0 for the top level). */
    private int levelStart;
    private int headTag;
    private int headType;
    private Charset charset = charsetFor("UTF-8");

    public JceInputStream(byte[] data) {
        buf = data == null ? new byte[0] : data;
    }

    /** Encoding for strings; "UTF8" and "UTF-8" are both accepted. The default is UTF-8. */
    public void setServerEncoding(String encoding) {
        charset = charsetFor(encoding);
    }

    static Charset charsetFor(String encoding) {
        if (encoding == null || encoding.equalsIgnoreCase("UTF8") || encoding.equalsIgnoreCase("UTF-8")) {
            return Charset.forName("UTF-8");
        }
        return Charset.forName(encoding);
    }

    public int read(int def, int tag, boolean required) {
        if (!find(tag, required)) {
            return def;
        }
        long v = readIntegerValue(headType);
        if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE) {
            throw new JceDecodeException("tag " + tag + ": value does not fit an int");
        }
        return (int) v;
    }

    public long read(long def, int tag, boolean required) {
        return find(tag, required) ? readIntegerValue(headType) : def;
    }

    public String readString(int tag, boolean required) {
        return find(tag, required) ? readStringValue(headType) : null;
    }

    public byte[] read(byte[] def, int tag, boolean required) {
        return find(tag, required) ? readBytesValue(headType) : def;
    }

    /** Reads a nested struct into a new instance of proto's class. */
    public JceStruct read(JceStruct proto, int tag, boolean required) {
        return find(tag, required) ? readStructValue(headType, proto) : null;
    }

    /**
     * Reads a field shaped like proto. For a list, proto's first element names the element type:
     * "" for strings, an Integer, a Long, a byte[], a JceStruct (each element becomes a new
     * instance of its class) or another such list. The result is an ArrayList.
     */
    public <T> Object read(T proto, int tag, boolean required) {
        return find(tag, required) ? readValue(headType, proto) : null;
    }

    /** Positions after the head of field tag in the current struct; false if it is absent. */
    private boolean find(int tag, boolean required) {
        pos = levelStart;
        while (pos < buf.length) {
            readHead();
            if (headType == JceType.STRUCT_END) {
                break;
            }
            if (headTag == tag) {
                return true;
            }
            skipValue(headType);
        }
        if (required) {
            throw new JceDecodeException("required field with tag " + tag + " is missing");
        }
        return false;
    }

    private void readHead() {
        need(1);
        int b = buf[pos++] & 0xFF;
        headType = b & 0x0F;
        headTag = b >> 4;
        if (headTag == 15) {
            need(1);
            headTag = buf[pos++] & 0xFF;
        }
    }

    private void need(int n) {
        if (n < 0 || n > buf.length - pos) {
            throw new JceDecodeException("data ends before the field does (offset " + pos + ")");
        }
    }

    private long readBigEndian(int bytes) {
        need(bytes);
        long v = buf[pos++]; // the first byte carries the sign
        for (int i = 1; i < bytes; i++) {
            v = (v << 8) | (buf[pos++] & 0xFF);
        }
        return v;
    }

    private long readIntegerValue(int type) {
        switch (type) {
            case JceType.ZERO:
                return 0;
            case JceType.INT1:
                return readBigEndian(1);
            case JceType.INT2:
                return readBigEndian(2);
            case JceType.INT4:
                return readBigEndian(4);
            case JceType.INT8:
                return readBigEndian(8);
            default:
                throw new JceDecodeException("expected an integer, found type " + type);
        }
    }

    /** Reads the tag-0 integer field that prefixes byte arrays and lists. */
    private int readLength() {
        readHead();
        long n = readIntegerValue(headType);
        if (n < 0 || n > Integer.MAX_VALUE) {
            throw new JceDecodeException("bad length " + n);
        }
        return (int) n;
    }

    private String readStringValue(int type) {
        int len;
        if (type == JceType.STRING1) {
            need(1);
            len = buf[pos++] & 0xFF;
        } else if (type == JceType.STRING4) {
            len = (int) readBigEndian(4);
        } else {
            throw new JceDecodeException("expected a string, found type " + type);
        }
        need(len);
        String s = new String(buf, pos, len, charset);
        pos += len;
        return s;
    }

    private byte[] readBytesValue(int type) {
        if (type != JceType.BYTES) {
            throw new JceDecodeException("expected bytes, found type " + type);
        }
        int len = readLength();
        need(len);
        byte[] b = new byte[len];
        System.arraycopy(buf, pos, b, 0, len);
        pos += len;
        return b;
    }

    private JceStruct readStructValue(int type, JceStruct proto) {
        if (type != JceType.STRUCT_BEGIN) {
            throw new JceDecodeException("expected a struct, found type " + type);
        }
        JceStruct s;
        try {
            java.lang.reflect.Constructor<? extends JceStruct> c = proto.getClass().getDeclaredConstructor();
            c.setAccessible(true);
            s = c.newInstance();
        } catch (Exception e) {
            throw new JceDecodeException("cannot create " + proto.getClass().getName() + ": " + e);
        }
        int outer = levelStart;
        levelStart = pos;
        try {
            s.readFrom(this);
            pos = levelStart;
            skipToStructEnd();
        } finally {
            levelStart = outer;
        }
        return s;
    }

    private ArrayList<Object> readListValue(int type, Collection<?> proto) {
        if (type != JceType.LIST) {
            throw new JceDecodeException("expected a list, found type " + type);
        }
        Iterator<?> it = proto.iterator();
        if (!it.hasNext()) {
            throw new JceDecodeException("list prototype has no element to name the element type");
        }
        Object elementProto = it.next();
        int n = readLength();
        ArrayList<Object> list = new ArrayList<Object>(Math.min(n, buf.length - pos));
        for (int i = 0; i < n; i++) {
            readHead();
            list.add(readValue(headType, elementProto));
        }
        return list;
    }

    private Object readValue(int type, Object proto) {
        if (proto instanceof String) {
            return readStringValue(type);
        } else if (proto instanceof Integer) {
            return Integer.valueOf((int) readIntegerValue(type));
        } else if (proto instanceof Long) {
            return Long.valueOf(readIntegerValue(type));
        } else if (proto instanceof byte[]) {
            return readBytesValue(type);
        } else if (proto instanceof JceStruct) {
            return readStructValue(type, (JceStruct) proto);
        } else if (proto instanceof Collection) {
            return readListValue(type, (Collection<?>) proto);
        }
        throw new JceDecodeException("cannot decode into "
                + (proto == null ? "null" : proto.getClass().getName()));
    }

    private void skipToStructEnd() {
        while (true) {
            readHead();
            if (headType == JceType.STRUCT_END) {
                return;
            }
            skipValue(headType);
        }
    }

    private void skipValue(int type) {
        switch (type) {
            case JceType.ZERO:
                return;
            case JceType.INT1:
            case JceType.INT2:
            case JceType.INT4:
            case JceType.INT8:
                readIntegerValue(type);
                return;
            case JceType.STRING1:
            case JceType.STRING4:
                int len = type == JceType.STRING1 ? (int) (readBigEndian(1) & 0xFF) : (int) readBigEndian(4);
                need(len);
                pos += len;
                return;
            case JceType.BYTES:
                int n = readLength();
                need(n);
                pos += n;
                return;
            case JceType.LIST:
                int count = readLength();
                for (int i = 0; i < count; i++) {
                    readHead();
                    skipValue(headType);
                }
                return;
            case JceType.STRUCT_BEGIN:
                skipToStructEnd();
                return;
            default:
                throw new JceDecodeException("unknown field type " + type + " at offset " + (pos - 1));
        }
    }
}
