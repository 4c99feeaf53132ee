/*
 * Serializable holder of an image's id, topicId, url and breviaryUrl strings.
 */
package com.talmetro.ljlife.bean;

import java.io.Serializable;

public class TopicListItemImgBean implements Serializable {
	public String id;
	public String topicId;
	public String url;
	public String breviaryUrl;
}
