/*
 * Holds uploaded image entries as UserIconBean items in data and renders them as JSON through
 * toString.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUpLoadBean extends BaseBean {
	public List<UserIconBean> data;

	/**
	 * Builds an object with status, message and a url_list array holding one img_url/show_img_url
	 * object per data entry; a JSONException is printed and the partly built object is returned.
	 */
	@Override
	public String toString() {
		JSONObject jb = new JSONObject();
		try {
			jb.put("status", status);
			jb.put("message", message);

			JSONArray ja = new JSONArray();
			for (UserIconBean bean : data) {
				JSONObject jb1 = new JSONObject();
				jb1.put("img_url", bean.imgUrl);
				jb1.put("show_img_url", bean.showImgUrl);
				ja.put(jb1);
			}

			jb.put("url_list", ja);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jb.toString();
	}
}
