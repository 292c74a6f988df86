// Stand-in for the JCE codec library (com.qq.taf.jce): a small tagged binary codec written for this project.
package com.qq.taf.jce;

/**
 * Wire types of the stand-in codec. Every field starts with a head: one byte holding the tag in
 * the high four bits and the type in the low four; a tag of 15 or more puts 0xF in the high bits
 * and the tag in one more byte (tags 0 to 255). Values follow the head, big-endian:
 * <ul>
 * <li>ZERO: no bytes (any integer equal to 0); INT1/INT2/INT4/INT8: signed 1, 2, 4, 8 bytes;</li>
 * <li>STRING1: unsigned 1-byte length then the bytes; STRING4: 4-byte length then the bytes;</li>
 * <li>BYTES: the length as an integer field with tag 0, then the raw bytes;</li>
 * <li>LIST: the element count as an integer field with tag 0, then each element as a field with
 * tag 0;</li>
 * <li>STRUCT_BEGIN: the struct's own fields, closed by a STRUCT_END head (tag 0).</li>
 * </ul>
 */
final class JceType {
    static final int ZERO = 0;
    static final int INT1 = 1;
    static final int INT2 = 2;
    static final int INT4 = 3;
    static final int INT8 = 4;
    static final int STRING1 = 5;
    static final int STRING4 = 6;
    static final int BYTES = 7;
    static final int LIST = 8;
    static final int STRUCT_BEGIN = 9;
    static final int STRUCT_END = 10;

    private JceType() {
    }
}
