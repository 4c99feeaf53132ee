/*
 * Carries one CommunityItemBean in data, extending BaseBean with no further fields.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class FindPropertyTelBean extends BaseBean {

	public CommunityItemBean data;
}
