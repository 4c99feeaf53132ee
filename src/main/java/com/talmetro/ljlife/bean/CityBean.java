/*
 * Holds cityList, where each City carries id, name, firstSpell and code strings.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

import java.util.ArrayList;

public class CityBean extends BaseBean {

	public ArrayList<City> cityList;
	public class City {
		public String id;
		public String name;
		public String firstSpell;
		public String code;
	}

}
