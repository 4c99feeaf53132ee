/*
 * Reads a single total count, "totall", from the top level of the response, after the shared
 * status fields. Empty input yields null.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.exception.TokenExpiredException;
import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.TotalBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取总记录数
 *
 */
public class TotalParse extends BaseParser<TotalBean> {
    @Override
    public TotalBean parse(String data) throws JSONException, TokenExpiredException {
        TotalBean bean = null;
        if (!TextUtils.isEmpty(data)) {
            JSONObject obj = new JSONObject(data);
            bean = new TotalBean();
            parseStatus(bean, obj);
            // This is read whatever the status is, so a failed response still carries the value
            // found under that key.
            bean.totall = ParseHelper.getInt(obj, "totall");
        }
        return bean;
    }

}
