/*
 * Copies the top-level "status" and "msg" strings of a response into an OpenRecordsBean. It
 * implements IParser directly instead of extending BaseParser, so no parseStatus call or
 * boolStatus is involved.
 */
package com.talmetro.ljlife.parser;

import com.app.common.parse.IParser;
import com.app.common.parse.ParseHelper;
import com.talmetro.ljlife.bean.OpenRecordsBean;

import org.json.JSONException;
import org.json.JSONObject;

public class OpenRecordsParser implements IParser<OpenRecordsBean> {

	@Override
	public OpenRecordsBean parse(String data) throws JSONException {
		OpenRecordsBean openRecordsResult = new OpenRecordsBean();
		JSONObject jsonObj = new JSONObject(data);
		if (jsonObj != null) {
			openRecordsResult.status = ParseHelper.getString(jsonObj, "status");
			openRecordsResult.msg = ParseHelper.getString(jsonObj, "msg");
		}
		return openRecordsResult;
	}

}
