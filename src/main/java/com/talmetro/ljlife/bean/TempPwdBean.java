package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

import java.util.ArrayList;

/**
 * Temporary passwords from the lock server; passed to PwdRetActivity as a Serializable extra.
 */
public class TempPwdBean extends BaseBean {
    public String msg;
    public ArrayList<TempPwdItem> dev_list;
}
