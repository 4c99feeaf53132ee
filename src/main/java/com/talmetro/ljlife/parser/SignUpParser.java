/*
 * Parses the login or sign-up reply and, on success, makes the returned user the current one. The
 * UserBean built from "data" is attached to the result. Its mobile is saved to SharedPrefs and
 * used as the push alias, and the bean is set as the application's mUserBean. Finally it is
 * written to the local database, looked up by mobile.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.bean.SignUpBean;
import com.talmetro.ljlife.bean.UserBean;
import com.talmetro.ljlife.util.SharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 用户登录注册
 * @Address com.talmetro.ljlife.parser
 */
public class SignUpParser extends BaseParser<SignUpBean> {

	@Override
	public SignUpBean parse(String response) throws JSONException {
		SignUpBean mSignUpBean = null;
		if(TextUtils.isEmpty(response))
			return mSignUpBean;
		mSignUpBean = new SignUpBean();
		JSONObject resJson = new JSONObject(response);
		parseStatus(mSignUpBean, resJson);
		if (mSignUpBean.boolStatus) {
			JSONObject dataJson = ParseHelper.getJSONObject(resJson,"data");
			UserBean ub = new UserBean();
			mSignUpBean.data = ub;

			String mobile = ParseHelper.getString(dataJson,"mobile");
			String attentionCommunityId = ParseHelper.getString(dataJson,"attentionCommunityId");
			String attentionCommunityName = ParseHelper.getString(dataJson,"attentionCommunityName");

			// 未关注小区时沿用游客选择的小区
			if(TextUtils.isEmpty(attentionCommunityId)) {
				// Id and name are replaced together, so a reply with an empty id but a non-empty
				// name still ends up with the visitor's name.
				attentionCommunityId = SharedPrefs.getVisitorsCommunityId();
				attentionCommunityName = SharedPrefs.getVisitorsCommunityName();
			}

			ub.setMobile(mobile);
			ub.setToken(ParseHelper.getString(dataJson,"token"));
			ub.setAttentionCommunityId(attentionCommunityId);
			ub.setAttentionCommunityName(attentionCommunityName);

			SharedPrefs.putString("mobile",mobile);

			//设置推送设备别名
			JPushInterface.setAliasAndTags(LjshApplication.get(),mobile,null);

			LjshApplication.get().mUserBean = ub;

			// userbean 存储
			if (LjshApplication.get().mFinalDb.findById(mobile, UserBean.class) != null) {
				LjshApplication.get().mFinalDb.update(ub);
			} else {
				LjshApplication.get().mFinalDb.save(ub);
			}
		}
		return mSignUpBean;
	}
}
