/*
 * Holds a pre-created UpdateVersion with version, url, appContent and two boolean flags.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class UpdateVersionBean extends BaseBean {

	/**
	 * Created eagerly, so data is non-null unless reassigned.
	 */
	public UpdateVersion data = new UpdateVersion();

	public class UpdateVersion {
		public String version;
		public String url;
		public String appContent;
		public boolean versionFlag;
		public boolean isMupdatel;//isMandatory
	}
}
