package com.app.common.util;

public class CommonUtils {

    private static final int MAX_NAME_LENGTH = 10;

    /** Full-width letters, digits, signs and spaces become their half-width forms. */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {
                c[i] = (char) (c[i] - 0xFEE0);
            }
        }
        return new String(c);
    }

    /** Cuts a name longer than 10 characters to its first 10 followed by "...". */
    public static String ToInterceptTextView(String text) {
        if (text != null && text.length() > MAX_NAME_LENGTH) {
            return text.substring(0, MAX_NAME_LENGTH) + "...";
        }
        return text;
    }
}
