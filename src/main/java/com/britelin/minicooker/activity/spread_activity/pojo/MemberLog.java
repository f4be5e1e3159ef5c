/*
 * Data holder for one activity entry of a member: who (name), when (createDate) and what (action),
 * with getters and setters only.
 */
package com.britelin.minicooker.activity.spread_activity.pojo;

import java.util.Date;

/**
 * 下级成员的动态记录
 */
public class MemberLog {
    private String name;

    private Date createDate;

    /**
     * The action is free text, stored and returned unchanged.
     */
    private String action;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
