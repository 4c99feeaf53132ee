/*
 * Turns a device-list JSON response into a BleDeviceBean. It implements IParser directly, so
 * status and msg are read here as strings instead of through parseStatus, and the device list is
 * parsed regardless of status.
 */
package com.talmetro.ljlife.parser;

import com.app.common.parse.IParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.BleDeviceBean;
import com.talmetro.ljlife.bean.BleDeviceItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 蓝牙设备列表接口解析类
 * */
public class BleDeviceParser implements IParser<BleDeviceBean>{
	
	@Override
	public BleDeviceBean parse(String response) throws JSONException {
		JSONObject jsonObj = new JSONObject(response);
		BleDeviceBean bleDeviceBean = new BleDeviceBean();
		bleDeviceBean.status = ParseHelper.getString(jsonObj, "status");
		bleDeviceBean.msg = ParseHelper.getString(jsonObj, "msg");
		JSONArray jsonArray = ParseHelper.getJSONArray(jsonObj, "dev_list");
		// An empty dev_list array gives an empty list, while a missing one leaves dev_list null.
		if (jsonArray != null) {
			bleDeviceBean.dev_list = new ArrayList<>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonItem = ParseHelper.getJSONObject(jsonArray, i);
				if(jsonItem!=null){
					BleDeviceItem devItem = new BleDeviceItem();
					devItem.sn = ParseHelper.getString(jsonItem,"sn");
					// toUpperCase() uses the default locale, so a mac of aa:bb:cc is stored as
					// AA:BB:CC.
					devItem.mac = ParseHelper.getString(jsonItem, "mac").toUpperCase();
					devItem.key = ParseHelper.getString(jsonItem, "key");
					devItem.name = ParseHelper.getString(jsonItem, "name");
					bleDeviceBean.dev_list.add(devItem);
				}
			}
		}
		return bleDeviceBean;
	}

}
