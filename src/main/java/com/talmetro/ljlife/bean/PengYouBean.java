/*
 * Holds token fields (access_token, expires_in, refresh_token, token_type, scope) alongside error
 * and error_description strings.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class PengYouBean extends BaseBean {


	public String error;
	public String error_description;

	public String access_token;
	public String expires_in;
	public String refresh_token;
	public String token_type;
	public String scope;
}
