/*
 * Parses only the common status fields of a response into a plain BaseBean; any data object is
 * ignored.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.bean.BaseBean;
import com.app.common.parse.BaseParser;
import com.app.common.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseCommonParser extends BaseParser<BaseBean> {

	@Override
	public BaseBean parse(String response) throws JSONException {
		// The raw response is logged at error level before the empty check, so null or empty input
		// is logged too.
		AppLog.e(this, response);
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		BaseBean baseBean = new BaseBean();
		JSONObject jsonObject = new JSONObject(response);
		super.parseStatus(baseBean, jsonObject);
		return baseBean;
	}

}
