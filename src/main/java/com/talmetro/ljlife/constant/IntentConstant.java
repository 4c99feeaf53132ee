/*
 * Shared string keys and int codes for Intents and broadcasts; the VALUE_ codes are the outcomes a
 * pay or share step reports.
 */
package com.talmetro.ljlife.constant;

public interface IntentConstant {

	String ACTION_CRASH = "action_crash";
	String NAME_CRASH_EX = "extra_crash_ex";

	String ACTION_GOTO_GOODSLIST = "action.goto.ShoppingFragment";

	String NAME_TARGET_INTENT = "target_intent";
	String NAME_FRAGMENT_TAG = "fragment_tag";
	String NAME_URL = "extra_url";

 //PAY,SHARE
	int VALUE_ERROR = 0;// 失败
	int VALUE_OK = 1;// 成功
	int VALUE_CANCEL = 2;// 取消
	int VALUE_PROCESSING = 3;//支付处理中

	/**
	 * Action 标识
	 */
	// 支付/分享
 	String ACTION_PAY_WEB_VIEW = "action.pay.WebViewActivity";
	String ACTION_SHARE_WEB_VIEW = "action.share.WebViewActivity";
	/**
	 * Extra key whose value is one of the VALUE_ codes; BaseUiListener sends it with the share
	 * action.
	 */
	String EXTRA_STATUS = "status";

	String EXTRA_TEMP_PWD = "extra_temp_pwd";
	String EXTRA_DEV_LIST = "extra_dev_list";
	String EXTRA_HOUSE_LIST = "extra_house_list";
 }
