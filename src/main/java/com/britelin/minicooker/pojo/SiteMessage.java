/*
 * Data holder for one message to a user: id, username, title, content, a creation date kept as a
 * String, and a read flag. The date is text, so no parsing or ordering happens here.
 */
package com.britelin.minicooker.pojo;

public class SiteMessage {

    private Integer id;
    private String username;
    private String title;
    private String content;
    private String createDate;
    /**
     * A nullable Integer, not a boolean; DBUtil.intToBool turns null and 0 into false and any
     * other value into true.
     */
    private Integer isRead;

    public SiteMessage() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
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

    public Integer getIsRead() {
        return isRead;
    }

    public void setIsRead(Integer isRead) {
        this.isRead = isRead;
    }
}
