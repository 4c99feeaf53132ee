package com.talmetro.ljlife.util;

import java.util.regex.Pattern;

/**
 * Input checks of the sign-in, sign-up, password and profile forms.
 */
public class RegExpTool {

    // 11位手机号，以1开头
    public static boolean matchPhoneNum(String s) {
        return s != null && Pattern.matches("1\\d{10}", s);
    }

    // 密码为6-16位字母或数字
    public static boolean matchPwd(String s) {
        return s != null && Pattern.matches("[A-Za-z0-9]{6,16}", s);
    }

    // 短信验证码：4-6位数字
    public static boolean matchVerifyCode(String s) {
        return s != null && Pattern.matches("\\d{4,6}", s);
    }

    // 图片验证码：4-6位字母或数字
    public static boolean matchCaptchaCode(String s) {
        return s != null && Pattern.matches("[A-Za-z0-9]{4,6}", s);
    }

    // 邀请码：字母或数字
    public static boolean matchInviteCode(String s) {
        return s != null && Pattern.matches("[A-Za-z0-9]{4,16}", s);
    }

    // 昵称：中文、英文、数字
    public static boolean matchNickName(String s) {
        return s != null && Pattern.matches("[\\u4e00-\\u9fa5A-Za-z0-9]+", s);
    }

    /**
     * Drops trailing zeros of a decimal and then a trailing dot: "12.50" gives "12.5", "12.0"
     * gives "12".
     */
    public static String subZeroAndDot(String s) {
        if (s != null && s.indexOf('.') > 0) {
            s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return s;
    }
}
