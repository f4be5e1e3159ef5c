/*
 * Formats a date as full date and time with a new formatter on each call, in the device's default
 * locale and time zone.
 */
package com.britelin.minicooker.util2;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MySimpleDateFormat {

    /**
     * "yyyy-MM-dd HH:mm:ss", or "" for null.
     */
    public static String formatDateTime(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
