package com.teldenor.common.biz.log.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an entity field whose changes are written to the change log. desc names the field in
 * the log; enumFor, when it is an enum with getCode()/getMsg(), turns stored codes into their
 * descriptions.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LogField {

    String desc();

    Class<?> enumFor() default Object.class;
}
