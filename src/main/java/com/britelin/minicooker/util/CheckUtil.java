/*
 * Static validators for text, phone numbers and recipe codes, plus a helper that clamps a box
 * inside the screen and a hex dump of bytes to standard output.
 */
package com.britelin.minicooker.util;

/*
校验工具类
 */
public class CheckUtil {

    /**
     * True for a non-null text that is not blank.
     */
    public static boolean notNull(String text) {
        // trim makes whitespace-only text such as "  " count as empty.
        return text != null && text.trim().length() > 0;
    }

    /**
     * Mainland mobile number: 11 digits starting with 1[3-9].
     */
    public static boolean isPhone(String phone) {
        // matches needs the whole string to fit, so a 12-digit "138001380001" fails; surrounding
        // spaces are trimmed first, unlike in isFormulaCode.
        return phone != null && phone.trim().matches("1[3-9]\\d{9}");
    }

    /**
     * A recipe code: letters, digits, '_' or '-'.
     */
    public static boolean isFormulaCode(String code) {
        return code != null && code.matches("[0-9A-Za-z_-]+");
    }

    /**
     * Moves the box at xy (size boxWH) so it stays at least margin px inside a screen of size
     * screenWH; returns the new {x, y}.
     */
    public static int[] getNotCrossTheBorderLocation(int[] screenWH, int[] xy, int[] boxWH, int margin) {
        int[] res = new int[2];
        for (int i = 0; i < 2; i++) {
            // Example: screen width 1080, box 300, margin 20, x 900 gives min(900, 760) = 760,
            // then max(760, 20) = 760. A box wider than the screen minus two margins gets pinned
            // at margin by the max.
            res[i] = Math.min(xy[i], screenWH[i] - boxWH[i] - margin);
            res[i] = Math.max(res[i], margin);
        }
        return res;
    }

    /**
     * Prints each byte as two upper-case hex digits separated by spaces, e.g. {1, -1} prints "01
     * FF".
     */
    public static void printlnBytesHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X ", b));
        }
        System.out.println(sb.toString().trim());
    }
}
