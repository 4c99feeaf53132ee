/*
 * Parses the SMS verification-code reply. An empty response gives null. Otherwise the status is
 * read, and on success the updatePasswordToken from "data" is copied into the bean's data.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.SmsCodeBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:   获取手机验证码
 * @Address com.talmetro.ljlife.parser
 */
public class SmsCodeParser extends BaseParser<SmsCodeBean>{

	@Override
	public SmsCodeBean parse(String response) throws JSONException {
		SmsCodeBean smsCodeBean=null;
		if(TextUtils.isEmpty(response))
		     return smsCodeBean;
		JSONObject dataJSON = new JSONObject(response);
		smsCodeBean = new SmsCodeBean();
		parseStatus(smsCodeBean, dataJSON);
		if(smsCodeBean.boolStatus) {
			JSONObject mData = ParseHelper.getJSONObject(dataJSON, "data");
            // A successful reply without a "data" object leaves the token unset instead of reading
            // from a missing object.
            if(mData!=null){
            
				smsCodeBean.data.updatePasswordToken =  ParseHelper.getString(mData,"updatePasswordToken");
				
            }
		}

		return smsCodeBean;
	}

}
