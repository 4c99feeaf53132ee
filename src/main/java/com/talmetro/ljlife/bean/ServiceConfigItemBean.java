package com.talmetro.ljlife.bean;

/**
 * All codes are strings, so compare with equals on "0", "1" and so on; Integer.parseInt throws on
 * an empty value.
 */
public class ServiceConfigItemBean {
	public String blockName;
	public String blockLocation;//	块位置 1  两个图   2 一个图  3 三个图
	public String businessType;//	类型 1 自定义布局 2 未定义布局
	public String searchOne;//	搜索框1  为空则不显示
	public String searchTwo;//	搜索框2  为空则不显示
	public String searchThree;//	搜索框3  为空则不显示
	public String imagePathOne;//	图片URL1
	public String imagePathTwo;//	图片URL2
	public String imagePathThree;//	图片URL3
	public String templateModel;//	业务类型为1时无效    布局样式  1  左 图 右上下文字   2 上图下文字   3 左文字右图片
	public String imagePathOneReduce;//图片URL存在其中1张就要   0 没有  1 物业号码  2业主登录  3 认证房产   4微博 5微信公众号
	public String imagePathTwoReduce;//	业务类型为1时无效    0 没有  1 没有  2 没有  3无效  4 显示tagImgUrl  5显示二维码
	public String imagePathThreeReduce;//	业务类型为1时无效     0 没有  1 没有  2 没有  3无效  4 带跳转  5无
	public String updateTime;
	public String state;//	状态者  0 无效 1有效
	public String relevanceStatus;//1 房产关联可用  0 任何情况可用
	public String loginStatus;// 1  登录可用  0 任何情况可用
}
