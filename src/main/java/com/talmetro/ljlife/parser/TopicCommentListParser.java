/*
 * Parses one page of comments for a neighbourhood-circle topic. The raw response is logged and an
 * empty one returns null. Otherwise the status is read first, and only on success is the "data"
 * object turned into a TopicCommentBean carrying count, pageNo, pageSize and the comment items.
 * The same nine comment fields are read in the comments block of TopicDetailParser, so a change to
 * the comment format has to be made in both places.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.app.common.util.AppLog;
import com.talmetro.ljlife.bean.TopicCommentBean;
import com.talmetro.ljlife.bean.TopicCommentItemBean;
import com.talmetro.ljlife.bean.TopicCommentListBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:邻友圈话题评论列表返回解析
 * Address com.talmetro.ljlife.parser
 */
public class TopicCommentListParser extends BaseParser<TopicCommentListBean> {

	@Override
	public TopicCommentListBean parse(String response) throws JSONException {
		TopicCommentListBean mTopicCommentListBean = null;

		AppLog.e("response====="+response);
		if(TextUtils.isEmpty(response))
			return mTopicCommentListBean;
		mTopicCommentListBean = new TopicCommentListBean();
		JSONObject resJson = new JSONObject(response);
		parseStatus(mTopicCommentListBean, resJson);
		if (mTopicCommentListBean == null || !mTopicCommentListBean.boolStatus) {
			return mTopicCommentListBean;
		}

		JSONObject dataJson = ParseHelper.getJSONObject(resJson,"data");
		// With no "data" object, the successful bean is returned with data unassigned.
		if(dataJson != null){
			mTopicCommentListBean.data = new TopicCommentBean();
			mTopicCommentListBean.data.count = ParseHelper.getInt(dataJson,"count");
			mTopicCommentListBean.data.pageNo = ParseHelper.getInt(dataJson,"pageNo");
			mTopicCommentListBean.data.pageSize = ParseHelper.getInt(dataJson,"pageSize");
			JSONArray jsonArray = ParseHelper.getJSONArray(dataJson, "list");
			// The list is created only when the array has at least one entry. An empty page
			// therefore leaves list unassigned rather than empty, and readers must handle that
			// before iterating.
			if(jsonArray != null && jsonArray.length() > 0){
				mTopicCommentListBean.data.list = new ArrayList<TopicCommentItemBean>();
				for (int index = 0; index < jsonArray.length(); index++) {
					TopicCommentItemBean bean = new TopicCommentItemBean();
					JSONObject jsonItem = ParseHelper.getJSONObject(jsonArray, index);
					bean.id = ParseHelper.getString(jsonItem, "id");
					bean.createTime = ParseHelper.getString(jsonItem,"createTime");
					bean.topicId = ParseHelper.getString(jsonItem,"topicId");
					bean.userId = ParseHelper.getString(jsonItem,"userId");
					bean.userName = ParseHelper.getString(jsonItem,"userName");
					bean.userIcon = ParseHelper.getString(jsonItem,"userIcon");
					bean.replyId = ParseHelper.getString(jsonItem,"replyId");
					bean.replyer = ParseHelper.getString(jsonItem,"replyer");
					bean.content = ParseHelper.getString(jsonItem,"content");
					mTopicCommentListBean.data.list.add(bean);
				}
			}
		}
		return mTopicCommentListBean;
	}
}
