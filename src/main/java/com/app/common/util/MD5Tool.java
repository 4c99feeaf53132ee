/*
 * Hashes text with MD5 and formats the digest with RSAUtil's hex writer.
 */
package com.app.common.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Tool {

    /** Lower-case hex MD5 of the UTF-8 bytes of text. */
    public static String toMd5(String text) {
        try {
            // String.valueOf turns a null text into "null", which is then hashed instead of
            // throwing.
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes("UTF-8"));
            return RSAUtil.toHexString(digest);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Java platforms must support MD5 and UTF-8, so these are rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
