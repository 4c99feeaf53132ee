/*
 * Parses a community list response into a CityBean, reusing CityBean.City for each community with
 * its id, its "communityname" value as the name, and a first-spell value computed from that name.
 * Empty input returns null.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.exception.TokenExpiredException;
import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.CityBean;
import com.talmetro.ljlife.util.WordUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityParser extends BaseParser<CityBean> {

	@Override
	public CityBean parse(String data) throws JSONException, TokenExpiredException {
		CityBean bean = null;
		if(TextUtils.isEmpty(data)){
			return null;
		}else{
			JSONObject json_obj = new JSONObject(data);
			bean = new CityBean();
			parseStatus(bean, json_obj);
			// Unlike CityParser, this does not check boolStatus. The list is built whenever
			// "data" holds an array.
			JSONArray array = ParseHelper.getJSONArray(json_obj, "data");
			// An empty array still yields an empty, non-null list; only a missing array leaves
			// cityList unassigned.
			if(array != null){
				bean.cityList = new ArrayList<CityBean.City>();
				for(int i = 0; i < array.length(); i++){
					CityBean.City city =  bean.new City();
					JSONObject elem = ParseHelper.getJSONObject(array, i);
					city.id = ParseHelper.getString(elem, "id");
					// The key is lowercase communityname, unlike the camel-case communityName read
					// by the other community parsers.
					city.name = ParseHelper.getString(elem, "communityname");
					city.firstSpell=WordUtil.getFirstSpell(city.name);
					bean.cityList.add(city);
				}
			}
		}
		return bean;
	}
}
