/*
 * Plain holder of nullable fields with getters and setters. The three-argument constructor sets
 * userId, height and bossId, and leaves higt, paySum and name null for later setters.
 */
package com.britelin.minicooker.pojo;

/**
    下级数据缓存
 */
public class MemberChildrenCache {

    private Integer userId;
    /**
     * height is an Integer and higt is a separate String field; the two are independent, and
     * neither setter updates the other.
     */
    private Integer height;
    private Integer bossId;
    private String higt;

    /**
     * paySum is a whole-number Integer and stays null until set.
     */
    private Integer paySum;
    private String name;

    public MemberChildrenCache(){}

    public MemberChildrenCache(Integer userId,Integer height,Integer bossId){
        this.userId = userId;
        this.height = height;
        this.bossId = bossId;
    }

    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getBossId() {
        return bossId;
    }

    public void setBossId(Integer bossId) {
        this.bossId = bossId;
    }

    public String getHigt() {
        return higt;
    }

    public void setHigt(String higt) {
        this.higt = higt;
    }

    public Integer getPaySum() {
        return paySum;
    }

    public void setPaySum(Integer paySum) {
        this.paySum = paySum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
