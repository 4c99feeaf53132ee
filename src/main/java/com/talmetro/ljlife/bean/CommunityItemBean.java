/*
 * Describes one community by id, name, city, property phone, address and attention status.
 */
package com.talmetro.ljlife.bean;

public class CommunityItemBean {

	public String communityId;
	public String communityName;
	public String cityName;
	public String communityPhoneNumber;//物业电话
	public String communityAddress;
	public String attentionStatus;//关注状态  0未关注  1已关注
}
