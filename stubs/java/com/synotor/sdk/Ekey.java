// Stand-in for the Synotor door-lock SDK's Ekey (not served by any registry).
package com.synotor.sdk;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * An eKey (issued by the lock server for one user and lock) is Base64 (NO_WRAP) of the UTF-8 text
 * "devKey,res,resIdentity": devKey the lock's 16-byte XXTEA key as 32 hex digits, res a decimal number (its low
 * byte is sent as the "verified" byte), resIdentity the holder's identity (e.g. the mobile number).
 * plain: the string is already the decoded text.
 */
class Ekey {
    private static String part(String eKey, boolean plain, int index) {
        String text = plain ? eKey : new String(Base64.decode(eKey, Base64.NO_WRAP), Charset.forName("UTF-8"));
        return text.split(",", 3)[index];
    }

    static String getDevKey(String eKey, boolean plain) {
        return part(eKey, plain, 0);
    }

    static String getRes(String eKey, boolean plain) {
        return part(eKey, plain, 1);
    }

    static String getResIdentity(String eKey, boolean plain) {
        return part(eKey, plain, 2);
    }
}
