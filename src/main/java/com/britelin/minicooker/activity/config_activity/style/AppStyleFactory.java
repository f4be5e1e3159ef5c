/*
 * Turns a stored style name into a newly built AppStyle subclass.
 */
package com.britelin.minicooker.activity.config_activity.style;

public class AppStyleFactory {


    /**
     * The names are matched with equals, so a caller must pass exactly these strings.
     */
    public static String DEFAULT_STYLE = "default_style";
    public static String BLACK_STYLE = "black_style";
    public static String GREEN_STYLE = "green_style";
    public static String WHITE_STYLE = "white_style";
    public static String RED_STYLE = "red_style";
    public static String SIMPLE_STYLE = "simple_style";
    public static String SIMPLE2_STYLE = "simple2_style";

    /**
     * Any name that matches no constant, including null, falls back to DefaultStyle, so
     * "blue_style" returns a DefaultStyle. A new instance is built on every call.
     */
    public static AppStyle getAppStyleInstance(String styleName){
        AppStyle appStyle;
        if(BLACK_STYLE.equals(styleName))
            appStyle = new BlackStyle();
        else if(GREEN_STYLE.equals(styleName))
            appStyle = new GreenStyle();
        else if(WHITE_STYLE.equals(styleName))
            appStyle = new WhiteStyle();
        else if(RED_STYLE.equals(styleName))
            appStyle = new RedStyle();
        else if(SIMPLE_STYLE.equals(styleName))
            appStyle = new SimpleStyle();
        else if(SIMPLE2_STYLE.equals(styleName))
            appStyle = new Simple2Style();
        else
            appStyle = new DefaultStyle();

        return appStyle;
    }

}
