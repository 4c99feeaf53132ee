/*
 * Adds return_msg and result_code strings to the fields of BaseBean.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class AliResultBean extends BaseBean{	
	public String return_msg;
	public String result_code;
}
