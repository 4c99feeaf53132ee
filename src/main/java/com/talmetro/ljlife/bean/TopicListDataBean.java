/*
 * One page of topics: pageNo, pageSize, count and the item list.
 */
package com.talmetro.ljlife.bean;

import java.util.List;

public class TopicListDataBean {

	public int pageNo;
	public int pageSize;
	public int count;
	public List<TopicListItemBean> list;
}
