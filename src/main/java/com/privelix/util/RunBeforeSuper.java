package com.privelix.util;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Runtime retention is required because RunBeforeSuperUtil finds the annotation through
 * reflection.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
/** Marks methods of the delegate class that are looked up at runtime by {@link RunBeforeSuperUtil}.
 */
public @interface RunBeforeSuper {
    public String value() default "";
}
