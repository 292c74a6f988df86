// Stand-in for the JCE codec library (com.qq.taf.jce): a small tagged binary codec written for this project.
package com.qq.taf.jce;

import java.util.Arrays;

/**
 * Field comparison helpers used by the generated equals methods.
 */
public final class JceUtil {

    private JceUtil() {
    }

    public static boolean equals(int a, int b) {
        return a == b;
    }

    public static boolean equals(long a, long b) {
        return a == b;
    }

    /** Null-safe; byte arrays compare by content, everything else (lists, structs) by equals. */
    public static boolean equals(Object a, Object b) {
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof byte[] && b instanceof byte[]) {
            return Arrays.equals((byte[]) a, (byte[]) b);
        }
        return a.equals(b);
    }
}
