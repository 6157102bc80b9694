/*
 * Relays Spring AOP advice to a NumberOfGroupsLicenseInterceptor that it creates and keeps for its
 * whole life. Before calls, after-returning calls and the context set at bean start-up all go
 * straight through with their arguments unchanged.
 */
package com.mitebex.apex.springinterceptors;

import com.mitebex.apex.licensing.springinterceptors.NumberOfGroupsLicenseInterceptor;

import java.lang.reflect.Method;

import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class GroupsTransactionIsolationInterceptor implements ApplicationContextAware, MethodBeforeAdvice, AfterReturningAdvice {

    private NumberOfGroupsLicenseInterceptor delegate = new NumberOfGroupsLicenseInterceptor();

    private NumberOfGroupsLicenseInterceptor getDelegate() {
        return delegate;
    }

    public void before(Method method, Object[] args, Object target) throws Throwable {
        getDelegate().before(method, args, target);
    }

    public void afterReturning(Object returnValue, Method method, Object[] args, Object target) throws Throwable {
        // Runs only after the advised method returned normally; an exception thrown here still
        // reaches the caller, although the method's work is already done.
        getDelegate().afterReturning(returnValue, method, args, target);
    }

    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        getDelegate().setApplicationContext(applicationContext);

    }
}
