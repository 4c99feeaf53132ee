/*
 * Turns an activity-detail JSON response into an ActiveDetailBean. parseStatus first fills the
 * common status fields; only when boolStatus is true is the data object read, in order: scalar
 * fields, the images array, the comments page, the applys page and finally applyFlag. Nested
 * arrays become lists of TopicListItemImgBean, TopicCommentItemBean and ApplyItemBeam, and a
 * missing or empty array leaves its list null rather than empty.
 */
package com.talmetro.ljlife.parser;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.ActiveDetailBean;
import com.talmetro.ljlife.bean.ActiveDetailItemBean;
import com.talmetro.ljlife.bean.ApplyListBean;
import com.talmetro.ljlife.bean.TopicCommentBean;
import com.talmetro.ljlife.bean.TopicCommentItemBean;
import com.talmetro.ljlife.bean.TopicListItemImgBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情接口解析类
 * */
public class ActiveDetailParser extends BaseParser<ActiveDetailBean> {

	/**
	 * A malformed response makes the JSONObject constructor throw JSONException; a failed status
	 * returns the bean with data left unset.
	 */
	@Override
	public ActiveDetailBean parse(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		ActiveDetailBean bean = new ActiveDetailBean();
		super.parseStatus(bean, json);
		if (bean.boolStatus) {
			// Every detail field below comes from this data object, not from the top level of the
			// response.
			JSONObject obj = ParseHelper.getJSONObject(json, "data");
			bean.data = new ActiveDetailItemBean();
			bean.data.id = ParseHelper.getString(obj, "id");
			bean.data.activityTitle = ParseHelper.getString(obj, "activityTitle");
			bean.data.activityContent =  ParseHelper.getString(obj, "activityContent");
			bean.data.showTime = ParseHelper.getString(obj, "showTime");
			bean.data.startTime = ParseHelper.getString(obj, "startTime");
			bean.data.endTime = ParseHelper.getString(obj, "endTime");
			bean.data.activityMobile = ParseHelper.getString(obj, "activityMobile");
			bean.data.activityAddress = ParseHelper.getString(obj, "activityAddress");
			bean.data.browseNum = ParseHelper.getString(obj, "browseNum");
			bean.data.publisher = ParseHelper.getString(obj, "publisher");
			bean.data.typeName = ParseHelper.getString(obj, "typeName");
			// Counts for comments and applies are read as ints, while browseNum stays a string.
			bean.data.commentNum = ParseHelper.getInt(obj, "commentNum");
			bean.data.applyNum = ParseHelper.getInt(obj, "applyNum");
			bean.data.userIcon = ParseHelper.getString(obj, "userIcon");

			JSONArray imgJsonArray = ParseHelper.getJSONArray(obj, "images");
			// The list is created only for a non-empty array, so an images array of length 3 gives
			// 3 beans in order and a length of 0 leaves images null.
			if (imgJsonArray != null && imgJsonArray.length() > 0) {
				bean.data.images = new ArrayList<>();
				for (int j = 0; j < imgJsonArray.length(); j++) {
					// Each image entry is mapped field for field into a TopicListItemImgBean, the
					// same shape ActiveListParser uses.
					JSONObject imgJsonObject = ParseHelper.getJSONObject(imgJsonArray, j);
					TopicListItemImgBean topicListItemImgBean = new TopicListItemImgBean();
					topicListItemImgBean.id = ParseHelper.getString(imgJsonObject, "id");
					topicListItemImgBean.topicId = ParseHelper.getString(imgJsonObject, "topicId");
					topicListItemImgBean.url = ParseHelper.getString(imgJsonObject, "url");
					topicListItemImgBean.breviaryUrl = ParseHelper.getString(imgJsonObject, "breviaryUrl");
					bean.data.images.add(topicListItemImgBean);
				}
			}

			// The comments block is a page: count, pageNo and pageSize describe paging and list
			// holds only the entries sent in this response.
			JSONObject commentObject = ParseHelper.getJSONObject(obj, "comments");
			if(commentObject!=null) {
				bean.data.comments = new TopicCommentBean();
				bean.data.comments.count = ParseHelper.getInt(commentObject, "count");
				bean.data.comments.pageNo = ParseHelper.getInt(commentObject, "pageNo");
				bean.data.comments.pageSize = ParseHelper.getInt(commentObject, "pageSize");
				JSONArray commentJSONArray = ParseHelper.getJSONArray(commentObject, "list");
				if(commentJSONArray!=null && commentJSONArray.length() > 0){
					bean.data.comments.list = new ArrayList<>();
					for (int j = 0; j < commentJSONArray.length(); j++) {
						TopicCommentItemBean topicCommentItemBean = new TopicCommentItemBean();
						JSONObject commentItemObject = ParseHelper.getJSONObject(commentJSONArray, j);
						topicCommentItemBean.id = ParseHelper.getString(commentItemObject, "id");
						topicCommentItemBean.createTime = ParseHelper.getString(commentItemObject, "createTime");
						// The comment's activityId is stored in the topicId field, so code reading
						// these shared comment beans finds the activity id there.
						topicCommentItemBean.topicId = ParseHelper.getString(commentItemObject, "activityId");
						topicCommentItemBean.userId = ParseHelper.getString(commentItemObject, "userId");
						topicCommentItemBean.userName = ParseHelper.getString(commentItemObject, "userName");
						topicCommentItemBean.userIcon = ParseHelper.getString(commentItemObject, "userIcon");
						topicCommentItemBean.replyId = ParseHelper.getString(commentItemObject, "replyId");
						topicCommentItemBean.replyer = ParseHelper.getString(commentItemObject, "replyer");
						topicCommentItemBean.content = ParseHelper.getString(commentItemObject, "content");
						bean.data.comments.list.add(topicCommentItemBean);
					}
				}
			}

			// Applies follow the same page shape as comments, with id, activityId, userName,
			// userIcon and phone per entry.
			JSONObject applysJson = ParseHelper.getJSONObject(obj, "applys");
			if(applysJson!=null) {
				bean.data.applys = new ApplyListBean();
				bean.data.applys.count = ParseHelper.getInt(applysJson, "count");
				bean.data.applys.pageNo = ParseHelper.getInt(applysJson, "pageNo");
				bean.data.applys.pageSize = ParseHelper.getInt(applysJson, "pageSize");
				JSONArray listJSONArray = ParseHelper.getJSONArray(applysJson, "list");
				if(listJSONArray!=null && listJSONArray.length() > 0){
					bean.data.applys.list = new ArrayList<>();
					for (int j = 0; j < listJSONArray.length(); j++) {
						// ApplyItemBeam is an inner class, so each item is created through the
						// applys instance assigned above; that assignment must come first.
						ApplyListBean.ApplyItemBeam applyBean = bean.data.applys.new ApplyItemBeam();
						JSONObject applyItemObject = ParseHelper.getJSONObject(listJSONArray, j);
						applyBean.id = ParseHelper.getString(applyItemObject, "id");
						applyBean.activityId = ParseHelper.getString(applyItemObject, "activityId");
						applyBean.userName = ParseHelper.getString(applyItemObject, "userName");
						applyBean.userIcon = ParseHelper.getString(applyItemObject, "userIcon");
						applyBean.phone = ParseHelper.getString(applyItemObject, "phone");
						bean.data.applys.list.add(applyBean);
					}
				}
			}
			// applyFlag is read whether or not comments or applys were present.
			bean.data.applyFlag = ParseHelper.getBoolean(obj, "applyFlag");
		}
		return bean;
	}
}
