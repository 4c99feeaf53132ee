/*
 * Parses a single community record from a JSON response into a CommunityDataBean, whose data field
 * gets the community id, name and address. The raw response is logged before any check, and empty
 * input returns null.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.app.common.util.AppLog;
import com.talmetro.ljlife.bean.CommunityDataBean;
import com.talmetro.ljlife.bean.CommunityItemBean;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunityDataParser extends BaseParser<CommunityDataBean>
{
    @Override
    public CommunityDataBean parse(String data) throws JSONException
    {
        CommunityDataBean communityDataBean = null;
        AppLog.e("定位   response====" + data);
        if (TextUtils.isEmpty(data)) {
            return null;
        } else {
            communityDataBean = new CommunityDataBean();
            JSONObject jsonObject = new JSONObject(data);
            parseStatus(communityDataBean, jsonObject);
            // This method creates data only when parseStatus left boolStatus true; otherwise the
            // bean is returned with its status and this method sets no data.
            if (communityDataBean.boolStatus)
            {
                org.json.JSONObject dataObject = ParseHelper.getJSONObject(jsonObject, "data");
                // Only id, name and address are filled; cityName, attentionStatus and
                // communityPhoneNumber are not set here.
                communityDataBean.data = new CommunityItemBean();
                communityDataBean.data.communityId = ParseHelper.getString(dataObject, "communityId");
                communityDataBean.data.communityName = ParseHelper.getString(dataObject, "communityName");
                communityDataBean.data.communityAddress = ParseHelper.getString(dataObject, "communityAddress");
            }
        }

        return communityDataBean;
    }}
