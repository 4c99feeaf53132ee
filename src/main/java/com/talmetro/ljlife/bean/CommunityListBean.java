/*
 * Carries a list of CommunityItemBean in data plus an int totall.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

import java.util.List;

public class CommunityListBean extends BaseBean {

	public int totall;
	public List<CommunityItemBean> data;
}
