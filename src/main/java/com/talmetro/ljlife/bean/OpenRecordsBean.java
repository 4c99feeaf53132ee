/*
 * Adds its own status and msg strings to the fields of BaseBean.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class OpenRecordsBean extends BaseBean {
	public String status;
	public String msg;
}
