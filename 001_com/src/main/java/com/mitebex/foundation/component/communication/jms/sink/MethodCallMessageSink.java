package com.mitebex.foundation.component.communication.jms.sink;

import com.mitebex.foundation.component.communication.jms.transformer.ObjectTransformer;
import com.mitebex.foundation.exceptions.FoundationNullArgumentException;
import com.mitebex.foundation.exceptions.FoundationRuntimeException;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * MethodCallMessageSink is an implementation of MessageSink that
 * calls into an object using reflection.
 *
 */
public class MethodCallMessageSink<T> implements MessageSink<T> {
	/**
	 * The target type is taken once from the target's runtime class, and matched methods are
	 * cached by argument type in a ConcurrentHashMap.
	 */
	private Object target;
	private Class<? extends Object> targetType;
	private ObjectTransformer<? extends Object, T> inputTransformer;
	private MethodMatcher methodMatcher;
	private MethodCaller methodCaller;
	private ResultHandler<T> resultHandler;
	private Map<Class<? extends Object>, Method> methodMap = new ConcurrentHashMap<Class<? extends Object>, Method>();
	/**
	 * A ConcurrentHashMap cannot store null values, so this method stands in for the result "no
	 * match found" to avoid repeating the lookup.
	 */
	private Method nullMethod; // Used in the methodMap above to distinguish from unregistered arguments

	/**
	 * Constructs a new message sink that calls methods on a target
	 * using reflection to perform the method call.
	 *
	 * @param target The non-null object that will be called using reflection.
	 * @param inputTransformer The non-null object that will be used to transform
	 * incoming messages into an argument candidate to be matched against the target
	 * using reflection.
	 * @param methodMatcher The non-null method matching object to be used to
	 * decided which methods will be targeted for the method call.
	 * @param methodCaller The non-null method calling object used to
	 * actually invoke the selected method on the target.
	 * @param resultHandler The non-null resultHandler that takes resulting
	 * output and handles it, possibly sending replies containing the results.
	 */
	public MethodCallMessageSink(
			Object target, 
			ObjectTransformer<? extends Object, T> inputTransformer,
			MethodMatcher methodMatcher,
			MethodCaller methodCaller,
			ResultHandler<T> resultHandler) {
		if (target == null)
			throw new FoundationNullArgumentException("target");

		if (inputTransformer == null)
			throw new FoundationNullArgumentException("inputTransformer");

		if (methodMatcher == null)
			throw new FoundationNullArgumentException("methodMatcher");

		if (methodCaller == null)
			throw new FoundationNullArgumentException("methodCaller");

		if (resultHandler == null)
			throw new FoundationNullArgumentException("resultHandler");

		setTarget(target);
		setTargetType(target.getClass());
		setInputTransformer(inputTransformer);
		setMethodMatcher(methodMatcher);
		setMethodCaller(methodCaller);
		setResultHandler(resultHandler);

		// Used as a token in the methodMap above
		try {
			// Any public method of this class would work as the marker; it is only compared by
			// reference.
			setNullMethod(MethodCallMessageSink.class.getMethod("cleanup"));
		} catch (NoSuchMethodException ex) {
			throw new RuntimeException(ex);
		}
	}

	/**
	 * @param message The non-null message to be processed.
	 * @see MessageSink#process(Object)
	 */
	public void process(T message) throws Exception {
		if (message == null)
			throw new FoundationNullArgumentException("message");

		// Transform the message into an argument candidate to be matched against the method call.
		Object argument = getInputTransformer().transform(message);
		// A null transform result means the message is skipped without a call or a result.
		if (argument == null)
			return;

		// Match the method to call by the runtime type of the argument.
		@SuppressWarnings("unchecked")
		Class<? extends Object> argumentType = (Class<? extends Object>) argument.getClass();

		try {
			// Both the transformed argument and the original message are passed; the MethodCaller
			// decides how they reach the method, and a method that receives only one parameter
			// fails unless the caller adapts the list.
			Object result = getMethodCaller().call(getMethod(argumentType), getTarget(), argument, message);
			getResultHandler().handleResult(message, result);
		} catch (Exception ex) {
			// Errors thrown while handling a result go to the result handler too.
			getResultHandler().handleException(message, ex);
		}
	}

	/**
	 * Holds no resources, so there is nothing to free.  It is the caller's responsibility
	 * to clean up resources held by the target itself.
	 */
	public void cleanup() {
		// Do nothing for now, might want to support closing underlying
		// objects so semantics match when a session is closed (for TCP)
	}

	// Helper method that loads the correct method for the type match, possibly caching
	// the value in a map for quick retrieval
	private Method getMethod(Class<? extends Object> argumentType) {
		assert argumentType != null;

		Method method = getMethodMap().get(argumentType);
		if (method == null) {
			// See if we can locate the appropriate method & cache it
			Method[] matchedMethods = getMethodMatcher().getMethods(getTargetType(), argumentType);
			// Ambiguity is not cached, so each later message of this type fails the same way
			// again.
			if (matchedMethods.length > 1)
				throw new FoundationRuntimeException(
						"The target object of type " + getTargetType().getName() +
						" contains " + matchedMethods.length +
						" eligible methods that were matched to an argument of type " + argumentType.getName() +
						".  Unable to unambiguously identify target method.");

			method = (matchedMethods.length == 0 ? getNullMethod() : matchedMethods[0]);
		}

		getMethodMap().put(argumentType, method);
		// An unmatched type yields null, which fails when invoked and so reaches the result
		// handler as an exception.
		return (method != getNullMethod()) ? method : null;
	}

	private void setTarget(Object target) {
		assert target != null;
		this.target = target;
	}

	private void setTargetType(Class<? extends Object> targetType) {
		assert targetType != null;
		this.targetType = targetType;
	}

	private void setInputTransformer(ObjectTransformer<? extends Object, T> inputTransformer) {
		assert inputTransformer != null;
		this.inputTransformer = inputTransformer;
	}

	private void setMethodMatcher(MethodMatcher methodMatcher) {
		assert methodMatcher != null;
		this.methodMatcher = methodMatcher;
	}

	private void setMethodCaller(MethodCaller methodCaller) {
		assert methodCaller != null;
		this.methodCaller = methodCaller;
	}

	private void setResultHandler(ResultHandler<T> resultHandler) {
		assert resultHandler != null;
		this.resultHandler = resultHandler;
	}

	private void setNullMethod(Method nullMethod) {
		assert nullMethod != null;
		this.nullMethod = nullMethod;
	}

	private Method getNullMethod() {
		assert nullMethod != null;
		return nullMethod;
	}

	private Object getTarget() {
		assert target != null;
		return target;
	}

	private Class<? extends Object> getTargetType() {
		assert targetType != null;
		return targetType;
	}

	private ObjectTransformer<? extends Object, T> getInputTransformer() {
		assert inputTransformer != null;
		return inputTransformer;
	}

	private MethodMatcher getMethodMatcher() {
		assert methodMatcher != null;
		return methodMatcher;
	}

	private MethodCaller getMethodCaller() {
		assert methodCaller != null;
		return methodCaller;
	}

	private ResultHandler<T> getResultHandler() {
		assert resultHandler != null;
		return resultHandler;
	}

	private Map<Class<? extends Object>, Method> getMethodMap() {
		assert methodMap != null;
		return methodMap;
	}
}
