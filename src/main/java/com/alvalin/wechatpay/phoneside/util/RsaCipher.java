/*
 * Generates an RSA key pair when constructed, gives out the public key as Base64 text, and
 * decrypts Base64 ciphertext with the matching private key. A caller publishes getPublicKey's
 * text, and later passes strings encrypted under that key to decrypt. The pair is fixed for the
 * object's lifetime, so decryption only works for data encrypted with this instance's own public
 * key.
 */
package com.alvalin.wechatpay.phoneside.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaCipher {

	private RSAPrivateKey privateKey = null;
	private RSAPublicKey publicKey = null;
	KeyPairGenerator keyGenerator;

	public RsaCipher(int length) throws NoSuchAlgorithmException {
		keyGenerator = KeyPairGenerator.getInstance("RSA");
		// The length is the modulus size in bits, for example 1024 or 2048; the provider throws
		// InvalidParameterException for a size it does not support.
		keyGenerator.initialize(length);
		KeyPair keyPair = keyGenerator.generateKeyPair();

		this.privateKey = (RSAPrivateKey) keyPair.getPrivate();
		this.publicKey = (RSAPublicKey) keyPair.getPublic();
	}

	public String getPublicKey() {
		// getEncoded gives the X.509 SubjectPublicKeyInfo bytes, and Base64.DEFAULT inserts line
		// breaks, so the returned text can span several lines.
		return Base64.encodeToString(this.publicKey.getEncoded(),
				Base64.DEFAULT);
	}

	public String decrypt(String value) throws UnsupportedEncodingException,
			InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		// The sender must use the same PKCS#1 v1.5 padding; one block then holds at most the key
		// size in bytes minus 11, for example 117 bytes with a 1024-bit key.
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		byte[] Valuebuf = Base64.decode(value.getBytes("UTF-8"),Base64.DEFAULT);
		// Throws BadPaddingException if the input was not encrypted under this pair's public key
		// or was changed.
		byte[] Valuedecrypt = cipher.doFinal(Valuebuf);
		return new String(Valuedecrypt, "UTF-8");
	}
}
