/*
 * Builds an identifier from five characters drawn from a random UUID, followed by a millisecond
 * timestamp and a random number.
 */
package com.britelin.minicooker.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/*
 * 由UUID中随机取出的5个字符，拼上时间戳和一个随机数组成唯一标识
 * 如果要获取一个uuid，请使用getUniquePsuedoID()
 */
public class UniqueTools {

    private final static SimpleDateFormat sdf = new SimpleDateFormat("yyyMMddHHmmssSSS");

    public static String getUniquePsuedoID() {
        String serial = UUID.randomUUID().toString();
        // Both substrings are 10 characters long, and s3 draws from their 10-character
        // concatenation.
        String s1 = random(serial.substring(0, 10));
        String s2 = random(serial.substring(5, 15));
        String s3 = random(s1 + s2);
        // The result is 5 characters, then 17 timestamp digits, then 1 to 5 digits for a number
        // from 1 to 10000.
        return s3 + gens();
    }

    private static String random(String s) {
        char[] cs = new char[5];
        for (int i = 0; i < 5; i++) {
            // Math.random() * 9 lies in 0 to just under 9, so indices 1 to 9 are picked; the input
            // must have at least 10 characters.
            cs[i] = s.charAt((int) (Math.random() * 9) + 1);
        }
        return new String(cs);
    }

    private static String gens() {
        String orderNo = sdf.format(new Date());
        orderNo = orderNo + ((int) (Math.random() * 10000) + 1);
        return orderNo;
    }

}
