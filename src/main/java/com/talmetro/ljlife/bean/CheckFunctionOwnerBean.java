/*
 * Carries one PropertyFunctionItemBean in data on top of the fields of BaseBean.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class CheckFunctionOwnerBean extends BaseBean {
	public PropertyFunctionItemBean data;
}
