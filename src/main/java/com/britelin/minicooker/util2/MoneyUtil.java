/*
 * Converts money between fen, whole hundredths held as Integer, and yuan text with two decimals.
 * castMoneyYuanToFen(Object) fills every @CaseMoney field of an object: it calls the getter named
 * by the annotation's source, converts that value's text to fen, and passes the result to the
 * field's own setter. The private text converter does the arithmetic.
 */
package com.britelin.minicooker.util2;

import com.britelin.minicooker.activity.red_packet.pojo.CaseMoney;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

public class MoneyUtil {

    static DecimalFormat df = new DecimalFormat("0.00");

    /**
     * 将分转换为元
     * @param price
     * @return
     */
    public static String castMoneyFenToYuan(Integer price){
        if(price == null){
            return null;
        }
        // Dividing by 100.0 keeps the cents, so 1234 formats as "12.34" and 5 as "0.05".
        return df.format(price / 100.0);
    }

    /**
     * 将对象类中的金额转换为分
     * @param o
     */
    public static void castMoneyYuanToFen(Object o){
        // Only fields declared on the object's own class are scanned, not inherited ones. A
        // failure on one field is printed and the loop goes on with the next; a null source value
        // leaves the target untouched.
        Class c = o.getClass();
        Field[] fields = c.getDeclaredFields();
        for (Field field : fields) {
            CaseMoney caseMoney = field.getAnnotation(CaseMoney.class);
            if(caseMoney != null){
                try {
                    Method sourceMethod = c.getMethod(getMethodName(caseMoney.source()));
                    Object source = sourceMethod.invoke(o);
                    if(source != null){
                        Integer res = castMoneyYuanToFen(source.toString());
                        Method targetMethod = c.getMethod(setMethodName(field.getName()), Integer.class);
                        targetMethod.invoke(o, res);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String getMethodName(String name){
        return "get" + name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    private static String setMethodName(String name){
        return "set" + name.substring(0, 1).toUpperCase() + name.substring(1);
    }

    /**
     * Extra decimals are cut, not rounded: "12.345" gives 1234, "12.5" gives 1250, "12." gives
     * 1200 and "12" gives 1200. Null or empty text gives null.
     */
    private static Integer castMoneyYuanToFen(String money){
        if(money == null || !(money.length() > 0)){
            return null;
        }
        int index = money.indexOf(".");
        Integer yuan, fen;
        if(index > -1){
            yuan = Integer.valueOf(money.substring(0, index));
            String fenText = money.substring(index + 1);
            if(fenText.length() > 1){
                fen = Integer.valueOf(fenText.substring(0, 2));
            }else{
                fen = Integer.valueOf(fenText + "0");
            }
            return yuan * 100 + fen;
        }else{
            yuan = Integer.valueOf(money);
            return yuan * 100;
        }
    }

}
