/*
 * Parses the logged-in user's profile into a UserDetailBean. On a successful status it also saves
 * the full response text in SharedPrefs, so the profile can be read again later. Empty input
 * yields null.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.UserDetailBean;
import com.talmetro.ljlife.util.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取个人信息请求解析器
 *
 */
public class UserInfoDetailParse extends BaseParser<UserDetailBean> {


    @Override
    public UserDetailBean parse(String data) throws JSONException {
        UserDetailBean bean = null;
        if (!TextUtils.isEmpty(data)) {
            JSONObject json = new JSONObject(data);
            bean = new UserDetailBean();
            parseStatus(bean, json);

            if (bean.boolStatus) {
                JSONObject dataJson = ParseHelper.getJSONObject(json, "data");
                // bean.data is not created here, so UserDetailBean must already provide it.
                bean.data.id = ParseHelper.getString(dataJson, "id");
                bean.data.userName = ParseHelper.getString(dataJson, "userName");
                bean.data.userType = ParseHelper.getString(dataJson, "userType");
                // The avatar field is filled from the "userIcon" key, not "avatar".
                bean.data.avatar = ParseHelper.getString(dataJson, "userIcon");
                bean.data.nickName = ParseHelper.getString(dataJson, "nickName");
                bean.data.twoCode = ParseHelper.getString(dataJson, "twoCode");
                bean.data.email = ParseHelper.getString(dataJson, "email");
                // The whole raw response, with its status fields, is stored, not just "data". A
                // failed status leaves the stored copy unchanged.
                SharedPrefs.setUserInfoDetail(data);
            }
        }

        return bean;
    }
}
