package com.talmetro.ljlife.bean;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * A door-open record that could not be sent, kept in table open_record until it is uploaded.
 */
@Table(name = "open_record")
public class OpenRecord {

    @Id(column = "id")
    public int id;  // 自增
    public String sn;
    public String mobile;
    public String date;  // yyyy-MM-dd HH:mm:ss
    public String result;
}
