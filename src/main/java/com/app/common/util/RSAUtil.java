package com.app.common.util;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/**
 * Password encryption agreed with the server: the key comes as hexadecimal modulus and exponent,
 * the ciphertext (RSA/ECB/PKCS1Padding) is sent as lower-case hex.
 */
public class RSAUtil {

    public static PublicKey getPublicKey(String modulus, String exponent)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        try {
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(modulus, 16), new BigInteger(exponent, 16));
            return KeyFactory.getInstance("RSA").generatePublic(spec);
        } catch (NumberFormatException | NullPointerException e) {
            throw new InvalidKeySpecException(e);
        }
    }

    /** Returns null when the key is missing or the data cannot be encrypted with it. */
    public static byte[] encryptData(byte[] data, PublicKey publicKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            AppLog.e("encryptData: " + e);
            return null;
        }
    }

    /** Lower-case hex of bytes; "" for null. */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
