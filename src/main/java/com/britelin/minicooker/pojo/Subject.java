/*
 * A question with an id, a title and its options kept as one comma-separated items string, which
 * getItemsArray splits on demand.
 */
package com.britelin.minicooker.pojo;

public class Subject {

    private Integer id;
    private String title;
    private String items;

    public Subject() {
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

    public String getItems() {
        return items;
    }

    public void setItems(String items) {
        this.items = items;
    }

    /**
     * The option texts, stored comma-separated in items.
     */
    public String[] getItemsArray() {
        // A null items gives an empty array; "a,,b" gives {"a","","b"}, but split drops trailing
        // empty entries, so "a,b," gives two.
        return items == null ? new String[0] : items.split(",");
    }
}
