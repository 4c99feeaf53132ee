/*
 * Holds a totall count and a list of HouseIdData rooms with building, cell and room numbers.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

import java.util.ArrayList;

public class HouseIdListBean extends BaseBean {

	public int totall;
	/**
	 * Starts as an empty list, so it is non-null until reassigned.
	 */
	public ArrayList<HouseIdData> houseIdList = new ArrayList<HouseIdData>();

	public class HouseIdData {
		public String houseId;
		public String houseIdName;
		public String buildingCell;
		public String buildingNum;
		public String roomNumber;
		public String userNameTip;

	}
}
