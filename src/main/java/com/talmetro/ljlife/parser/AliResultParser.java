/*
 * Turns a JSON response into an AliResultBean, copying result_code and return_msg from the data
 * object when boolStatus is true.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.AliResultBean;

import org.json.JSONException;
import org.json.JSONObject;

public class AliResultParser extends BaseParser<AliResultBean> {

	@Override
	public AliResultBean parse(String response) throws JSONException {
		// An empty or null response returns null before any JSON parsing, so no JSONException is
		// thrown for it.
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		JSONObject obj = new JSONObject(response);
		AliResultBean bean = new AliResultBean();
		super.parseStatus(bean, obj);
		if (bean.boolStatus) {
			JSONObject data = ParseHelper.getJSONObject(obj, "data");
			if (obj != null) {
				bean.result_code = ParseHelper.getString(data, "result_code");
				bean.return_msg = ParseHelper.getString(data, "return_msg");
			}
		}
		return bean;
	}

}
