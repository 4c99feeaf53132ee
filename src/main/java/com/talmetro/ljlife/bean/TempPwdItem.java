/*
 * One door's serial, display name and temporary password, serializable for intent extras.
 */
package com.talmetro.ljlife.bean;

import java.io.Serializable;

public class TempPwdItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public String sn;
    public String name;  // 门禁名称
    public String pwd;   // 临时密码
}
