/*
 * Lets a message-bus component's behaviour be replaced at runtime by script code. Each intercepted
 * call is read as a dispatch of (method, component, argument array) whose first argument is a
 * message. A ScriptMessage is consumed here: its script is evaluated in a new javax.script engine
 * and stored per component id, stopping the old script and starting the new one. Any other message
 * goes to the stored script's function named after the targeted method, then to its invoke
 * function, and otherwise to the real component.
 */
package com.mitebex.foundation.aspect;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.component.communication.MessageBus;
import com.mitebex.foundation.component.communication.MessageBusComponent;
import com.mitebex.foundation.component.communication.MessageBusMessage;
import com.mitebex.foundation.component.communication.ScriptMessage;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;
import com.mitebex.foundation.utility.StringUtility;

import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/** Dynamically modify components during runtime. A ScriptMessage sent
    to the targeted component will modify the programming of the targeted component.
 */
public class ProgrammableInterceptor extends FoundationObject implements MethodInterceptor, ApplicationContextAware {
	/**
	 * Names under which these four objects are bound into each new script engine, so scripts can
	 * use them as globals.
	 */
	private static final String APPLICATION_CONTEXT_VAR = "applicationContext";
	private static final String LOG_VAR = "log";
	private static final String TARGETED_COMPONENT_VAR = "targetedComponent";
	private static final String MESSAGE_BUS_VAR = "messageBus";
	
	/**
	 * Script function names: start runs on a newly installed script, stop on the one being
	 * replaced or removed, and invoke is the fallback for messages with no function named after
	 * the targeted method.
	 */
	private static final String START_METHOD = "start";
	private static final String INVOCATION_METHOD = "invoke";
	private static final String STOP_METHOD = "stop";

	/**
	 * Installed scripts keyed by normalized component id; a missing key means calls pass straight
	 * through to the component.
	 */
	private ConcurrentMap<String, Invocable> invocableMap = new ConcurrentHashMap<String, Invocable>();
	private ApplicationContext applicationContext;
	private MessageBus messageBus;
	
