/*
 * Turns a JSON response into a CheckFunctionOwnerBean whose data is a single
 * PropertyFunctionItemBean, built from the data object only when boolStatus is true.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.CheckFunctionOwnerBean;
import com.talmetro.ljlife.bean.PropertyFunctionItemBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能归属校验接口解析类
 * */
public class CheckFunctionOwnerParser extends BaseParser<CheckFunctionOwnerBean> {

	@Override
	public CheckFunctionOwnerBean parse(String response) throws JSONException {
		// Empty or null input returns null; malformed JSON throws from the JSONObject constructor.
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		CheckFunctionOwnerBean checkFunctionOwnerBean = new CheckFunctionOwnerBean();
		JSONObject jsonObject = new JSONObject(response);
		super.parseStatus(checkFunctionOwnerBean, jsonObject);
		if (checkFunctionOwnerBean.boolStatus) {
			JSONObject jsonData = ParseHelper.getJSONObject(jsonObject, "data");
			// Every field, including the sort order and the login and relevance statuses, is kept
			// as a string exactly as sent.
			PropertyFunctionItemBean propertyFunctionItemBean = new PropertyFunctionItemBean();
			propertyFunctionItemBean.functionCode = ParseHelper.getString(jsonData, "functionCode");
			propertyFunctionItemBean.functionName = ParseHelper.getString(jsonData, "functionName");
			propertyFunctionItemBean.functionType = ParseHelper.getString(jsonData, "functionType");
			propertyFunctionItemBean.functionImg = ParseHelper.getString(jsonData, "functionImg");
			propertyFunctionItemBean.functionUrl = ParseHelper.getString(jsonData, "functionUrl");
			propertyFunctionItemBean.functionSort = ParseHelper.getString(jsonData, "functionSort");
			propertyFunctionItemBean.loginStatus = ParseHelper.getString(jsonData, "loginStatus");
			propertyFunctionItemBean.relevanceStatus = ParseHelper.getString(jsonData, "relevanceStatus");

			// data is assigned only on success, so a failed status leaves it as the bean set it.
			checkFunctionOwnerBean.data = propertyFunctionItemBean;
		}
		return checkFunctionOwnerBean;
	}

}
