// Stand-in for the Synotor door-lock SDK's Communication (not served by any registry): field encodings.
package com.synotor.sdk;

import java.nio.charset.Charset;

class Communication {
    static String byteToHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }

    /** The identity's UTF-8 bytes. */
    static byte[] phoneTobyteArray(String phone) {
        return phone.getBytes(Charset.forName("UTF-8"));
    }

    /** The verified byte, then the identity's bytes. */
    static byte[] phoneTobyteArray(String phone, byte verified) {
        return ResolveUtils.concat(new byte[]{verified}, phoneTobyteArray(phone));
    }

    /** "yyyy-MM-dd HH:mm:ss" (any separators) to the bytes yy, MM, dd, HH, mm, ss. */
    static byte[] handleStringTime(String time) {
        String digits = time.replaceAll("\\D", "");
        byte[] out = new byte[6];
        for (int i = 0; i < 6; i++) out[i] = (byte) Integer.parseInt(digits.substring(2 + 2 * i, 4 + 2 * i));
        return out;
    }

    /** A numeric password, one byte per digit. */
    static byte[] handleStringPwd(String pwd) {
        byte[] out = new byte[pwd.length()];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Character.digit(pwd.charAt(i), 10);
        return out;
    }
}
