/*
 * Holds imgUrl and showImgUrl, which FileUpLoadBean writes out as img_url and show_img_url.
 */
package com.talmetro.ljlife.bean;

public class UserIconBean {
	public String imgUrl;
	public String showImgUrl;
}
