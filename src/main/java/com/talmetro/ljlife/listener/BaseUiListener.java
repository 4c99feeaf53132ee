/*
 * Turns the three Tencent IUiListener callbacks into one app broadcast with the share action,
 * carrying VALUE_OK, VALUE_ERROR or VALUE_CANCEL under EXTRA_STATUS and sent through the
 * application context.
 */
package com.talmetro.ljlife.listener;

import android.content.Intent;

import com.talmetro.ljlife.LjshApplication;
import com.talmetro.ljlife.constant.IntentConstant;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class BaseUiListener implements IUiListener {

	 /**
	  * One Intent is reused by all callbacks; each call resets the action and overwrites the
	  * status extra before sending.
	  */
	 Intent intent = new Intent();
	 String action = IntentConstant.ACTION_SHARE_WEB_VIEW;

	@Override
	public void onComplete(Object o) {
		intent.setAction(action);
		intent.putExtra(IntentConstant.EXTRA_STATUS, IntentConstant.VALUE_OK);
		LjshApplication.get().sendBroadcast(intent);
	}

	@Override
	public void onError(UiError uiError) {
		intent.setAction(action);
		intent.putExtra(IntentConstant.EXTRA_STATUS, IntentConstant.VALUE_ERROR);
		LjshApplication.get().sendBroadcast(intent);
	}

	@Override
	public void onCancel() {
		intent.setAction(action);
		intent.putExtra(IntentConstant.EXTRA_STATUS, IntentConstant.VALUE_CANCEL);
		LjshApplication.get().sendBroadcast(intent);
	}

}
