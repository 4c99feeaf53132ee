/*
 * Parses the server's WeChat prepay order into a WXPreOrderBean. This holds the appid, partner id,
 * prepay id, nonce, timestamp, package and sign needed to start a payment.
 */
package com.talmetro.ljlife.parser;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.app.common.util.AppLog;
import com.talmetro.ljlife.bean.WXPreOrderBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * des:微信预付单解析器
 *
 */
public class WXPreOrderParser extends BaseParser<WXPreOrderBean> {
	@Override
	public WXPreOrderBean parse(String data) throws JSONException {
		// There is no empty-input check, so blank text throws JSONException.
		JSONObject jsonObj = new JSONObject(data);
		AppLog.e("支付====jsonObj===" + jsonObj);
		WXPreOrderBean bean = new WXPreOrderBean();
		parseStatus(bean, jsonObj);
		if (bean.boolStatus) {
			JSONObject dataObj = ParseHelper.getJSONObject(jsonObj, "data");
			// data is created only on success, so on a failed status bean.data keeps whatever
			// WXPreOrderBean starts with.
			bean.data = bean.new WXPreOrder();
			bean.data.appid = ParseHelper.getString(dataObj, "appid");
			bean.data.partnerid = ParseHelper.getString(dataObj, "partnerid");
			bean.data.prepayid = ParseHelper.getString(dataObj, "prepayid");
			bean.data.noncestr = ParseHelper.getString(dataObj, "noncestr");
			bean.data.timestamp = ParseHelper.getString(dataObj, "timestamp");
			// "package" is a Java keyword, so the value goes into packageValue.
			bean.data.packageValue = ParseHelper.getString(dataObj, "package");
			bean.data.sign = ParseHelper.getString(dataObj, "sign");
		}
		return bean;
	}
}
