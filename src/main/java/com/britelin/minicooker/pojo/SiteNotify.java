/*
 * Data holder for a site notice: title, content, creation and lost dates, a target, button text
 * and a look flag. The dates are stored as plain text, so nothing here parses them or checks that
 * the lost date falls after the creation date.
 */
package com.britelin.minicooker.pojo;

public class SiteNotify {

    private Integer id;
    private String title;
    private String content;
    private String createDate;
    private String lostDate;
    private String target;
    private String buttonText;
    /**
     * Primitive boolean, so it reads false until setLook is called; unlike the boxed id it is
     * never null.
     */
    private boolean look;

    public SiteNotify() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getLostDate() {
        return lostDate;
    }

    public void setLostDate(String lostDate) {
        this.lostDate = lostDate;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    /**
     * Named isLook rather than getLook, following the bean rule for a primitive boolean getter.
     */
    public boolean isLook() {
        return look;
    }

    public void setLook(boolean look) {
        this.look = look;
    }
}
