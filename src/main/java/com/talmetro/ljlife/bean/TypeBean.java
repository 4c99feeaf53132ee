/*
 * Holds datas, a list of Type tags each with id, tagName and belongModel.
 */
package com.talmetro.ljlife.bean;

import com.app.common.bean.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

public class TypeBean extends BaseBean {

    /**
     * Starts as an empty list, not null, until reassigned.
     */
    public ArrayList<Type> datas = new ArrayList<Type>();

    public class Type implements Serializable {
        public String id;//主键
        public String tagName;//标签实际名称
        public String belongModel;//标签所属模块
    }
}
