/*
 * Adds a single data string to the fields inherited from BaseBean.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class AliVerifyBean extends BaseBean{	
	public String data;
}
