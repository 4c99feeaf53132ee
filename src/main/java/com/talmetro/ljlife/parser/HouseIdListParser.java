/*
 * Parses a list of houses into a HouseIdListBean, storing the total from "totall" and appending
 * one HouseIdData per array element to the bean's houseIdList. Each entry carries building, cell,
 * room, house id and a user-name tip, plus a display name made by joining building number, cell
 * and room. Empty input returns null.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.exception.TokenExpiredException;
import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.HouseIdListBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseIdListParser extends BaseParser<HouseIdListBean>
{
    @Override
    public HouseIdListBean parse(String data) throws JSONException , TokenExpiredException
    {
        HouseIdListBean houseIdListBean = null;
        if (TextUtils.isEmpty(data))
        {
            return null;
        } else {
            houseIdListBean = new HouseIdListBean();
            JSONObject jsonObject = new JSONObject(data);
            parseStatus(houseIdListBean, jsonObject);
            // totall is read before the status check, so it is set even when boolStatus is false.
            houseIdListBean.totall = ParseHelper.getInt(jsonObject, "totall");

            if (houseIdListBean.boolStatus)
            {
                JSONArray jsonArray = ParseHelper.getJSONArray(jsonObject, "data");
                if (jsonArray != null && jsonArray.length() > 0)
                {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        HouseIdListBean.HouseIdData houseIdData = houseIdListBean.new HouseIdData();
                        // org.json throws JSONException here if an element is not a JSON object,
                        // which aborts the whole parse.
                        JSONObject houseIdObject = jsonArray.getJSONObject(i);
                        houseIdData.buildingCell = ParseHelper.getString(houseIdObject, "buildingCell");
                        houseIdData.buildingNum = ParseHelper.getString(houseIdObject, "buildingNum");
                        houseIdData.roomNumber = ParseHelper.getString(houseIdObject, "roomNumber");
                        houseIdData.houseId = ParseHelper.getString(houseIdObject, "houseId");
                        houseIdData.userNameTip = ParseHelper.getString(houseIdObject, "userNameTip");
                        // The parts are joined with no separator: buildingNum "3", buildingCell
                        // "2" and roomNumber "101" give houseIdName "32101".
                        houseIdData.houseIdName = houseIdData.buildingNum + houseIdData.buildingCell + houseIdData.roomNumber;

                        // Entries are appended to houseIdList as the bean holds it; parse does not
                        // create the list.
                        houseIdListBean.houseIdList.add(houseIdData);
                    }
                }

            }

        }

        return houseIdListBean;
    }
}
