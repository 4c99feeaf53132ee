/*
 * Maps a house list response to a HouseListBean with one HouseItemBean per element of "data",
 * copying twelve string fields such as building, cell, room, community, id card and source system.
 * Unlike the other BaseParser subclasses here, it has no empty-input check and does not consult
 * boolStatus.
 */
package com.talmetro.ljlife.parser;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.HouseItemBean;
import com.talmetro.ljlife.bean.HouseListBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseListParser extends BaseParser<HouseListBean> {

	@Override
	public HouseListBean parse(String data) throws JSONException {
		HouseListBean houseListResult = new HouseListBean();
		// With no empty-input guard, an empty string reaches the JSONObject constructor, which
		// throws JSONException.
		JSONObject jsonObj = new JSONObject(data);
		parseStatus(houseListResult, jsonObj);
		JSONArray array = ParseHelper.getJSONArray(jsonObj, "data");
		// The list is filled whenever data is an array, whatever the status; an empty array gives
		// an empty, non-null list.
		if(array != null){
			houseListResult.data = new ArrayList<HouseItemBean>();
			for(int i = 0; i < array.length(); i++){
				HouseItemBean houseitem = new HouseItemBean();
				JSONObject itemObj = ParseHelper.getJSONObject(array, i);
				houseitem.buildingNo = ParseHelper.getString(itemObj, "buildingNo");
				houseitem.cellNo = ParseHelper.getString(itemObj, "cellNo");
				houseitem.city = ParseHelper.getString(itemObj, "city");
				houseitem.communityId = ParseHelper.getString(itemObj, "communityId");
				houseitem.communityName = ParseHelper.getString(itemObj, "communityName");
				houseitem.houseId = ParseHelper.getString(itemObj, "houseId");
				houseitem.idCard = ParseHelper.getString(itemObj, "idCard");
				houseitem.partitionl = ParseHelper.getString(itemObj, "partitionl");
				houseitem.releFlag = ParseHelper.getString(itemObj, "releFlag");
				houseitem.roomNo = ParseHelper.getString(itemObj, "roomNo");
				houseitem.sourceSystem = ParseHelper.getString(itemObj, "sourceSystem");
				houseitem.sourceSystemId = ParseHelper.getString(itemObj, "sourceSystemId");
				houseListResult.data.add(houseitem);
			}
		}
		return houseListResult;
	}
}
