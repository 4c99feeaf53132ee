/*
 * One page of comments: count, pageNo, pageSize and the TopicCommentItemBean list.
 */
package com.talmetro.ljlife.bean;

import java.util.List;

public class TopicCommentBean {
	 
	public int count;
	public int pageNo;
	public int pageSize;
	public List<TopicCommentItemBean> list;

}
