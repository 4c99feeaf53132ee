/*
 * Parses the business-promotion configuration reply into a ServiceConfigBean. The raw response is
 * logged and an empty one returns null. Otherwise the status is read before anything else, and a
 * ServiceConfigItemBean is built from the "data" object only when that status reports success.
 * Every field of the item is copied as a string, including state, loginStatus and relevanceStatus,
 * so any numeric or flag meaning has to be worked out by whoever reads the bean.
 */
package com.talmetro.ljlife.parser;

import android.text.TextUtils;

import com.app.common.parse.BaseParser;
import com.app.common.parse.ParseHelper;
import com.app.common.util.AppLog;
import com.talmetro.ljlife.bean.ServiceConfigBean;
import com.talmetro.ljlife.bean.ServiceConfigItemBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function:  物业业务推广控制
 * @Address com.talmetro.ljlife.parser
 */
public class ServiceConfigParser extends BaseParser<ServiceConfigBean> {

	@Override
	public ServiceConfigBean parse(String response) throws JSONException {
        ServiceConfigBean serviceConfigBean=null;

        // The response is logged before the empty check, so even a null or empty body produces a
        // log line.
        AppLog.e("业务推广==="+response);
        if(TextUtils.isEmpty(response))
          return serviceConfigBean;

        serviceConfigBean = new ServiceConfigBean();
        JSONObject dataJSON = new JSONObject(response);
        parseStatus(serviceConfigBean, dataJSON);
		// The item is created only on success; on failure data stays unassigned and the bean
		// carries just the status fields.
		if (serviceConfigBean.boolStatus) {
            serviceConfigBean.data = new ServiceConfigItemBean();
            JSONObject mData = ParseHelper.getJSONObject(dataJSON, "data");
            serviceConfigBean.data.blockLocation = ParseHelper.getString(mData,"blockLocation");
            serviceConfigBean.data.blockName = ParseHelper.getString(mData,"blockName");
            serviceConfigBean.data.businessType = ParseHelper.getString(mData, "businessType");
            serviceConfigBean.data.imagePathOne = ParseHelper.getString(mData, "imagePathOne");
            serviceConfigBean.data.imagePathTwo = ParseHelper.getString(mData, "imagePathTwo");
            serviceConfigBean.data.imagePathThree = ParseHelper.getString(mData,"imagePathThree");
            serviceConfigBean.data.searchOne = ParseHelper.getString(mData, "searchOne");
            serviceConfigBean.data.searchTwo = ParseHelper.getString(mData,"searchTwo");
            serviceConfigBean.data.searchThree = ParseHelper.getString(mData,"searchThree");
            serviceConfigBean.data.state = ParseHelper.getString(mData,"state");
            serviceConfigBean.data.templateModel = ParseHelper.getString(mData,"templateModel");
            serviceConfigBean.data.updateTime = ParseHelper.getString(mData,"updateTime");
            // The three Reduce keys are read independently of the three image paths above, so the
            // reply may supply either set without the other.
            serviceConfigBean.data.imagePathOneReduce = ParseHelper.getString(mData,"imagePathOneReduce");
            serviceConfigBean.data.imagePathTwoReduce = ParseHelper.getString(mData,"imagePathTwoReduce");
            serviceConfigBean.data.imagePathThreeReduce = ParseHelper.getString(mData,"imagePathThreeReduce");
            serviceConfigBean.data.loginStatus = ParseHelper.getString(mData,"loginStatus");
            serviceConfigBean.data.relevanceStatus = ParseHelper.getString(mData,"relevanceStatus");
        }
		return serviceConfigBean;
	}
}
