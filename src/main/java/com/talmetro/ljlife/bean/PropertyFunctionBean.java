/*
 * Carries one PropertyFunctionDataBean in data on top of BaseBean.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class PropertyFunctionBean extends BaseBean {
	public PropertyFunctionDataBean data;
}
