/*
 * Groups PropertyFunctionItemBean entries into three lists: publicData, interiorData and
 * exteriorData.
 */
package com.talmetro.ljlife.bean;

import java.util.ArrayList;

public class PropertyFunctionDataBean {
	public ArrayList<PropertyFunctionItemBean> publicData;
	public ArrayList<PropertyFunctionItemBean> interiorData;
	public ArrayList<PropertyFunctionItemBean> exteriorData;
}
