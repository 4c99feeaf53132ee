/*
 * Carries one UserBean in data on top of BaseBean's fields.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class SignUpBean extends BaseBean {
	public UserBean data;
}
