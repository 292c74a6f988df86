// Stand-in for the JCE codec library (com.qq.taf.jce): a small tagged binary codec written for this project.
package com.qq.taf.jce;

import java.util.Collection;

/**
 * Appends struct fields to a StringBuilder for logging. display writes one "name: value" line
 * per field, indented four spaces per level, with lists and structs opening an indented block;
 * displaySimple writes the bare values on one line, separated by '|' when asked.
 */
public class JceDisplayer {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private final StringBuilder sb;
    private final int level;

    public JceDisplayer(StringBuilder sb, int level) {
        this.sb = sb;
        this.level = level;
    }

    public JceDisplayer display(int v, String fieldName) {
        line(fieldName).append(v).append('\n');
        return this;
    }

    public JceDisplayer display(long v, String fieldName) {
        line(fieldName).append(v).append('\n');
        return this;
    }

    public JceDisplayer display(String v, String fieldName) {
        line(fieldName).append(v).append('\n');
        return this;
    }

    public JceDisplayer display(byte[] v, String fieldName) {
        line(fieldName);
        appendHex(v).append('\n');
        return this;
    }

    public JceDisplayer display(Collection<?> v, String fieldName) {
        line(fieldName);
        if (v == null) {
            sb.append("null\n");
            return this;
        }
        sb.append(v.size()).append(", [\n");
        JceDisplayer inner = new JceDisplayer(sb, level + 1);
        for (Object e : v) {
            inner.displayObject(e, null);
        }
        indent(level).append("]\n");
        return this;
    }

    public JceDisplayer display(JceStruct v, String fieldName) {
        line(fieldName);
        if (v == null) {
            sb.append("null\n");
            return this;
        }
        sb.append("{\n");
        v.display(sb, level + 1);
        indent(level).append("}\n");
        return this;
    }

    public JceDisplayer displaySimple(int v, boolean hasSeparator) {
        sb.append(v);
        return separator(hasSeparator);
    }

    public JceDisplayer displaySimple(long v, boolean hasSeparator) {
        sb.append(v);
        return separator(hasSeparator);
    }

    public JceDisplayer displaySimple(String v, boolean hasSeparator) {
        sb.append(v);
        return separator(hasSeparator);
    }

    public JceDisplayer displaySimple(byte[] v, boolean hasSeparator) {
        appendHex(v);
        return separator(hasSeparator);
    }

    public JceDisplayer displaySimple(Collection<?> v, boolean hasSeparator) {
        if (v == null) {
            sb.append("null");
        } else {
            sb.append('[');
            boolean first = true;
            for (Object e : v) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                displaySimpleObject(e);
            }
            sb.append(']');
        }
        return separator(hasSeparator);
    }

    public JceDisplayer displaySimple(JceStruct v, boolean hasSeparator) {
        if (v == null) {
            sb.append("null");
        } else {
            sb.append('{');
            v.displaySimple(sb, level + 1);
            sb.append('}');
        }
        return separator(hasSeparator);
    }

    private void displayObject(Object e, String fieldName) {
        if (e instanceof byte[]) {
            display((byte[]) e, fieldName);
        } else if (e instanceof Collection) {
            display((Collection<?>) e, fieldName);
        } else if (e instanceof JceStruct) {
            display((JceStruct) e, fieldName);
        } else {
            line(fieldName).append(e).append('\n');
        }
    }

    private void displaySimpleObject(Object e) {
        if (e instanceof byte[]) {
            displaySimple((byte[]) e, false);
        } else if (e instanceof Collection) {
            displaySimple((Collection<?>) e, false);
        } else if (e instanceof JceStruct) {
            displaySimple((JceStruct) e, false);
        } else {
            sb.append(e);
        }
    }

    private StringBuilder line(String fieldName) {
        indent(level);
        if (fieldName != null) {
            sb.append(fieldName).append(": ");
        }
        return sb;
    }

    /**
     * The JCE library indents each level with a tab character, while this stub writes four spaces
     * per level, so displayed text differs in its whitespace.
     */
    private StringBuilder indent(int n) {
        for (int i = 0; i < n; i++) {
            sb.append("    ");
        }
        return sb;
    }

    private StringBuilder appendHex(byte[] v) {
        if (v == null) {
            return sb.append("null");
        }
        for (byte b : v) {
            sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
        }
        return sb;
    }

    private JceDisplayer separator(boolean hasSeparator) {
        if (hasSeparator) {
            sb.append('|');
        }
        return this;
    }
}
