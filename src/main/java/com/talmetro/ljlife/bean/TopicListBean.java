/*
 * Carries one TopicListDataBean page of topics in data on BaseBean.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class TopicListBean extends BaseBean {

	public TopicListDataBean data;
}
