/*
 * Converts a community list response into a CommunityListBean: a total count from "totall" plus
 * one CommunityItemBean per element of the "data" array, each with id, city, address, name,
 * attention status and phone number. Both are read only when parseStatus leaves boolStatus true.
 * Empty input returns null, and the raw response is logged first.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.app.common.util.AppLog;
import com.talmetro.ljlife.bean.CommunityItemBean;
import com.talmetro.ljlife.bean.CommunityListBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityListParser extends BaseParser<CommunityListBean>
{
    @Override
    public CommunityListBean parse(String data) throws JSONException
    {
        CommunityListBean communityListBean = null;
        AppLog.e("小区response====" + data);
        if (TextUtils.isEmpty(data)) {
            return null;
        } else {
            communityListBean = new CommunityListBean();
            JSONObject jsonObject = new JSONObject(data);
            parseStatus(communityListBean, jsonObject);
            if (communityListBean.boolStatus) {
                // totall sits beside data at the top level of the response, so it is read
                // independently of how many array elements are parsed below.
                communityListBean.totall = ParseHelper.getInt(jsonObject, "totall");
                JSONArray jsonArray = ParseHelper.getJSONArray(jsonObject, "data");
                // With a null or zero-length array, data is never assigned here, so a successful
                // response with no items does not produce an empty list.
                if (jsonArray != null && jsonArray.length() > 0) {
                    communityListBean.data = new ArrayList<CommunityItemBean>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        CommunityItemBean itemBean = new CommunityItemBean();
                        JSONObject jsonObject1 = ParseHelper.getJSONObject(jsonArray, i);
                        itemBean.communityId = ParseHelper.getString(jsonObject1, "communityId");
                        itemBean.cityName = ParseHelper.getString(jsonObject1, "cityName");
                        itemBean.communityAddress = ParseHelper.getString(jsonObject1, "communityAddress");
                        itemBean.communityName = ParseHelper.getString(jsonObject1, "communityName");
                        itemBean.attentionStatus = ParseHelper.getString(jsonObject1, "attentionStatus");
                        itemBean.communityPhoneNumber = ParseHelper.getString(jsonObject1, "communityPhoneNumber");
                        communityListBean.data.add(itemBean);
                    }
                }

            }

        }
        return communityListBean;
    }
}
