/*
 * Reads the status, then turns each entry of the "data" array into a TestItem with an int id and a
 * string name.
 */
package com.talmetro.ljlife.parser;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.TestBean;
import com.talmetro.ljlife.bean.TestItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function: 测试
 * @Address com.talmetro.ljlife.parser
 */
public class TestParser extends BaseParser<TestBean> {

	@Override
	public TestBean parse(String response) throws JSONException {
		
		TestBean bean = new TestBean();
		JSONObject jsonObj = new JSONObject(response);
		parseStatus(bean, jsonObj);
		JSONArray jsonArray = ParseHelper.getJSONArray(jsonObj, "data");
		// The list is always created, and the null check in the loop condition means a missing
		// array simply leaves it empty.
		bean.data = new ArrayList<TestItem>();
		for(int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
			JSONObject jsonItem = ParseHelper.getJSONObject(jsonArray, i);
			TestItem item = new TestItem();
			item.id = ParseHelper.getInt(jsonItem, "id");
			item.name = ParseHelper.getString(jsonItem, "name");
			bean.data.add(item);
		}
		return bean;
	}
}
