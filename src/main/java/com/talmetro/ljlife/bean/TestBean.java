/*
 * Carries a list of TestItem entries in data, extending BaseBean.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

import java.util.List;

public class TestBean extends BaseBean {

	public List<TestItem> data;
}
