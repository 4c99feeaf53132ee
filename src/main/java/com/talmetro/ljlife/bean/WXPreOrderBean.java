package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

/**
 * 微信预付单; data is set only when the status is "1".
 */
public class WXPreOrderBean extends BaseBean {

    public WXPreOrder data;

    public class WXPreOrder {
        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        public String packageValue;  // 服务端字段 "package"
        public String sign;
    }
}
