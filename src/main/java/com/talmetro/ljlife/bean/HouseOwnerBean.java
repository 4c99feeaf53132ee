/*
 * Holds one pre-created HouseOwnerData carrying a userNameTip string.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class HouseOwnerBean extends BaseBean {
	public HouseOwnerData houseOwnerData = new HouseOwnerData();

	public class HouseOwnerData {
		public String userNameTip;
	}
}
