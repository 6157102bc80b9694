/*
 * Declares a member-less marker annotation that is limited to methods and is kept at runtime for
 * reflective lookup.
 */
package com.mitebex.foundation.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Placing it on a class or field fails to compile, because the target allows only methods.
 */
@Target(value = ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SuppressExceptionLogging {
}
