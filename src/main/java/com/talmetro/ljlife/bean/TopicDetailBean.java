/*
 * Carries a single TopicListItemBean in data, extending BaseBean.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class TopicDetailBean extends BaseBean {

	public TopicListItemBean data;
}
