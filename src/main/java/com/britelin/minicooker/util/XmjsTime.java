/*
 * Wraps a point in time as a Date plus its hour, minute and second of the day, read once in the
 * device's default time zone. The date-based members (toDateString, getMinute, addSecond, subTime)
 * use the full instant. timeToSecond, secondToTime and toString use only the three clock fields,
 * so a time from secondToTime carries no date and is only good for formatting.
 */
package com.britelin.minicooker.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/*
时间：日期以及时分秒
 */
public class XmjsTime {

    /**
     * Null for times built by secondToTime; addSecond and subTime need it set, so they take only
     * times made from a Date.
     */
    private Date date;
    private int hour;
    private int minute;
    private int second;

    public XmjsTime() {
        this(new Date());
    }

    /**
     * date may be null; toDateString then gives null.
     */
    public XmjsTime(Date date) {
        this.date = date;
        // A null date leaves hour, minute and second at 0, so toString gives 00:00:00.
        if (date != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            hour = c.get(Calendar.HOUR_OF_DAY);
            minute = c.get(Calendar.MINUTE);
            second = c.get(Calendar.SECOND);
        }
    }

    /**
     * Leaves date null, so getMinute gives 0 and toDateString gives null.
     */
    private XmjsTime(int hour, int minute, int second) {
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public String toDateString(String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Running minute count (minutes since 1970), so differences stay right across hours and days.
     */
    public int getMinute() {
        return date == null ? 0 : (int) (date.getTime() / 60000);
    }

    public static XmjsTime addSecond(XmjsTime time, Integer second) {
        // The long literal keeps the product in long arithmetic, e.g. 90 s becomes 90000 ms.
        return new XmjsTime(new Date(time.date.getTime() + second * 1000L));
    }

    /**
     * Seconds from b to a (a − b).
     */
    public static int subTime(XmjsTime a, XmjsTime b) {
        // Division truncates toward zero, e.g. 1900 ms gives 1 and -1900 ms gives -1.
        return (int) ((a.date.getTime() - b.date.getTime()) / 1000);
    }

    /**
     * Seconds since the start of the day.
     */
    public static int timeToSecond(XmjsTime time) {
        // Example: 01:02:03 gives 3600 + 120 + 3 = 3723.
        return time.hour * 3600 + time.minute * 60 + time.second;
    }

    /**
     * Inverse of timeToSecond; also shows a duration in seconds as HH:mm:ss.
     */
    public static XmjsTime secondToTime(int second) {
        // Example: 3723 gives 1, 2 and 3. Hours are not wrapped at a day, so 90000 shows as
        // 25:00:00.
        return new XmjsTime(second / 3600, second / 60 % 60, second % 60);
    }

    @Override
    public String toString() {
        // %02d pads each field to two digits, e.g. 5 becomes 05.
        return String.format(Locale.CHINA, "%02d:%02d:%02d", hour, minute, second);
    }
}
