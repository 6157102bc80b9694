package com.mitebex.foundation.interpreter.invoqscript;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method as accessible from the interpreter. The annotation is kept at
 * runtime so it can be found by reflection.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface InterpreterAccessable {

}
