/*
 * Adds only an int totall to the fields of BaseBean.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

public class TotalBean extends BaseBean{
    public int totall;
}
