/*
 * Carries one PropertyNoticeDataBean in data, extending BaseBean.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class PropertyNoticeBean extends BaseBean {

	public PropertyNoticeDataBean data;

}
