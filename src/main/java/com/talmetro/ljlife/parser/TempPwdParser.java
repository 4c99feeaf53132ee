/*
 * Builds a TempPwdBean from the temporary-password reply. It reads status and msg directly as
 * strings rather than through a shared status step, and collects one TempPwdItem (sn, name, pwd)
 * per device from the "dev_list" array.
 */
package com.talmetro.ljlife.parser;

import com.app.common.parse.IParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.TempPwdBean;
import com.talmetro.ljlife.bean.TempPwdItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 临时密码的解析类
 *
 * @Address com.talmetro.ljlife.parser
 */
public class TempPwdParser implements IParser<TempPwdBean> {

	@Override
	public TempPwdBean parse(String response) throws JSONException {
		
		JSONObject jsonObj = new JSONObject(response);
		TempPwdBean bean = new TempPwdBean();
		bean.status = ParseHelper.getString(jsonObj, "status");
		bean.msg = ParseHelper.getString(jsonObj, "msg");
		JSONArray jsonArray = ParseHelper.getJSONArray(jsonObj, "dev_list");
		// Without a dev_list array the list is never created. With one, null entries are skipped,
		// so an array of three where one entry is null yields two items.
		if(jsonArray != null) {
			bean.dev_list = new ArrayList<TempPwdItem>();
			for(int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonItem = ParseHelper.getJSONObject(jsonArray, i);
				if(jsonItem != null) {
					TempPwdItem item = new TempPwdItem();
					item.sn = ParseHelper.getString(jsonItem, "sn");
					item.name = ParseHelper.getString(jsonItem, "name");
					item.pwd = ParseHelper.getString(jsonItem, "pwd");
					bean.dev_list.add(item);
				}
			}
		}
		return bean;
	}

}
