/*
 * Data holder pairing an image name with its list of events.
 */
package com.britelin.minicooker.activity.config_activity.pojo;

import java.util.List;

public class ContactTextViewInfo {
    public String imageName;
    public List<ContactTextViewEvent> event;

}
