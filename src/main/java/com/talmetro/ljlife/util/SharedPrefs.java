/*
 * Gives static access to one private SharedPreferences file with user data: the raw user and
 * user-detail JSON, nickname, avatar, and the visitor community id and name. The file also holds a
 * flag for the new-version dialog. Every write goes through commit, which writes synchronously and
 * returns whether it succeeded. The user and detail strings are stored as given and parsed into
 * beans only when read. cleanSpData wipes the user entries along with the user row in the app
 * database and the in-memory user bean.
 */
package com.talmetro.ljlife.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.bean.SignUpBean;
import com.talmetro.ljlife.bean.UserBean;
import com.talmetro.ljlife.bean.UserDetailBean;
import com.talmetro.ljlife.parser.SignUpParser;
import com.talmetro.ljlife.parser.UserInfoDetailParse;

import org.json.JSONException;

public class SharedPrefs {
    private static String NAME = "lejiahui_shared_prefs";// 文件名

    /**
     * Read once when the class loads, so LjshApplication.get() must already return the application
     * by then.
     */
    private static Context context = LjshApplication.get();

    public static String KEY_USER_BEAN = "user_bean";
    private static String KEY_USER_DETAIL = "user_detail";

    public static String VISITORS_COMMUNITYID = "visitiors_communityid";
    public static String VISITORS_COMMUNITYNAME = "visitiors_communityname";

    public static final String KEY_ENCODED_PWD = "encoded_pwd";

    public static SharedPreferences getSharedPrefs() {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharedPreferences.Editor getEditor() {
        return getSharedPrefs().edit();
    }

    public static boolean putString(String key, String value) {
        // commit writes before returning and returns false if the write fails; a null value
        // removes the key.
        return getEditor().putString(key, value).commit();
    }

    public static String getString(String key) {
        // A missing key reads as null.
        return getSharedPrefs().getString(key, null);
    }

    /** 获取是否显示版本更新弹框 **/
    public static boolean isCheckNewVersion() {
        // Defaults to true, so the dialog is shown until setNewVersion(false) has been stored.
        return getSharedPrefs().getBoolean("newVersionDialog", true);
    }

    /**
     * 设置是否弹新版本的dialog
     *
     * @param isShow 是否显示
     */
    public static void setNewVersion(boolean isShow) {
        getEditor().putBoolean("newVersionDialog", isShow).commit();
    }

    public static boolean setUserBean(String userBean) {
        // An empty string is stored as null, which removes the key, so getUserBean later reads
        // null.
        if (TextUtils.isEmpty(userBean)) {
            return putString(KEY_USER_BEAN, null);
        } else {
            return putString(KEY_USER_BEAN, userBean);
        }
    }

    public static SignUpBean getUserBean() {
        SignUpBean bean = null;
        try {
            // The stored string, null when absent, goes straight to SignUpParser; a JSONException
            // is printed and the method returns null.
            bean = new SignUpParser().parse(getString(KEY_USER_BEAN));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bean;
    }

    public static String getVisitorsCommunityId() {
        return getString(VISITORS_COMMUNITYID);
    }

    public static boolean setVisitorsCommunityId(String VisitorsCommunityId) {
        return putString(VISITORS_COMMUNITYID, VisitorsCommunityId);
    }

    public static String getVisitorsCommunityName() {
        return getString(VISITORS_COMMUNITYNAME);
    }

    public static boolean setVisitorsCommunityName(String VisitorsCommunityName) {
        return putString(VISITORS_COMMUNITYNAME, VisitorsCommunityName);
    }

    public static boolean setUserNickName(String nickName) {
        return putString("nickName", nickName);
    }

    public static String getUserNickName() {
        return getString("nickName");
    }

    public static void setUserAvatar(String userAvatar) {
        putString("avatar", userAvatar);
    }

    public static String getUserAvatar() {
        return getString("avatar");
    }

    public static boolean setUserInfoDetail(String userDetail) {
        return putString(KEY_USER_DETAIL, userDetail);
    }

    public static UserDetailBean getUserDetailBean() {
        String userDetail = getString(KEY_USER_DETAIL);
        // Missing or empty detail returns null without calling the parser.
        if (!TextUtils.isEmpty(userDetail)) {
            try {
                return new UserInfoDetailParse()
                        .parse(userDetail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static String getEncodedPwd() {
        return getString(KEY_ENCODED_PWD);
    }

    /**
     * 清除本地保存的用户数据
     */
    public static void cleanSpData() {
        // The mobile number is read before it is cleared because it is the id of the UserBean row
        // removed from mFinalDb below.
        String loginMobile = getString("mobile");
        setUserAvatar(null);
        setUserInfoDetail(null);
        setUserNickName(null);
        setVisitorsCommunityId(null);
        setVisitorsCommunityName(null);
        if (!TextUtils.isEmpty(loginMobile)){
            LjshApplication.get().mFinalDb.deleteById(UserBean.class, loginMobile);
        }
        // Cleared after the database delete. The new-version flag and the encoded_pwd entry stay
        // in place.
        putString("mobile",null);
        LjshApplication.get().mUserBean = null;
        setUserBean(null);
    }

    private static void clearWebCookies() {
        // Removes every cookie from the process-wide WebView CookieManager.
        CookieManager.getInstance().removeAllCookie();
    }
}
