/*
 * Holds a pre-created SmsCodeData whose only field is updatePasswordToken.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class SmsCodeBean extends BaseBean {
	public SmsCodeData data = new SmsCodeData();

	public class SmsCodeData {
		public String updatePasswordToken;
	}
}
