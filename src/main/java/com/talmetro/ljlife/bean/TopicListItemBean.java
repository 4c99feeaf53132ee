/*
 * Describes one topic with counts, praise state, publisher, address, images and an embedded page
 * of comments.
 */
package com.talmetro.ljlife.bean;

import java.util.List;

public class TopicListItemBean {
	public int commentNum;
	public int praiseNum;
	public boolean praiseFlag;
	public String id;
	public String typeName;
	public String topicContent;
	public String publisher;
	public String userIcon;
	public String topicAddress;
	public String communityName;
	/**
	 * Kept as a long number next to the string showTime.
	 */
	public long publishTime;
	public String showTime;
	public List<TopicListItemImgBean> images;
	public TopicCommentBean comments;
}
