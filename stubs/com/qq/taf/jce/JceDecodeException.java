// Stand-in for the JCE codec library (com.qq.taf.jce): a small tagged binary codec written for this project.
package com.qq.taf.jce;

/**
 * Thrown when a stream cannot be decoded: a required field is missing, the data is cut short, or
 * a field has a type the reader cannot convert.
 */
public class JceDecodeException extends RuntimeException {
    public JceDecodeException(String message) {
        super(message);
    }
}
