/*
 * Replaces the contents of a Set-valued model property in place with the set the type mapper
 * produces from the staged value. The property is read through a getter found by reflection, so
 * the model class must expose a public no-argument get<Name> that returns a mutable Set.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public class EnterpriseListFieldSynchronizerImpl extends EnterpriseFieldSynchronizerImpl {

	private static final Class<?> [] parameterClasses = new Class[0];
	private static final Object [] arguments = new Object[0];

	@Override
	public void setModelPropertyValue(String value) {
		value = getFieldDefaulter().defaultValue(value);
		String propertyName = getInitCapName(getModelPropertyName());
		Object modelObject = getModelObject();
		Method propertyGetter;
		try {
			propertyGetter = modelObject.getClass().getMethod("get"+propertyName, parameterClasses);
	    	@SuppressWarnings("unchecked")
			Set<Object> property =  (Set<Object>) propertyGetter.invoke(modelObject, arguments);
	    	@SuppressWarnings("unchecked")
			Set<Object> newValues = (Set<Object>) getModelTypeMapper().toModelObject(value);
	    	validateObjectValue(newValues);
	    	// retainAll followed by addAll makes the existing set equal newValues while keeping
	    	// the same Set instance; for example, {a,b} with new values {b,c} becomes {b} and then
	    	// {b,c}.
	    	property.retainAll(newValues);
	    	property.addAll(newValues);
		} catch (NoSuchMethodException ex) {
			throw buildNoMethodException(getModelPropertyName(), modelObject.getClass().toString(), ex);
		} catch (InvocationTargetException ex) {
			throw buildCannotProcessPropertyException(getModelPropertyName(),
													  modelObject.getClass().toString(),
													  PropertyDirection.SET, ex);
		} catch (IllegalAccessException ex) {
			throw buildCannotProcessPropertyException(getModelPropertyName(),
													  modelObject.getClass().toString(),
													  PropertyDirection.GET, ex);
		}
	}
}
