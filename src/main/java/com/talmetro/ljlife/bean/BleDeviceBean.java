/*
 * Adds its own status and msg strings plus a dev_list of BleDeviceItem entries to BaseBean.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

import java.util.ArrayList;

public class BleDeviceBean extends BaseBean {

    public String status;
    public String msg;
    public ArrayList<BleDeviceItem> dev_list;

}
