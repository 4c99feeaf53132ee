package com.talmetro.ljlife.bean;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * One house of the user. Cached in table ble_house by sourceSystemId (the _house_id column),
 * with mobile and communityId.
 */
@Table(name = "ble_house")
public class HouseItemBean {

    public String buildingNo;
    public String cellNo;
    public String city;
    public String communityId;
    public String communityName;
    public String houseId;
    public String idCard;
    public String partitionl;
    public String releFlag;  // "Y" 已关联
    public String roomNo;
    public String sourceSystem;
    @Id(column = "_house_id")
    public String sourceSystemId;  // 门禁系统中的房屋ID
    public String mobile;  // 缓存所属用户

    public void setReleFlag(String releFlag) {
        this.releFlag = releFlag;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
