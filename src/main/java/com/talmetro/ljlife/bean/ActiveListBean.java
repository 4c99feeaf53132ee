/*
 * Carries one ActiveDataBean page of activities in data, on top of BaseBean's fields.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class ActiveListBean extends BaseBean {
	public ActiveDataBean data;
}
