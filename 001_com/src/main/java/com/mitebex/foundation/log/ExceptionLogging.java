/*
 * Logs each exception at error level as it reaches a catch block, except inside ActiveMQ packages
 * or methods marked with SuppressExceptionLogging; the pointcut binds the caught throwable and the
 * advice checks the method enclosing the handler.
 */
package com.mitebex.foundation.log;

import java.lang.reflect.Method;

import org.apache.log4j.Logger;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.Signature;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;

/**
 * Exception Logging Aspect.
 */
@Aspect
public class ExceptionLogging {

    /**
     * One logger named after the aspect, so every caught exception goes to the same category.
     */
    private Logger exceptionLogger = Logger.getLogger(ExceptionLogging.class);

    // every exception handler outside of ActiveMQ, binding the caught throwable

    @Pointcut(value = "(handler(java.lang.Throwable+) && (args(t) && !within(org.apache.activemq..*)))", argNames = "t")
    void exceptionHandlers(Throwable t) {}

    // logs the caught throwable unless the enclosing method is marked with SuppressExceptionLogging
    @Before(value = "exceptionHandlers(t)", argNames = "t")
    public void logExceptionHandler(Throwable t, JoinPoint.StaticPart thisEnclosingJoinPointStaticPart) {
        Signature signature = thisEnclosingJoinPointStaticPart.getSignature();

        // Constructor and initializer handlers have no MethodSignature, so they skip the
        // suppression check and are always logged.
        if (signature instanceof MethodSignature) {
            Method enclosingMethod = ((MethodSignature)signature).getMethod();
             
            if (enclosingMethod.isAnnotationPresent(SuppressExceptionLogging.class)) {
                return;
            }
        }

        // Passing t as the second argument writes its stack trace too.
        exceptionLogger.error(t.toString(), t);
    }
}
