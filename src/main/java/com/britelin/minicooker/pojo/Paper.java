/*
 * Data holder for a paper's id and title, set through setters; both stay null until set.
 */
package com.britelin.minicooker.pojo;

public class Paper {

    private Integer id;
    private String title;

    public Paper() {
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
}
