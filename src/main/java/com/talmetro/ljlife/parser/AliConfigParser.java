/*
 * Turns a JSON response into an AliConfigBean with partner, seller and notifyUrl taken from the
 * data object.
 */
package com.talmetro.ljlife.parser;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.AliConfigBean;

import org.json.JSONException;
import org.json.JSONObject;

public class AliConfigParser extends BaseParser<AliConfigBean> {

	@Override
	public AliConfigBean parse(String response) throws JSONException {
		JSONObject jsonObj = new JSONObject(response);
		AliConfigBean aliConfigBean = new AliConfigBean();
		super.parseStatus(aliConfigBean, jsonObj);
		// Unlike the other parsers here, data is read without checking boolStatus, so the config
		// object is built even for a failed status.
		JSONObject dataObj = ParseHelper.getJSONObject(jsonObj, "data");
		aliConfigBean.data = aliConfigBean.new AliConfig();
		aliConfigBean.data.partner = ParseHelper.getString(dataObj, "partner");
		aliConfigBean.data.seller = ParseHelper.getString(dataObj, "seller");
		aliConfigBean.data.notifyUrl = ParseHelper.getString(dataObj, "notifyUrl");
		return aliConfigBean;
	}

}
