/*
 * Field annotation kept at runtime, so reflection can read the source string that each annotated
 * field must supply.
 */
package com.britelin.minicooker.activity.red_packet.pojo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface CaseMoney {
    String source();
}
