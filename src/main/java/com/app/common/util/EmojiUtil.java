/*
 * Walks strings by code point, so a surrogate pair is tested as one character, and either reports
 * the first emoji found or rebuilds the string without them.
 */
package com.app.common.util;

public class EmojiUtil {

    public static boolean containsEmoji(String text) {
        // Advancing by charCount steps over both halves of a pair, e.g. U+1F600 takes two chars.
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (isEmoji(cp)) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    public static String filterEmoji(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (!isEmoji(cp)) {
                sb.appendCodePoint(cp);
            }
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    /** Emoji and pictograph blocks, plus the joiner, variation selectors and keycap mark. */
    private static boolean isEmoji(int cp) {
        // All ranges are inclusive; code points above U+FFFF, such as 0x1F600, fall in the first
        // one.
        return (cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0x2300 && cp <= 0x23FF) || (cp >= 0x2B00 && cp <= 0x2BFF)
                || (cp >= 0xFE00 && cp <= 0xFE0F) || cp == 0x200D || cp == 0x20E3;
    }
}
