/*
 * Holds one answer: the subjectId answered and selectItems, the chosen options as a single String.
 * Nothing here parses it or checks it against the subject's items.
 */
package com.britelin.minicooker.pojo;

public class SubjectResult {

    private Integer subjectId;
    private String selectItems;

    public SubjectResult() {
    }

    public Integer getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(Integer subjectId) {
        this.subjectId = subjectId;
    }

    public String getSelectItems() {
        return selectItems;
    }

    public void setSelectItems(String selectItems) {
        this.selectItems = selectItems;
    }
}
