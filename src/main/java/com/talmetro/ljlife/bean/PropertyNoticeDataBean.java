/*
 * Holds a notice's title, articleId, content and createTime as strings.
 */
package com.talmetro.ljlife.bean;

public class PropertyNoticeDataBean {
	public String title;
	public String articleId;
	public String content;
	public String createTime;
}
