/*
 * Turns a JSON response string into a CityBean holding a list of cities, each with an id, code,
 * name and a first-spell value computed from the name by WordUtil. The list is built only when
 * boolStatus is true after parseStatus and a "data" key is present. Empty or null input yields
 * null rather than a bean.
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

public class CityParser extends BaseParser<CityBean> {

	@Override
	public CityBean parse(String data) throws JSONException, TokenExpiredException {
		CityBean bean = null;
		if(TextUtils.isEmpty(data)){
			return null;
		}else{
			JSONObject json_obj = new JSONObject(data);
			bean = new CityBean();
			parseStatus(bean, json_obj);
			if(bean.boolStatus && ParseHelper.has(json_obj, "data")){
				JSONArray array = ParseHelper.getJSONArray(json_obj, "data");
				bean.cityList = new ArrayList<CityBean.City>();
				for(int i = 0; i < array.length(); i++){
					CityBean.City city =  bean.new City();
					JSONObject elem = ParseHelper.getJSONObject(array, i);
					city.id = ParseHelper.getString(elem, "id");
					city.code = ParseHelper.getString(elem, "code");
					city.name = ParseHelper.getString(elem, "name");
					// firstSpell is derived from name, so name must be assigned before this line.
					city.firstSpell=WordUtil.getFirstSpell(city.name);
					bean.cityList.add(city);
				}
			}
		}
		return bean;
	}
}
