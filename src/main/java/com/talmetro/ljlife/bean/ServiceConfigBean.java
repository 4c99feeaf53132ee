/*
 * Carries one ServiceConfigItemBean in data, extending BaseBean.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class ServiceConfigBean extends BaseBean {
	public ServiceConfigItemBean data;
}
