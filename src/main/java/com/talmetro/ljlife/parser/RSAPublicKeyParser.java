/*
 * Reads the RSA public-key reply. An empty response returns null. Otherwise the status fields are
 * filled, and only a successful reply gets an RSABean holding the exponent and modulus strings
 * from the "data" object.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.RSABean;
import com.talmetro.ljlife.bean.RSAPublicKeyBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:	获取公钥
 * @Address		com.talmetro.ljlife.parser
 */
public class RSAPublicKeyParser extends BaseParser<RSAPublicKeyBean> {

	@Override
	public RSAPublicKeyBean parse(String response) throws JSONException {
		RSAPublicKeyBean bean;

		if (TextUtils.isEmpty(response))
			bean = null;
		else {
			bean = new RSAPublicKeyBean();
			JSONObject jsonObj = new JSONObject(response);
			parseStatus(bean, jsonObj);
			// On failure data is never created, so callers must check boolStatus before reading
			// the key parts.
			if(bean.boolStatus) {
				bean.data = new RSABean();

				JSONObject jsonItem = ParseHelper.getJSONObject(jsonObj, "data");
				bean.data.exponent = ParseHelper.getString(jsonItem, "exponent");
				bean.data.modulus = ParseHelper.getString(jsonItem, "modulus");
			}
		}
		return bean;
	}

}
