/*
 * Holds HouseItemBean entries in data; toString serialises them as a JSON array rather than
 * describing the bean itself.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseListBean extends BaseBean {

	public List<HouseItemBean> data;

	/**
	 * Returns null when data is null or a JSONException occurs; null items are skipped, so a list
	 * of one null and one house gives a one-element array. Each object gets only the ten fields
	 * put below, and BaseBean's fields are not written.
	 */
	@Override
	public String toString() {
		String str = null;

		try {
			if (data != null) {
				JSONArray ja = new JSONArray();
				for (HouseItemBean item:data){
					if (item != null){
						JSONObject jb = new JSONObject();
						jb.put("buildingNo", item.buildingNo);
						jb.put("cellNo", item.cellNo);
						jb.put("city", item.city);
						jb.put("communityId", item.communityId);
						jb.put("communityName", item.communityName);
						jb.put("houseId", item.houseId);
						jb.put("idCard", item.idCard);
						jb.put("partitionl", item.partitionl);
						jb.put("releFlag", item.releFlag);
						jb.put("roomNo", item.roomNo);
						ja.put(jb);
					}
				}

				str = ja.toString();
			}
		}catch (JSONException e){}

		return str;
	}
}
