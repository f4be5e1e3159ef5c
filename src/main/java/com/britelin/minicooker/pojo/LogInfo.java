/*
 * Data holder for one log line, made of a date kept as a string and its text.
 */
package com.britelin.minicooker.pojo;

public class LogInfo {

    /**
     * The date string is stored as given, and no format is enforced.
     */
    private String date;
    private String text;

    public LogInfo() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
