/*
 * Shared base for parsers of type B. parseStatus copies the message and status strings from a JSON
 * response into a BaseBean and throws TokenExpiredException when status is "-1". Otherwise it sets
 * boolStatus to true only for "1", so "0", null or any other status gives false.
 */
package com.app.common.parse;

import com.app.common.bean.BaseBean;
import com.app.common.exception.TokenExpiredException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseParser<B> implements IParser<B> {

    public void parseStatus(BaseBean baseBean, JSONObject obj)
            throws JSONException {
        baseBean.message = ParseHelper.getString(obj, "message");
        baseBean.status = ParseHelper.getString(obj, "status");

        if (baseBean != null && "-1".equals(baseBean.status)){
            throw new TokenExpiredException("token 过期");
        }

        if (baseBean != null && "1".equals(baseBean.status)) {
            baseBean.boolStatus = true;
        } else {
            baseBean.boolStatus = false;
        }
    }

}
