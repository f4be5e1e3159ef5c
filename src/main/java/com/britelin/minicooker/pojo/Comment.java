/*
 * Data holder for a comment on a formula, linked by formula code, with its text, its creation and
 * last-edit times and a level.
 */
package com.britelin.minicooker.pojo;

public class Comment {

    private String formulaCode;
    private String content;
    /**
     * Both dates are kept as strings, so they compare and sort as text, not as times, unless the
     * caller parses them.
     */
    private String createDate;
    private String lastEditDate;
    /**
     * level is a boxed Integer with no range check, and it is null when unset.
     */
    private Integer level;

    public Comment() {
    }

    public String getFormulaCode() {
        return formulaCode;
    }

    public void setFormulaCode(String formulaCode) {
        this.formulaCode = formulaCode;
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

    public String getLastEditDate() {
        return lastEditDate;
    }

    public void setLastEditDate(String lastEditDate) {
        this.lastEditDate = lastEditDate;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }
}
