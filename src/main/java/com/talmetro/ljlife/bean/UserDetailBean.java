/*
 * Holds a pre-created UserDetail with id, names, email, avatar, twoCode and userType strings.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class UserDetailBean extends BaseBean {

	/**
	 * Created eagerly, so data is non-null until reassigned.
	 */
	public UserDetail data = new UserDetail();

	public class UserDetail {
		public String id;
		public String nickName;
		public String userName;
		public String email;
		public String avatar;
		public String twoCode;
		public String userType;
	}
}
