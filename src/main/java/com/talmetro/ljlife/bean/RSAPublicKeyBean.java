/*
 * Carries one RSABean key in data on top of BaseBean's fields.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class RSAPublicKeyBean extends BaseBean {

	public RSABean data;
}
