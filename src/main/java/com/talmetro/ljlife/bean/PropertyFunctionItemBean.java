package com.talmetro.ljlife.bean;

public class PropertyFunctionItemBean {
	public String functionCode;
	public String functionName;
	public String functionImg;
	public String functionUrl;
	public String functionType;//0 直接跳转   1 功能校验
	public String relevanceStatus;//0 关联房产后可用   1 业主关联房产后可用  2 无限制
	public String loginStatus;//0 登录后可用  1 未登录可用
	/**
	 * A string sort key: "10" orders before "2" under string comparison.
	 */
	public String functionSort;
}
