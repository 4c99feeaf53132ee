/*
 * Reads a user-name tip for a house owner into a HouseOwnerBean, taking it from the "data" object
 * only when parseStatus leaves boolStatus true and that object exists. Empty input returns null.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.exception.TokenExpiredException;
import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.HouseOwnerBean;

import org.json.JSONException;
import org.json.JSONObject;

public class HouseOwnerParser extends BaseParser<HouseOwnerBean>
{
    @Override
    public HouseOwnerBean parse(String data) throws JSONException , TokenExpiredException
    {
        HouseOwnerBean houseOwnerBean = null;
        if (TextUtils.isEmpty(data))
        {
            return null;
        } else {
            JSONObject jsonObject = new JSONObject(data);
            houseOwnerBean = new HouseOwnerBean();
            parseStatus(houseOwnerBean, jsonObject);

            if (houseOwnerBean.boolStatus)
            {
                org.json.JSONObject dataJSON = ParseHelper.getJSONObject(jsonObject, "data");
                if (dataJSON != null)
                {
                    // The value is written into houseOwnerData as the bean holds it; parse does
                    // not create that object.
                    houseOwnerBean.houseOwnerData.userNameTip = ParseHelper.getString(dataJSON, "userNameTip");
                }
            }

        }

        return houseOwnerBean;
    }
}
