/*
 * Adds three strings, data, preSignStr and signResult, to the fields of BaseBean.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class AliSignBean extends BaseBean{	
	public String data;
	public String preSignStr;
	public String signResult;
}
