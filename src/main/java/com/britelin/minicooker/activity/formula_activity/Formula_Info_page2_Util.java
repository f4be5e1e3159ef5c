/*
 * Scales a spice's default value, truncated to an integer, by a factor and stores the roundHalfUp
 * result back on the spice.
 */
package com.britelin.minicooker.activity.formula_activity;

import com.britelin.minicooker.pojo.Spice;
import com.britelin.minicooker.util.XmjsTools;

public class Formula_Info_page2_Util {

    public static void changeSpicePercentage(Spice s,double percentage){
        Double result=  Double.valueOf(s.getDefaultValue().intValue())*percentage;
        s.setDefaultValue(XmjsTools.roundHalfUp(result));
    }

}
