/*
 * Maps one row of the afinal ble_support table per community, keyed by community in the _community
 * column, with a support string beside it.
 */
package com.talmetro.ljlife.bean;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

@Table(name = "ble_support")
public class BleSupport {

    /**
     * Primary key of the table, so each community id is stored at most once.
     */
    @Id(column = "_community")
    public String community;  // 小区ID

    public String support;  // 是否支持蓝牙开门

    public String getCommunity() {
        return community;
    }

    public void setCommunity(String community) {
        this.community = community;
    }

    public String getSupport() {
        return support;
    }

    public void setSupport(String support) {
        this.support = support;
    }
}
