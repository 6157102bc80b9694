package com.mitebex.foundation.component.communication.jms.sink;

import com.mitebex.foundation.exceptions.FoundationNullArgumentException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** DynamicMethodMatcher works off a configuration list of strings that contains
 * a list of ignored methods.
 *
 */
public class DynamicMethodMatcher implements MethodMatcher {
	private Set<String> excludedMethods = new HashSet<String>();

	/**
	 * A null array excludes nothing.
	 */
	public DynamicMethodMatcher(String[] excludedMethods) {
		if (excludedMethods != null) {
			Collections.addAll(getExcludedMethods(), excludedMethods);
		}
	}

	public Method[] getMethods(Class<? extends Object> targetType,
			Class<? extends Object> argumentType) {
		if (targetType == null)
			throw new FoundationNullArgumentException("targetType");

		if (argumentType == null)
			throw new FoundationNullArgumentException("argumentType");

		Method[] methods = targetType.getMethods();
		List<Method> exactMethods = new ArrayList<Method>();
		List<Method> assignableMethods = new ArrayList<Method>();
		for (Method method : methods)
		{
			// Exclusion is by name alone, so every overload of an excluded name is skipped.
			if (!getExcludedMethods().contains(method.getName()))
			{
				// Must match only a single argument of the same type
				Class<? extends Object>[] methodArgumentTypes = method.getParameterTypes();
				if (methodArgumentTypes.length == 1) {
					// Only single-parameter methods are considered; exact matches beat assignable
					// ones, and several matches of one kind are all returned.
					if (methodArgumentTypes[0] == argumentType)
						exactMethods.add(method);
					else if (methodArgumentTypes[0].isAssignableFrom(argumentType))
						assignableMethods.add(method);
				}
			}

			// Else do nothing, the method is excluded.
		}

		// We can bypass the multiple matching check here b/c if any exact match was found, we can
		// return the set immedately - that argument type is exactly the same, without
		// resorting to closest-match superclass/interface parent-only matching.
		if (!exactMethods.isEmpty())
			return exactMethods.toArray(new Method[exactMethods.size()]);
		else
			return assignableMethods.toArray(new Method[assignableMethods.size()]);
	}

	private Set<String> getExcludedMethods() {
		assert excludedMethods != null;
		return excludedMethods;
	}
}
