package com.talmetro.ljlife.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 提取首字字母工具类
 */
public class WordUtil {

    /**
     * 获取首字拼音的大写首字母
     * @param chinese 要提取的文字
     * @return 大写首字母
     */
    public static String getFirstSpell(String chinese) {
        // Only the first character is read, and for a character with several readings the first
        // reading wins; a character with no pinyin (a letter, digit or sign) stands for itself.
        String[] sp = PinyinHelper.toHanyuPinyinStringArray(chinese.charAt(0));
        return (sp == null ? String.valueOf(chinese.charAt(0)) : sp[0]).substring(0, 1).toUpperCase();
    }
}
