/*
 * Forwards the context and the event identifier unchanged to Umeng MobclickAgent.onEvent.
 */
package com.app.common.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class LeAnalytics {

	/**
	 * 上报事件计数
	 * 
	 * @param event
	 */
	public static void onEvent(Context context, String event) {
		MobclickAgent.onEvent(context, event);
	}

}
