/*
 * Data holder for one submitted paper result: the username, the paperId it answers, and the
 * answerer, qq and phone strings. No field is validated, so a caller that needs a valid phone must
 * check it itself, for instance with CheckUtil.isPhone.
 */
package com.britelin.minicooker.pojo;

public class PaperResult {

    private String username;
    private Integer paperId;
    private String answerer;
    private String qq;
    private String phone;

    public PaperResult() {
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Integer getPaperId() {
        return paperId;
    }

    public void setPaperId(Integer paperId) {
        this.paperId = paperId;
    }

    public String getAnswerer() {
        return answerer;
    }

    public void setAnswerer(String answerer) {
        this.answerer = answerer;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
