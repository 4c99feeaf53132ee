/*
 * One comment with its topic, author, content, time, replyer and replyId strings.
 */
package com.talmetro.ljlife.bean;

public class TopicCommentItemBean {
	public String id;
	public String createTime;
	public String topicId;
	public String content;
	public String replyer;
	public String userId;
	public String userName;
	public String userIcon;
	public String replyId;
	
}
