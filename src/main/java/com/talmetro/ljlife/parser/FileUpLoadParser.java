/*
 * Reads an upload response into a FileUpLoadBean whose data list holds one UserIconBean per
 * element of the "data" array, each with imgUrl and showImgUrl. The list is built only after
 * parseStatus leaves boolStatus true and the array has at least one element. Empty input returns
 * null, and the raw response is logged first.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.app.common.util.AppLog;
import com.talmetro.ljlife.bean.FileUpLoadBean;
import com.talmetro.ljlife.bean.UserIconBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  图片上传返回
 */
public class FileUpLoadParser extends BaseParser<FileUpLoadBean>
{
    @Override
    public FileUpLoadBean parse(String data) throws JSONException
    {
        FileUpLoadBean fileUpLoadBean = null;
        AppLog.e("response====" + data);
        if (TextUtils.isEmpty(data)) {
            return null;
        } else {
            fileUpLoadBean = new FileUpLoadBean();
            JSONObject jsonObject = new JSONObject(data);
            parseStatus(fileUpLoadBean, jsonObject);
            if (fileUpLoadBean.boolStatus) {
                JSONArray jsonArray = ParseHelper.getJSONArray(jsonObject, "data");
                // If the array is missing or empty, data is not assigned here, so a caller cannot
                // count on an empty list for an upload that returned no images.
                if (jsonArray != null && jsonArray.length() > 0) {
                    fileUpLoadBean.data = new ArrayList<UserIconBean>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject1 = ParseHelper.getJSONObject(jsonArray, i);
                        UserIconBean userIcon = new UserIconBean();
                        userIcon.imgUrl = ParseHelper.getString(jsonObject1, "imgUrl");
                        userIcon.showImgUrl = ParseHelper.getString(jsonObject1, "showImgUrl");
                        fileUpLoadBean.data.add(userIcon);
                    }
                }
            }

        }
        return fileUpLoadBean;
    }
}
