/*
 * Data holder for a red-packet rain event as received, made of an id, two image references, a
 * start time and a state code, with no logic of its own.
 */
package com.britelin.minicooker.activity.red_packet.pojo;

import java.util.Date;

/**
 * 当前存活的红包雨活动. state 2 = 正在下雨, 3 = 已结束, 其他 = 未开始.
 */
public class RedPacketActivity {
    private Integer id;

    private String image;

    private String bgImage;

    /**
     * The getter returns the stored Date instance itself, and Date is mutable, so a caller that
     * changes it changes this object.
     */
    private Date startDate;

    /**
     * This is a boxed Integer and may be null, so compare it by value after a null check, because
     * == on Integers compares references outside the small cached range.
     */
    private Integer state;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBgImage() {
        return bgImage;
    }

    public void setBgImage(String bgImage) {
        this.bgImage = bgImage;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
