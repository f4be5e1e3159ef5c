/*
 * Data holder for a named event with a URL and a start and end X value.
 */
package com.britelin.minicooker.activity.config_activity.pojo;

public class ContactTextViewEvent {
    public String eventName;
    public String url;
    public Double eventStartX;
    public Double eventEndX;
}
