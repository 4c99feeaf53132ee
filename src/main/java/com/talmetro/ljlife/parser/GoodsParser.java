/*
 * Builds a GoodsBean from a goods list response: the total from "totall" and one GoodsInfo per
 * element of "data", carrying id, goodsSn, goodsSkuId, name, image, marketPrice as a float and
 * sumNumber as an int. Empty input returns null.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.GoodsBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsParser extends BaseParser<GoodsBean> {

	@Override
	public GoodsBean parse(String data) throws JSONException {
		GoodsBean goodsList = null;
		if(TextUtils.isEmpty(data))
			return null;
		else {
			JSONObject jsonObject = new JSONObject(data);
			goodsList = new GoodsBean();
			parseStatus(goodsList, jsonObject);
			if(goodsList.boolStatus){
				// The list is created before the array is checked, so a successful status gives a
				// non-null list, empty when data is missing.
				goodsList.data = new ArrayList<GoodsBean.GoodsInfo>();
				goodsList.totall = ParseHelper.getInt(jsonObject, "totall");
				JSONArray array = ParseHelper.getJSONArray(jsonObject, "data");
				if(array != null){
					for(int i = 0; i < array.length(); i++){
						GoodsBean.GoodsInfo goodsInfo = goodsList.new GoodsInfo();
						// An element that is not a JSON object makes org.json throw JSONException
						// here, ending the whole parse.
						JSONObject obj = array.getJSONObject(i);
						goodsInfo.id = ParseHelper.getString(obj, "id");
						goodsInfo.goodsSn = ParseHelper.getString(obj, "goodsSn");
						goodsInfo.goodsName = ParseHelper.getString(obj, "goodsName");
						goodsInfo.goodsImage = ParseHelper.getString(obj, "goodsImage");
						goodsInfo.marketPrice = ParseHelper.getFloat(obj, "marketPrice");
						goodsInfo.sumNumber = ParseHelper.getInt(obj, "sumNumber");
						goodsInfo.goodsSkuId = ParseHelper.getString(obj, "goodsSkuId");
						goodsList.data.add(goodsInfo);
					}
				}
			}
		}
		return goodsList;
	}

}
