/*
 * Parses the function menu response into a PropertyFunctionBean whose data holds three lists of
 * PropertyFunctionItemBean, filled from the "publich", "interior" and "exterior" arrays inside
 * "data". All three arrays go through the shared parseList helper, which copies eight string
 * fields per item. The lists exist only when parseStatus leaves boolStatus true and "data" is an
 * object. Empty input returns null, and the raw response is logged first.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.app.common.util.AppLog;
import com.talmetro.ljlife.bean.PropertyFunctionBean;
import com.talmetro.ljlife.bean.PropertyFunctionDataBean;
import com.talmetro.ljlife.bean.PropertyFunctionItemBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用功能
 */
public class PropertyFunctionParser extends BaseParser<PropertyFunctionBean>
{
    /**
     * The lookup key is "publich" as written; changing its spelling changes which JSON key is
     * read, and publicData stays empty if it no longer matches the response.
     */
    private static final String TYPE_PUBLIC = "publich";
	private static final String TYPE_IN = "interior";
	private static final String TYPE_OUT = "exterior";
    @Override
    public PropertyFunctionBean parse(String data) throws JSONException
    {
    	AppLog.e("response===" + data);
        PropertyFunctionBean propertyFunctionBean=null;
        if (TextUtils.isEmpty(data)) {
            return null;
        } else {
            propertyFunctionBean = new PropertyFunctionBean();
            JSONObject jsonObject = new JSONObject(data);
            parseStatus(propertyFunctionBean, jsonObject);
            if (propertyFunctionBean != null && propertyFunctionBean.boolStatus)
            {
                JSONObject jsonData = ParseHelper.getJSONObject(jsonObject, "data");
                
                if (jsonData != null)
                {
                	// All three lists are created before any array is read, so each is non-null
                	// even when its key is absent or its array is empty.
                	PropertyFunctionDataBean functionsDataBean = new PropertyFunctionDataBean();
                	functionsDataBean.interiorData = new ArrayList<PropertyFunctionItemBean>();//固有功能
                	functionsDataBean.exteriorData = new ArrayList<PropertyFunctionItemBean>();//附加功能
                	functionsDataBean.publicData = new ArrayList<PropertyFunctionItemBean>();//分享专区
                	
                	//分享专区
                	JSONArray publichJsonArray = ParseHelper.getJSONArray(jsonData, TYPE_PUBLIC);
                    // The length test only skips a call that would add nothing, since parseList
                    // adds no items for a zero-length array.
                    if (publichJsonArray != null && publichJsonArray.length() > 0)
                    {
                    	parseList(functionsDataBean.publicData, publichJsonArray);
                    }
                    //固有功能
                    JSONArray interiorJsonArray = ParseHelper.getJSONArray(jsonData, TYPE_IN);
                    if (interiorJsonArray != null && interiorJsonArray.length() > 0)
                    {
                    	parseList(functionsDataBean.interiorData, interiorJsonArray);
                    }
                    //附加功能
                    JSONArray exteriorJsonArray = ParseHelper.getJSONArray(jsonData, TYPE_OUT);
                    if (exteriorJsonArray != null && exteriorJsonArray.length() > 0)
                    {
                    	parseList(functionsDataBean.exteriorData, exteriorJsonArray);
                    }
                    // data is assigned only after all three lists are filled; a JSONException
                    // raised inside parseList propagates out of parse, so no half-filled bean is
                    // returned.
                    propertyFunctionBean.data=functionsDataBean;
                }  
            }
        }
        return propertyFunctionBean;
    }

	/**
	 * Appends one PropertyFunctionItemBean per array element to the given list in array order,
	 * without clearing it first; the raw List type lets it take any of the three lists.
	 */
	private void parseList(List list, JSONArray jsonArray) throws JSONException {
		for (int i = 0; i < jsonArray.length(); i++)
		{
		    JSONObject jsonObject1 = ParseHelper.getJSONObject(jsonArray, i);
		    PropertyFunctionItemBean propertyFunctionItemBean=new PropertyFunctionItemBean();
		    propertyFunctionItemBean.functionCode=ParseHelper.getString(jsonObject1,"functionCode");
		    propertyFunctionItemBean.functionName=ParseHelper.getString(jsonObject1,"functionName");
		    propertyFunctionItemBean.functionType=ParseHelper.getString(jsonObject1,"functionType");
		    propertyFunctionItemBean.functionImg=ParseHelper.getString(jsonObject1,"functionImg");//功能图片
		    propertyFunctionItemBean.functionUrl=ParseHelper.getString(jsonObject1,"functionUrl");
		    propertyFunctionItemBean.functionSort=ParseHelper.getString(jsonObject1,"functionSort"); 
		    propertyFunctionItemBean.loginStatus=ParseHelper.getString(jsonObject1,"loginStatus"); 
		    propertyFunctionItemBean.relevanceStatus=ParseHelper.getString(jsonObject1,"relevanceStatus"); 
		    list.add(propertyFunctionItemBean);
		}
	}

}
