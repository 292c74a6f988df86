/*
 * Creates a 1024-bit RsaCipher and returns null if the RSA algorithm is unavailable, which callers
 * must check before passing it on as a non-null argument.
 */
package com.alvalin.wechatpay.phoneside.helper;

import java.security.NoSuchAlgorithmException;

import com.alvalin.wechatpay.phoneside.util.RsaCipher;

import qrom.component.log.QRomLog;

public class RsaKeyHelper {

    public static RsaCipher createPublicKey() {
    	
    	RsaCipher rsaCipher = null;
    	
    	try {
            rsaCipher = new RsaCipher(1024);
        }  catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            QRomLog.e("RSAHelper", "exec getEncodePublicKey NoSuchAlgorithmException!!!!!!!!!!!!!");
            return rsaCipher;
        }
    	
    	return rsaCipher;
    }
}
