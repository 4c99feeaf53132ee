/*
 * Reads only the common status fields of a response into a plain BaseBean, for replies whose
 * "data" part is not needed. Nothing else in the JSON is looked at.
 */
package com.talmetro.ljlife.parser;

import com.app.common.bean.BaseBean;
import com.app.common.parse.BaseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 简单json解析，不要data解析
 *
 * @Address com.talmetro.ljlife.parser
 */
public class SimpleParser extends BaseParser<BaseBean> {

	@Override
	public BaseBean parse(String response) throws JSONException {
		BaseBean bean = new BaseBean();

		JSONObject jsonObj = new JSONObject(response);
		parseStatus(bean, jsonObj);

		return bean;
	}

}
