/*
 * Turns a property-notice JSON reply into a PropertyNoticeBean. An empty response gives null.
 * Otherwise the status is read first, and the single notice under "data" (articleId, content,
 * createTime and title) is copied only when that status reports success.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.PropertyNoticeBean;
import com.talmetro.ljlife.bean.PropertyNoticeDataBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:	物业公告内容 -解析类
 * @Address		com.talmetro.ljlife.parser
 */
public class PropertyNoticeParser extends BaseParser<PropertyNoticeBean> {

	@Override
	public PropertyNoticeBean parse(String response) throws JSONException {

		PropertyNoticeBean bean = null;
		if(TextUtils.isEmpty(response))
			return bean;
		bean = new PropertyNoticeBean();
		JSONObject jsonObj = new JSONObject(response);
		parseStatus(bean, jsonObj);
		
		// A failed status returns the bean with only its status fields set and data unassigned, so
		// callers must check boolStatus before touching data.
		if(bean==null || !bean.boolStatus) 
			return bean;
		
		PropertyNoticeDataBean dataBean = new PropertyNoticeDataBean();
		JSONObject jsonData = ParseHelper.getJSONObject(jsonObj, "data");
		dataBean.articleId = ParseHelper.getString(jsonData, "articleId");
		dataBean.content = ParseHelper.getString(jsonData, "content");
		dataBean.createTime = ParseHelper.getString(jsonData, "createTime");
		dataBean.title = ParseHelper.getString(jsonData, "title");
		
		bean.data = dataBean;
		return bean;
	}
}
