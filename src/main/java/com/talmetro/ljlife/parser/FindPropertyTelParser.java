/*
 * Extracts one community's details, including its phone number, from a response into a
 * FindPropertyTelBean. The "data" object is read only when parseStatus leaves boolStatus true and
 * the object exists; its six fields map one to one onto a new CommunityItemBean. Empty input
 * returns null.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.CommunityItemBean;
import com.talmetro.ljlife.bean.FindPropertyTelBean;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPropertyTelParser extends BaseParser<FindPropertyTelBean>
{
    @Override
    public FindPropertyTelBean parse(String data) throws JSONException
    {
        FindPropertyTelBean findPropertyTelBean = null;
        if (TextUtils.isEmpty(data)) {
            return null;
        } else {
            findPropertyTelBean = new FindPropertyTelBean();
            JSONObject jsonObject = new JSONObject(data);
            parseStatus(findPropertyTelBean, jsonObject);
            if (findPropertyTelBean.boolStatus)
            {
                JSONObject dataJsonObject=ParseHelper.getJSONObject(jsonObject,"data");
                // A successful status with no data object returns the bean with data not assigned
                // here, so callers should check data before reading the phone number.
                if(dataJsonObject!=null){
                    // A fresh CommunityItemBean is created on each call, so no values carry over
                    // between parses.
                    findPropertyTelBean.data = new CommunityItemBean();
                    findPropertyTelBean.data.communityId=ParseHelper.getString(dataJsonObject,"communityId");
                    findPropertyTelBean.data.cityName=ParseHelper.getString(dataJsonObject,"cityName");
                    findPropertyTelBean.data.communityAddress=ParseHelper.getString(dataJsonObject,"communityAddress");
                    findPropertyTelBean.data.communityName=ParseHelper.getString(dataJsonObject,"communityName");
                    findPropertyTelBean.data.attentionStatus=ParseHelper.getString(dataJsonObject,"attentionStatus");
                    findPropertyTelBean.data.communityPhoneNumber=ParseHelper.getString(dataJsonObject,"communityPhoneNumber");
                }
            }
        }

        return findPropertyTelBean;
    }}
