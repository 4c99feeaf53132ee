/*
 * Turns a JSON response into an AliSignBean, taking preSignStr and signResult from the data object
 * when boolStatus is true.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.AliSignBean;

import org.json.JSONException;
import org.json.JSONObject;

public class AliSignParser extends BaseParser<AliSignBean> {

	@Override
	public AliSignBean parse(String response) throws JSONException {
		// Empty or null input returns null without parsing.
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		AliSignBean aliSignBean = new AliSignBean();
		JSONObject jsonObj = new JSONObject(response);
		super.parseStatus(aliSignBean, jsonObj);
		if (aliSignBean.boolStatus) {
			JSONObject obj = ParseHelper.getJSONObject(jsonObj, "data");
			// Without a data object both strings stay as the bean set them, while the status
			// fields are still filled.
			if (obj != null) {
				aliSignBean.preSignStr = ParseHelper.getString(obj,
						"preSignStr");
				aliSignBean.signResult = ParseHelper.getString(obj,
						"signResult");
			}
		}
		return aliSignBean;
	}

}
