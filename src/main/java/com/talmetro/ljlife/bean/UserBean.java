/*
 * Holds the signed-in user's mobile, token and followed community as an afinal-mapped row, with
 * plain getters and setters.
 */
package com.talmetro.ljlife.bean;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Table;

/**
 * The signed-in user, stored in table user, one row per mobile number (the mobile column).
 */
@Table(name = "user")
public class UserBean {

    /**
     * The mobile number is the key column, so each number maps to at most one row in the user
     * table.
     */
    @Id(column = "mobile")
    public String mobile;
    public String token;
    /**
     * The followed community's id and name are kept as a pair; set both together so they stay
     * matched.
     */
    public String attentionCommunityId;    // 关注的小区ID
    public String attentionCommunityName;  // 关注的小区名称

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAttentionCommunityId() {
        return attentionCommunityId;
    }

    public void setAttentionCommunityId(String attentionCommunityId) {
        this.attentionCommunityId = attentionCommunityId;
    }

    public String getAttentionCommunityName() {
        return attentionCommunityName;
    }

    public void setAttentionCommunityName(String attentionCommunityName) {
        this.attentionCommunityName = attentionCommunityName;
    }
}
