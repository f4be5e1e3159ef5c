/*
 * Converts dp to pixels by passing the call on to XmjsTools.dp2px.
 */
package com.britelin.minicooker.util2;

import android.content.Context;

import com.britelin.minicooker.util.XmjsTools;

public class DensityUtil {

    public static int dp2px(Context context, float dpValue) {
        return XmjsTools.dp2px(context, dpValue);
    }
}
