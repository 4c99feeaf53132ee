/*
 * Reads a token response into a PengYouBean, copying access_token, refresh_token, expires_in,
 * token_type, scope, error and error_description as strings. It implements IParser directly, so no
 * status parsing is applied, and empty input returns null.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.parse.IParser;
import com.app.common.parse.ParseHelper;
import com.app.common.util.AppLog;
import com.talmetro.ljlife.bean.PengYouBean;

import org.json.JSONException;
import org.json.JSONObject;

public class PengYouParser implements IParser<PengYouBean>
{
    @Override
    public PengYouBean parse(String data) throws JSONException
    {
        // the response carries access and refresh tokens, so it is not logged
        AppLog.e("朋友====");
        PengYouBean pengYouBean=null;
        if(TextUtils.isEmpty(data)){
            return null;
        }else{
            JSONObject jsonObject=new JSONObject(data);
            // Success and error fields are read unconditionally from the same object, so callers
            // must inspect error or access_token to tell the outcome.
            pengYouBean=new PengYouBean();;
            pengYouBean.access_token= ParseHelper.getString(jsonObject,"access_token");
            // expires_in is kept as a string, so callers must convert it before doing any
            // arithmetic with it.
            pengYouBean.expires_in=ParseHelper.getString(jsonObject,"expires_in");
            pengYouBean.error_description=ParseHelper.getString(jsonObject,"error_description");
            pengYouBean.error=ParseHelper.getString(jsonObject,"error");
            pengYouBean.refresh_token=ParseHelper.getString(jsonObject,"refresh_token");
            pengYouBean.scope=ParseHelper.getString(jsonObject,"scope");
            pengYouBean.token_type=ParseHelper.getString(jsonObject,"token_type");


        }

        return pengYouBean;
    }
}
