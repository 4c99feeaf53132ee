/*
 * Turns the JSON response for a page of discussion topics into a TopicListBean. After parseStatus
 * sets the success flag, it reads the paging numbers from the "data" object. It then builds one
 * item bean for each object in its "list" array, and one image bean for each entry of that item's
 * "images" array.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.app.common.util.AppLog;
import com.talmetro.ljlife.bean.TopicListBean;
import com.talmetro.ljlife.bean.TopicListDataBean;
import com.talmetro.ljlife.bean.TopicListItemBean;
import com.talmetro.ljlife.bean.TopicListItemImgBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * des:讨论帖子解析器
 */
public class TopicListParser extends BaseParser<TopicListBean> {
    /**
     * Returns null for empty input, and also when the status succeeds but "data" is missing. On a
     * failed status it returns a bean whose data is left unset.
     */
    @Override
    public TopicListBean parse(String data) throws JSONException {
        AppLog.e("response======" + data);
        TopicListBean bean = null;
        if (!TextUtils.isEmpty(data)) {
            bean = new TopicListBean();
            JSONObject obj = new JSONObject(data);
            parseStatus(bean, obj);
            if (bean.boolStatus) {
                JSONObject json = ParseHelper.getJSONObject(obj, "data");
                // This returns null, not the half-built bean, so callers cannot tell a missing
                // "data" object from empty input.
                if (null == json)
                    return null;
                bean.data = new TopicListDataBean();
                bean.data.pageNo = ParseHelper.getInt(json, "pageNo");
                bean.data.count = ParseHelper.getInt(json, "count");
                bean.data.pageSize = ParseHelper.getInt(json, "pageSize");
                JSONArray arr = ParseHelper.getJSONArray(json, "list");
                // When "list" is absent or empty, data.list stays null instead of becoming an
                // empty list.
                if (null != arr && arr.length() > 0) {
                    bean.data.list = new ArrayList<>();
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject objItem = ParseHelper.getJSONObject(arr, i);
                        // Null entries are skipped, so the list can be shorter than the array. For
                        // example, three entries with one null give two items.
                        if (null != objItem) {
                            TopicListItemBean t = new TopicListItemBean();
                            t.id = ParseHelper.getString(objItem, "id");
                            t.topicAddress = ParseHelper.getString(objItem, "topicAddress");
                            t.communityName = ParseHelper.getString(objItem, "communityName");
                            t.topicContent = ParseHelper.getString(objItem, "topicContent");
                            t.publishTime = ParseHelper.getLong(objItem, "publishTime");
                            t.showTime = ParseHelper.getString(objItem, "showTime");
                            t.publisher = ParseHelper.getString(objItem, "publisher");
                            t.typeName = ParseHelper.getString(objItem, "typeName");
                            t.commentNum = ParseHelper.getInt(objItem, "commentNum");
                            t.praiseNum = ParseHelper.getInt(objItem, "praiseNum");
                            t.userIcon = ParseHelper.getString(objItem, "userIcon");
                            t.praiseFlag = ParseHelper.getBoolean(objItem, "praiseFlag");
                            // The item is added before its images are read. This still works
                            // because the list holds the same object that is filled in below.
                            bean.data.list.add(t);
                            JSONArray arrImg = ParseHelper.getJSONArray(objItem, "images");
                            if (null != arrImg && arrImg.length() > 0) {
                                // An item without images keeps images as null.
                                t.images = new ArrayList<>();
                                for (int j = 0; j < arrImg.length(); j++) {
                                    // Image entries get no null check, unlike items, so every
                                    // index becomes an image bean.
                                    JSONObject objImg = ParseHelper.getJSONObject(arrImg, j);
                                    TopicListItemImgBean imgB = new TopicListItemImgBean();
                                    imgB.id = ParseHelper.getString(objImg, "id");
                                    imgB.topicId = ParseHelper.getString(objImg, "topicId");
                                    imgB.url = ParseHelper.getString(objImg, "url");
                                    imgB.breviaryUrl = ParseHelper.getString(objImg, "breviaryUrl");
                                    t.images.add(imgB);
                                }
                            }
                        }
                    }
                }
            }
        }
        return bean;
    }
}
