/*
 * Turns an activity-list JSON response into an ActiveListBean holding one page: pageNo, count,
 * pageSize and a list of ActiveBean items, each with its own image list. parseStatus runs first
 * and the data object is read only when boolStatus is true.
 */
package com.talmetro.ljlife.parser;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.ActiveDataBean;
import com.talmetro.ljlife.bean.ActiveListBean;
import com.talmetro.ljlife.bean.TopicListItemImgBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveListParser extends BaseParser<ActiveListBean> {

	@Override
	public ActiveListBean parse(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		ActiveListBean listBean = new ActiveListBean();
		super.parseStatus(listBean, json);
		if (listBean.boolStatus) {
			JSONObject dataObject = ParseHelper.getJSONObject(json, "data");
			// A success status with no data object returns null instead of the bean, while a
			// failed status still returns the bean; callers must handle both.
			if (dataObject == null) return null;
			listBean.data = new ActiveDataBean();
			listBean.data.pageNo =  ParseHelper.getInt(dataObject, "pageNo");
			listBean.data.count = ParseHelper.getInt(dataObject, "count");
			listBean.data.pageSize = ParseHelper.getInt(dataObject, "pageSize");
			JSONArray jsonArray =  ParseHelper.getJSONArray(dataObject, "list");
			// A missing or empty list array leaves data.list null rather than an empty list.
			if (jsonArray!=null && jsonArray.length() > 0) {
				listBean.data.list = new ArrayList<>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject listItemObject = ParseHelper.getJSONObject(jsonArray, i);
					// Null entries are skipped, so the list can be shorter than the array: 5
					// entries with one null give 4 items.
					if(listItemObject!=null) {
						// ActiveBean is an inner class of ActiveDataBean, so it is created through
						// the data instance set above.
						ActiveDataBean.ActiveBean activeItemBean = listBean.data.new ActiveBean();
						activeItemBean.id =  ParseHelper.getString(listItemObject, "id");
						activeItemBean.activityTitle = ParseHelper.getString(listItemObject, "activityTitle");
						activeItemBean.activityContent = ParseHelper.getString(listItemObject, "activityContent");
						activeItemBean.showTime = ParseHelper.getString(listItemObject, "showTime");
						activeItemBean.startTime = ParseHelper.getString(listItemObject, "startTime");
						activeItemBean.endTime = ParseHelper.getString(listItemObject, "endTime");
						activeItemBean.activityMobile = ParseHelper.getString(listItemObject, "activityMobile");
						activeItemBean.activityAddress = ParseHelper.getString(listItemObject, "activityAddress");
						activeItemBean.browseNum = ParseHelper.getString(listItemObject, "browseNum");
						activeItemBean.publisher = ParseHelper.getString(listItemObject, "publisher");
						activeItemBean.typeName = ParseHelper.getString(listItemObject, "typeName");
						activeItemBean.commentNum = ParseHelper.getInt(listItemObject, "commentNum");
						activeItemBean.applyNum = ParseHelper.getInt(listItemObject, "applyNum");
						activeItemBean.userIcon = ParseHelper.getString(listItemObject, "userIcon");

						// The item is added before its images are parsed; since the list holds the
						// same object, the images filled in below still show on it.
						listBean.data.list.add(activeItemBean);

						JSONArray imgJsonArray = ParseHelper.getJSONArray(listItemObject, "images");
						// Images follow the same rule as in the detail parser: a list only for a
						// non-empty array, one TopicListItemImgBean per entry.
						if(imgJsonArray!=null && imgJsonArray.length() > 0){
							activeItemBean.images = new ArrayList<>();
							for (int j =0;j<imgJsonArray.length();j++) {
								JSONObject imgJsonObject = ParseHelper.getJSONObject(imgJsonArray, j);
								TopicListItemImgBean topicListItemImgBean = new TopicListItemImgBean();
								topicListItemImgBean.id = ParseHelper.getString(imgJsonObject, "id");
								topicListItemImgBean.topicId = ParseHelper.getString(imgJsonObject, "topicId");
								topicListItemImgBean.url = ParseHelper.getString(imgJsonObject, "url");
								topicListItemImgBean.breviaryUrl = ParseHelper.getString(imgJsonObject, "breviaryUrl");
								activeItemBean.images.add(topicListItemImgBean);
							}
						}
					}
				}
			}

		}
		return listBean;
	}

}
