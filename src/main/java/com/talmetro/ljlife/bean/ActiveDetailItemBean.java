package com.talmetro.ljlife.bean;

import java.util.List;

/**
 * Same activity fields as ActiveDataBean.ActiveBean, plus an apply flag and nested apply and
 * comment pages.
 */
public class ActiveDetailItemBean {
	public int applyNum;//申请人数
	public int commentNum;//评论数量
	public String id;//活动id
	public String activityTitle;//活动标题
	public String typeName;//活动类型名称
	public String activityContent;//活动内容
	public String publisher;//发布人
	public String userIcon;//头像
	public String activityAddress;//活动地址
	public String activityMobile;//联系电话
	public String browseNum;//浏览人数
	public String startTime;//开始时间yyyy-MM-dd HH:mm:ss
	public String endTime;//结束时间yyyy-MM-dd HH:mm:ss
	public String showTime;//发布时间yyyy-MM-dd HH:mm:ss
	public List<TopicListItemImgBean> images;//图片地址数组
	/**
	 * A boolean left unset stays false.
	 */
	public boolean applyFlag;
	public ApplyListBean applys;
	public TopicCommentBean comments;
}
