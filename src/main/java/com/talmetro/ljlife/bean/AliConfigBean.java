/*
 * Carries an AliConfig holding partner, seller and notifyUrl strings in data, extending BaseBean.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class AliConfigBean extends BaseBean{	
	
	public class AliConfig{
		public String partner;
		public String seller;
		public String notifyUrl;
	}
	
	public AliConfig data;
}
