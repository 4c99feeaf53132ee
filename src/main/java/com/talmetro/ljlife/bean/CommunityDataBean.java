/*
 * Carries one CommunityItemBean in data on top of BaseBean's fields.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class CommunityDataBean extends BaseBean {
	public CommunityItemBean data;
}
