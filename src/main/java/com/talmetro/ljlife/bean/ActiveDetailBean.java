/*
 * Carries one ActiveDetailItemBean in data alongside the fields inherited from BaseBean.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class ActiveDetailBean extends BaseBean {
	public ActiveDetailItemBean data;
}