	@Override
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}
	
	public void setMessageBus(MessageBus messageBus) {
		if(messageBus == null)
			throw new IllegalArgumentException("messageBus null");

		this.messageBus = messageBus;
	}
	
	public void initialize() {
		if(messageBus == null)
			throw new IllegalStateException("messageBus null");
		
		if(applicationContext == null)
			throw new IllegalStateException("applicationContext null");
	}

	/** Sets the script for a component; a null invocable removes it.
	 */
	public void setInvocable(String componentId, Invocable invocable) {
		// Ids are normalized before being used as keys, so lookups in getInvocable must use the
		// same form; a null result is rejected.
		componentId = StringUtility.normalize(componentId);
		if(componentId == null)
			throw new IllegalArgumentException("componentId null or empty");

		if(invocable == null)
			this.invocableMap.remove(componentId);
		else
			this.invocableMap.put(componentId, invocable);
	}

	/** @see org.aopalliance.intercept.MethodInterceptor#invoke(org.aopalliance.intercept.MethodInvocation).
	 */
	@Override
	public Object invoke(MethodInvocation methodInvocation) throws Throwable {
		if(methodInvocation == null) {
			throw new FoundationNullArgumentException("methodInvocation");
		}
		
		// The intercepted method's arguments are read by position: 0 is the reflected target
		// method, 1 the component, and 2 the argument array whose first element is the message;
		// any other shape fails with a cast or index exception.
		Method targetedMethod = (Method)methodInvocation.getArguments()[0];
		MessageBusComponent targetedComponent = (MessageBusComponent)methodInvocation.getArguments()[1];
		Object[] arguments = (Object[])methodInvocation.getArguments()[2];
		MessageBusMessage message = (MessageBusMessage)arguments[0];
		
		if(message instanceof ScriptMessage) {
			// Reprogramming consumes the message, so the component itself never sees a
			// ScriptMessage and the caller gets null.
			reprogram(targetedComponent, (ScriptMessage)message);
			return null;
		} else
			return proceed(this.getInvocable(targetedComponent.getComponentId()), methodInvocation, targetedMethod, message);
	}

	private Object proceed(Invocable invocable, MethodInvocation methodInvocation,
			Method targetedMethod, MessageBusMessage message) throws ScriptException, Throwable {
		assert methodInvocation != null;
		assert message != null;
		
		Object result = null;
		
		// For a targeted method named handle, the script's handle(methodInvocation, message) is
		// tried, then invoke(methodInvocation, message). A NoSuchMethodException from either just
		// moves on, while a ScriptException propagates. With no script, or neither function, the
		// real method runs.
		if(invocable != null) {
			if(targetedMethod != null) {
				try {
					result = invoke(invocable, targetedMethod.getName(), methodInvocation, message);
					return result;
				}
				catch(NoSuchMethodException ex) {
					; // ok, ignore...
				}
			}
			
			try {
				result = invoke(invocable, INVOCATION_METHOD, methodInvocation, message);
				return result;
			}
			catch(NoSuchMethodException ex) {
				; // ok, ignore...
			}		
		}
		
		result = methodInvocation.proceed();
		return result;
	}
	
	private Invocable getInvocable(String componentId) {
		assert componentId != null && componentId.length() > 0 && componentId.length() == componentId.trim().length();
	
		Invocable invocable = invocableMap.get(componentId);
		
		return invocable;
	}
	
	private void reprogram(MessageBusComponent targetedComponent, ScriptMessage message) throws ScriptException {
		assert targetedComponent != null;
		assert message != null;
		
		Invocable newScript = null;
		// A message lacking either language or script resets the component: newScript stays null,
		// so the old script is stopped and its entry removed.
		if(message.getLanguage() != null && message.getScript() != null) {
			this.logDebug(LogMessages.PROGRAMMABLE_INTERCEPTOR_REPROGRAM, targetedComponent.getComponentId());
			ScriptEngine engine;
	
			ScriptEngineManager mgr = new ScriptEngineManager();
			engine = mgr.getEngineByName(message.getLanguage());
			
			if(engine == null)
				throw new IllegalArgumentException("Unknown script language: " + message.getLanguage());
			else if(!(engine instanceof Invocable))
				throw new IllegalArgumentException("Non-invocable script language: " + message.getLanguage());
	                    
			engine.put(APPLICATION_CONTEXT_VAR, getApplicationContext());
			engine.put(LOG_VAR, this.getLogger());
			engine.put(TARGETED_COMPONENT_VAR, targetedComponent);
			engine.put(MESSAGE_BUS_VAR, this.getMessageBus());
	
			engine.eval(message.getScript());
	
			newScript = (Invocable)engine;
		} else
			this.logDebug(LogMessages.PROGRAMMABLE_INTERCEPTOR_RESET, targetedComponent.getComponentId());
		
		// Stop runs before start, and the map changes only after both return, so a ScriptException
		// from either leaves the earlier entry in place.
		Invocable oldScript = this.getInvocable(message.getComponentId());
		tryInvoke(oldScript, STOP_METHOD);
		tryInvoke(newScript, START_METHOD);
		this.setInvocable(message.getComponentId(), newScript);
	}

	private ApplicationContext getApplicationContext() {
		assert this.applicationContext != null;
		return this.applicationContext;
	}
	
	private MessageBus getMessageBus() {
		assert this.messageBus != null;
		return this.messageBus;
	}
	
	private Object invoke(Invocable invocable, String methodName, Object... args) throws ScriptException, NoSuchMethodException {
		assert invocable != null;
		assert methodName != null && methodName.length() > 0 && methodName.length() == methodName.trim().length();
		
		this.logTrace(LogMessages.PROGRAMMABLE_INTERCEPTOR_INVOKE, methodName);
		// The varargs array is passed through unchanged, so the script function receives its
		// arguments by position, here the MethodInvocation and then the message.
		Object result = invocable.invokeFunction(methodName, args);
		this.logTrace(LogMessages.PROGRAMMABLE_INTERCEPTOR_INVOKE_SUCCESS, methodName, result != null ? result.getClass().getName() : "null");
		return result;
	}
	
	private Object tryInvoke(Invocable invocable, String methodName, Object... args) throws ScriptException {
		assert methodName != null && methodName.length() > 0 && methodName.length() == methodName.trim().length();
		
		// A null script or a missing function yields null, so the optional lifecycle functions
		// start and stop can be left out of a script.
		if(invocable != null) {
			try {
				return invoke(invocable, methodName, args);
			}
			catch(NoSuchMethodException ex) {
				this.logTrace(LogMessages.PROGRAMMABLE_INTERCEPTOR_INVOKE_NOSUCHMETHOD, methodName);
			}
		}
		return null;
	}
}
