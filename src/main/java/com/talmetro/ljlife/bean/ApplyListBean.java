/*
 * Pages applicants: count, pageNo and pageSize describe the page, and list holds one ApplyItemBeam
 * per applicant.
 */
package com.talmetro.ljlife.bean;

import java.util.ArrayList;

public class ApplyListBean {
	 
	public int count;
	public int pageNo;
	public int pageSize;
	public ArrayList<ApplyItemBeam> list;
	public class ApplyItemBeam{
		public String id;
		public String userIcon;
		public String phone;
		public String userName;
		public String activityId;
		
	}
}
