package com.teldenor.common.biz.log.annotation;

import com.teldenor.common.biz.log.enumerate.LogType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service method whose repository saves of the listed entity classes are change-logged.
 * The operator and store are read from the method's first argument (getUserName()/getUserId(),
 * getStoreId()).
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface LogHandle {

    Class<?>[] entities();

    LogType type();
}
