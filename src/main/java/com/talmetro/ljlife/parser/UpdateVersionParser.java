/*
 * Parses the app version-check response into an UpdateVersionBean, including the download url and
 * release notes. Two "Y"/other flags are turned into booleans: whether the update is forced, and
 * the version flag. Empty input yields null.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;
import android.util.Log;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.app.common.util.AppLog;
import com.talmetro.ljlife.bean.UpdateVersionBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *版本更新解析器
 */

public class UpdateVersionParser extends BaseParser<UpdateVersionBean>{

    /**
     * The comparison is exact and case-sensitive. Only "Y" gives true; "y", "N" or a missing key
     * all give false.
     */
    private final String YES = "Y";

    @Override
    public UpdateVersionBean parse(String data) throws JSONException {
        // The raw response is logged twice, once through AppLog and once through android.util.Log.
        AppLog.e(this, data);
        Log.e("UpdateVersionParser:",data);
        UpdateVersionBean bean = null;
        if(!TextUtils.isEmpty(data)){
            bean = new UpdateVersionBean();
            JSONObject obj = new JSONObject(data);
            parseStatus(bean, obj);
            if(bean.boolStatus){
                JSONObject object = ParseHelper.getJSONObject(obj, "data");
                // data is not created here, so these assignments rely on UpdateVersionBean having
                // already allocated it.
                bean.data.version = ParseHelper.getString(object, "version");
                bean.data.url = ParseHelper.getString(object, "url");
                bean.data.appContent = ParseHelper.getString(object, "appContent");
                // The key is read as "ismupdatel", exactly as spelled, and stored in isMupdatel.
                if(YES.equals(ParseHelper.getString(object, "ismupdatel"))){
                    bean.data.isMupdatel = true;
                } else {
                    bean.data.isMupdatel = false;
                }
                if(YES.equals(ParseHelper.getString(object, "versionFlag"))){
                    bean.data.versionFlag = true;
                } else {
                    bean.data.versionFlag = false;
                }
            }
        }
        return bean;
    }
}
