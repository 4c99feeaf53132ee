/*
 * Parses the detail of one neighbourhood-circle topic into a TopicDetailBean whose data is a
 * TopicListItemBean. The raw response is logged and an empty one returns null. Otherwise the
 * status is read, and on success the topic fields, its image list and its embedded comment page
 * are filled in that order. The images and comments sections are each optional and are only built
 * when present and, for arrays, non-empty. Comment items use the same fields as
 * TopicCommentListParser, so both parsers follow one comment format.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.app.common.util.AppLog;
import com.talmetro.ljlife.bean.TopicCommentBean;
import com.talmetro.ljlife.bean.TopicCommentItemBean;
import com.talmetro.ljlife.bean.TopicDetailBean;
import com.talmetro.ljlife.bean.TopicListItemBean;
import com.talmetro.ljlife.bean.TopicListItemImgBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:邻友圈话题详情返回解析
 * Address com.talmetro.ljlife.parser
 */
public class TopicDetailParser extends BaseParser<TopicDetailBean> {

	@Override
	public TopicDetailBean parse(String response) throws JSONException {
		TopicDetailBean mTopicDetailBean = null;

		AppLog.e("response====="+response);
		if(TextUtils.isEmpty(response))
			return mTopicDetailBean;
		mTopicDetailBean = new TopicDetailBean();
		JSONObject resJson = new JSONObject(response);
		parseStatus(mTopicDetailBean, resJson);
		// A failed status returns before data is created, so data is assigned only on success.
		if (mTopicDetailBean == null || !mTopicDetailBean.boolStatus) {
			return mTopicDetailBean;
		}

		// Unlike the comment-list parser, data is created here without checking whether the "data"
		// object exists.
		mTopicDetailBean.data = new TopicListItemBean();
		JSONObject dataJson = ParseHelper.getJSONObject(resJson,"data");
		mTopicDetailBean.data.id = ParseHelper.getString(dataJson,"id");
		mTopicDetailBean.data.topicContent = ParseHelper.getString(dataJson,"topicContent");
		// publishTime is read as a long and kept alongside the showTime string. commentNum and
		// praiseNum are ints and praiseFlag is a boolean, while the other fields stay strings.
		mTopicDetailBean.data.publishTime = ParseHelper.getLong(dataJson,"publishTime");
		mTopicDetailBean.data.showTime = ParseHelper.getString(dataJson,"showTime");
		mTopicDetailBean.data.publisher = ParseHelper.getString(dataJson,"publisher");
		mTopicDetailBean.data.topicAddress = ParseHelper.getString(dataJson,"topicAddress");
		mTopicDetailBean.data.typeName = ParseHelper.getString(dataJson,"typeName");
		mTopicDetailBean.data.commentNum = ParseHelper.getInt(dataJson,"commentNum");

		mTopicDetailBean.data.praiseNum = ParseHelper.getInt(dataJson,"praiseNum");
		mTopicDetailBean.data.userIcon = ParseHelper.getString(dataJson,"userIcon");
		mTopicDetailBean.data.communityName = ParseHelper.getString(dataJson,"communityName");
		mTopicDetailBean.data.praiseFlag = ParseHelper.getBoolean(dataJson,"praiseFlag");

		JSONArray jsonArray = ParseHelper.getJSONArray(dataJson, "images");
		// A missing or empty images array leaves images unassigned, so a topic without pictures
		// has no list rather than an empty one.
		if(jsonArray != null && jsonArray.length() > 0){
			mTopicDetailBean.data.images = new ArrayList<TopicListItemImgBean>();
			for (int index = 0; index < jsonArray.length(); index++) {
				JSONObject jsonItem = ParseHelper.getJSONObject(jsonArray, index);
				TopicListItemImgBean bean = new TopicListItemImgBean();
				bean.breviaryUrl = ParseHelper.getString(jsonItem,"breviaryUrl");
				bean.id = ParseHelper.getString(jsonItem,"id");
				bean.url = ParseHelper.getString(jsonItem,"url");
				bean.topicId = ParseHelper.getString(jsonItem,"topicId");
				mTopicDetailBean.data.images.add(bean);
			}
		}

		// The nested comments object has the same shape as a comment-list page: count, pageNo and
		// pageSize followed by its own list.
		JSONObject commentObject = ParseHelper.getJSONObject(dataJson,"comments");
		if(commentObject != null){
			mTopicDetailBean.data.comments = new TopicCommentBean();
			mTopicDetailBean.data.comments.count = ParseHelper.getInt(commentObject,"count");
			mTopicDetailBean.data.comments.pageNo = ParseHelper.getInt(commentObject,"pageNo");
			mTopicDetailBean.data.comments.pageSize = ParseHelper.getInt(commentObject,"pageSize");
			JSONArray commentJSONArray = ParseHelper.getJSONArray(commentObject, "list");
			// As with images, the comment list is created only for a non-empty array. An empty
			// list leaves comments.list unassigned while count and the paging fields are still
			// set.
			if(commentJSONArray != null && commentJSONArray.length() > 0){
				mTopicDetailBean.data.comments.list = new ArrayList<TopicCommentItemBean>();
				for (int index = 0; index < commentJSONArray.length(); index++) {
					TopicCommentItemBean bean = new TopicCommentItemBean();
					JSONObject jsonItem = ParseHelper.getJSONObject(commentJSONArray, index);
					bean.id = ParseHelper.getString(jsonItem, "id");
					bean.createTime = ParseHelper.getString(jsonItem,"createTime");
					bean.topicId = ParseHelper.getString(jsonItem,"topicId");
					bean.userId = ParseHelper.getString(jsonItem,"userId");
					bean.userName = ParseHelper.getString(jsonItem,"userName");
					bean.userIcon = ParseHelper.getString(jsonItem,"userIcon");
					bean.replyId = ParseHelper.getString(jsonItem,"replyId");
					bean.replyer = ParseHelper.getString(jsonItem,"replyer");
					bean.content = ParseHelper.getString(jsonItem,"content");
					mTopicDetailBean.data.comments.list.add(bean);
				}
			}
		}

		return mTopicDetailBean;
	}
}
