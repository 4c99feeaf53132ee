/*
 * Carries one TopicCommentBean page in data on top of BaseBean.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class TopicCommentListBean extends BaseBean {

	public TopicCommentBean data;
}
