/*
 * Bridges script values to Java reflection. It resolves a class name against the script's imported
 * classes, then java.lang and java.util, and finds a public constructor or method whose parameter
 * types the arguments fit. Matching runs in two passes. The exact pass accepts the same class, or
 * a primitive parameter with its wrapper. The loose pass adds int/long and float/double
 * conversion, assignability, a List built from a ScriptVariable, and a one-character String to
 * char. Null arguments are rejected up front. setInvoqScript must be called before
 * createInstanceOfClass. Reflection failures become FailedToExecuteScriptException, carrying the
 * target's own exception when a constructor or method throws.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.exceptions.FoundationSuppressLogStackTraceException;
import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.InterpreterAccessable;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.ScriptObjectImpl;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToExecuteScriptException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.InvalidScriptVariableException;
import com.mitebex.foundation.interpreter.invoqscript.script.InvoqScriptImpl;
import com.mitebex.foundation.utility.StringUtility;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Used to perform object oriented actions such as constructing objects and
 * calling methods.
 */
public class ObjectOrientedAction extends FoundationObject {

    /**
     * Each prefix keeps its trailing dot so appending a simple name yields a qualified name, e.g.
     * "java.util." + "ArrayList".
     */
    private static final String[] DEFAULT_PACKAGE = { "java.lang.", "java.util." };
    /**
     * Supplies the imported class names; read through getInvoqScript, which throws while this is
     * unset.
     */
    private InvoqScriptImpl invoqScript;

    /**
     * Returns a new instance from the first public constructor that accepts the arguments, trying
     * all constructors exactly before any loosely. Throws InvalidScriptVariableException when no
     * constructor fits both passes.
     */
    public Object createInstanceOfClass(final String className, final List<Object> params) throws FailedToExecuteScriptException,
            InvalidScriptVariableException {

        StringUtility.checkEmptyString(className, logString(LogMessages.OO_CLASS_NAME_EMPTY_ERROR));

        final InvoqScriptImpl script = getInvoqScript();

        final List<String> classNames = script.getImportedClasses();
        Class<?> cls = null;
        Object result = null;

        // We don't allow null in arguments as that is ambigious.
        if (findNullInArgs(params)) {
            throw new FoundationSuppressLogStackTraceException(logString(LogMessages.OO_CONSTRUCTOR_ARG_CONTAIN_NULL,
                    className, getParamLogString(params)));
        }

        try {

            for (final String declaredName : classNames) {
                // Start of the suffix of the imported name that has the length of className; e.g.
                // "java.util.HashMap" (17 chars) and "HashMap" (7) give 10, and substring(10) is
                // "HashMap". A negative value means the import is shorter, and the guard below
                // avoids a substring exception.
                final int compBegin = declaredName.length() - className.length();
                if (compBegin >= 0) {
                    if (className.equals(declaredName.substring(compBegin))) {
                        // The first import whose name ends with className wins; if forName fails,
                        // the ClassNotFoundException is wrapped by the generic catch below.
                        cls = Class.forName(declaredName);
                        break;
                    }
                }
            }

            // Try a few default packages before reporting error.
            if (cls == null) {
                // Packages are tried in array order, so java.lang shadows java.util for a name
                // both contain.
                for (final String defaultPackage : DEFAULT_PACKAGE) {

                    try {

                        final String langClassName = defaultPackage + className;
                        cls = Class.forName(langClassName);
                        break;

                    } catch (final ClassNotFoundException ex1) {

                        // Reset after a miss so the loop can try the next prefix and cls stays
                        // null if none resolves.
                        cls = null;

                    }

                }
            }

            if (cls == null) {
                // Thrown only so the generic catch below reports an unresolved class as
                // FailedToExecuteScriptException.
                throw new ClassNotFoundException();
            }

            final Constructor<?>[] cts = cls.getConstructors();
            for (final Constructor<?> ct : cts) {
                final Class<?>[] partypes = ct.getParameterTypes();

                // First try to exact match. (e.g. long to long, not int to
                // long)
                List<Object> newParams = matchArguments(partypes, params, true);

                if (newParams != null) {
                    // matchArguments has already converted the arguments to the constructor's
                    // types, so newInstance receives values it accepts.
                    result = ct.newInstance(newParams.toArray());
                    break;
                }

            }

            // If exact match failed, try a loose match
            if (result == null) {
                for (final Constructor<?> ct : cts) {
                    final Class<?>[] partypes = ct.getParameterTypes();

                    // Second try a loose match. (e.g. int to long)
                    List<Object> newParams = matchArguments(partypes, params, false);

                    if (newParams != null) {
                        result = ct.newInstance(newParams.toArray());
                        break;
                    }

                }
            }
        } catch (final InvocationTargetException ex) {
            // Unwraps the reflection wrapper so the script sees the exception the constructor
            // itself threw.
            if (ex.getTargetException() != null) {
                throw new FailedToExecuteScriptException(ex.getTargetException());
            }
            throw new FailedToExecuteScriptException(ex);
        } catch (final Exception ex) {
            throw new FailedToExecuteScriptException(ex);
        }

        // Still null only when no constructor matched in either pass.
        if (result == null) {
            throw new InvalidScriptVariableException(logString(LogMessages.OO_INVALID_CONSTRUCTOR_ERROR, className));
        }

        return result;
    }

    /**
     * Invokes a named public method and returns its result, which is null for void methods. For a
     * ScriptObjectImpl the attached object is searched first and the wrapper itself second. On the
     * wrapper, only methods marked InterpreterAccessable are visible. Throws
     * InvalidScriptVariableException when no method by that name accepts the arguments.
     */
    public Object invokMethod(final Object var, final String method, final ArrayList<Object> params) throws FailedToExecuteScriptException {

        if (StringUtility.isEmptyString(method)) {
            throw new FailedToExecuteScriptException(logString(LogMessages.OO_METHOD_NAME_EMPTY_ERROR));
        }

        ensureValidParameter(var);
        if (findNullInArgs(params)) {
            String msg = logString(LogMessages.OO_METHOD_ARG_CONTAIN_NULL, var.getClass().getName(), method,
                    getParamLogString(params));
            throw new FoundationSuppressLogStackTraceException(msg);
        }

        // If the var is a ScriptObject with an attached object,
        // it will try to invoke the method from the attached object first.

        boolean[] processed = new boolean[1];
        // The one-element array is an out-parameter telling callers whether a method was actually
        // invoked, which a null result cannot show.
        processed[0] = false;
        Object result = null;

        if (var instanceof ScriptObjectImpl) {
            result = invokObjectMethod(((ScriptObjectImpl) var).getObject(), method, params, processed);
            if (!processed[0]) {
                result = invokObjectMethod(var, method, params, processed);
            }
        } else {
            result = invokObjectMethod(var, method, params, processed);
        }

        // processed stays false only when every lookup found no accepting overload, so a method
        // returning null is not reported as missing.
        if (!processed[0]) {
            String msg = logString(LogMessages.OO_METHOD_CANNOT_FOUND_ERROR, var.getClass().getName(), method,
                    getParamLogString(params));
            throw new InvalidScriptVariableException(msg);
        }

        return result;
    }

    /**
     * Wraps a Java value for the script. Null, Integer, Float, Long, Boolean and String become a
     * single value, with String stored through setValueAsString. A Collection becomes a
     * multi-element variable whose other-typed elements are stored as their toString. Anything
     * else becomes its toString, e.g. Double 3.5 becomes "3.5".
     */
    public ScriptVariable convert2ScriptVariable(Object obj) {

        ScriptVariable var = new ScriptVariable();
        if (isScriptVariableAcceptable(obj)) {
            if (obj instanceof String) {
                var.setValueAsString(obj.toString());
            } else {
                var.setValue(obj);
            }

        } else if (Collection.class.isAssignableFrom(obj.getClass())) {
            Collection<?> coll = (Collection<?>) obj;
            for (Iterator<?> it = coll.iterator(); it.hasNext();) {
                Object elem = it.next();
                if (isScriptVariableAcceptable(elem)) {
                    var.add(elem);
                } else {
                    var.add(elem.toString());
                }
            }

        } else {
            var.setValueAsString(obj.toString());
        }

        return var;
    }

    /**
     * Returns a ScriptObjectImpl unchanged, wraps any other object in a new one, and returns null
     * for null.
     */
    public ScriptObjectImpl convert2ObjectVariable(Object obj) {

        ScriptObjectImpl var = null;
        if (obj instanceof ScriptObjectImpl) {
            var = (ScriptObjectImpl) obj;
        } else if (obj != null) {
            var = new ScriptObjectImpl();
            var.setObject(obj);
        }

        return var;
    }

    /**
     * Tries every same-named method with an exact match first, then loosely, so an exact overload
     * wins over one reachable only by conversion.
     */
    private Object invokObjectMethod(final Object var, final String method, final ArrayList<Object> params, boolean[] processed)
            throws FailedToExecuteScriptException {

        ensureValidParameter(var);
        // Reset because invokMethod reuses the same array for its second lookup on the wrapper
        // object.
        processed[0] = false;
        Object result = null;

        try {
          
          // Method can be implemented in the object class directly.
          result = matchMethods(var, method, params, processed, true);
          if (!processed[0]) {
              result = matchMethods(var, method, params, processed, false);
          }

        } catch (final InvocationTargetException ex) {
            if (ex.getTargetException() != null) {
                throw new FailedToExecuteScriptException(ex.getTargetException());
            }
            throw new FailedToExecuteScriptException(ex);
        } catch (final Exception ex) {
            throw new FailedToExecuteScriptException(ex);
        }

        return result;
    }

    /**
     * Scans the public methods, including inherited ones, and invokes the first one with the right
     * name that accepts the arguments. getMethods returns them in no particular order, so when
     * several overloads accept the same arguments in the same pass, which one runs is not fixed.
     */
    private Object matchMethods(final Object var, final String method, final ArrayList<Object> params, boolean[] processed,
            boolean exactMatch)
            throws FailedToExecuteScriptException, IllegalAccessException, InvocationTargetException {

        Method[] mths = var.getClass().getMethods();
        Object result = null;
        for (final Method mth : mths) {
            if (mth.getName().equals(method)) {
              if (var instanceof ScriptObject) {
                // if it is ScriptObject, it is not exposed to scripting unless
                // methods are marked with InterpreterAccessable
                if (mth.getAnnotation(InterpreterAccessable.class) != null) {
                  // Valid, just continue to invoke the method.
                } else {
                  // Invalid bypass ScriptObject
                  continue;
                }
              }
              
              final Class<?>[] partypes = mth.getParameterTypes();
              List<Object> newParams = matchArguments(partypes, params, exactMatch);
              if (newParams != null) {
                // processed is set only after invoke returns, so an exception from the call leaves
                // it false and propagates to invokObjectMethod.
                result = mth.invoke(var, newParams.toArray());
                processed[0] = true;
                return result;
              }
                
            }
        } // for loop

        // Reached only when nothing was invoked, so the result is null and processed is unchanged.
        return result;
    }

    /**
     * Check all arguments to see if the arguments can be mapped with list of
     * types. Can do loose match when exact match is not used. (e.g. java int
     * to java argument long is valid. Or double 3.5 to java argument float is
     * valid)
     */
    private List<Object> matchArguments(final Class<?>[] types, final List<Object> args, final boolean exactMatch) {

        // Collects the converted arguments in parameter order; the caller passes them on via
        // toArray.
        List<Object> realArgs = new ArrayList<Object>();
        boolean result = false;

        // A no-parameter signature matches only a null or empty argument list.
        if ((types == null) || (types.length == 0)) {
            if ((args == null) || (args.size() == 0)) {
                result = true;
            }
        }

        // Note: We assume both are not null or with length zero.
        if ((types != null) && (types.length > 0)) {
            if ((args != null) && (args.size() > 0)) {
                // Arity must match exactly; a varargs method is seen as taking one array parameter
                // and is not expanded.
                if (types.length == args.size()) {

                    result = true;
                    for (int i = 0; i < types.length; i++) {
                        Object obj = args.get(i);
                        Class<?> cls = types[i];

                        // Stops at the first argument that cannot be mapped, leaving realArgs
                        // partly filled and later discarded.
                        result = addOneArgument(obj, cls, exactMatch, realArgs);
                        if (!result) {
                            break;
                        }
                    }
                }
            }
        }

        if (!result) {
            // Null means no match. An empty list is a valid result meaning a matching no-argument
            // signature.
            realArgs = null;
        }

        return realArgs;
    }

    /**
     * Maps one argument to one parameter type and appends the converted value to realArgs. A
     * ScriptVariable is tried whole first; if that fails and it holds exactly one element, that
     * element is tried as a plain object. E.g. a ScriptVariable holding Integer 5 against an int
     * parameter fails the whole-variable check, then its value 5 matches int through its wrapper.
     * A multi-element variable that fails the whole-variable check is rejected.
     */
    private boolean addOneArgument(Object obj, final Class<?> cls, final boolean exactMatch, final List<Object> realArgs) {

        boolean result;

        // If it is script variable, will check ScriptVariable first
        // Then check variable if ScriptVariable only has one element.
        if (obj instanceof ScriptVariable) {
            result = checkScriptVariable(obj, cls, exactMatch, realArgs);

            if (!result) {
                ScriptVariable var = (ScriptVariable) obj;
                if (var.size() == 1) {
                    obj = var.getValue();
                } else {
                    return result;
                }

            } else {
                return result;
            }
        }

        // Handle generic object
        result = checkObject(obj, cls, exactMatch, realArgs);
        return result;
    }

    /**
     * In the exact pass, accepts a parameter of the variable's own class, or exactly List, which
     * receives getValueListString. In the loose pass, first tries numeric and floating conversion
     * of its first element, then assignability. Last comes any parameter type List is assignable
     * to, e.g. Collection, which also gets the value list.
     */
    private boolean checkScriptVariable(final Object obj, final Class<?> cls, final boolean exactMatch, final List<Object> realArgs) {

        boolean result = false;

        if (exactMatch) {
            if (cls.equals(obj.getClass())) {
                realArgs.add(obj);
                result = true;
            } else if (cls.equals(List.class)) {
                realArgs.add(((ScriptVariable) obj).getValueListString());
                result = true;
            }
        } else {
            if (checkNumeric(obj, cls, realArgs)) {
                result = true;
            } else if (checkFloat(obj, cls, realArgs)) {
                result = true;
            } else if (cls.isAssignableFrom(obj.getClass())) {
                realArgs.add(obj);
                result = true;
            } else if (cls.isAssignableFrom(List.class)) {
                realArgs.add(((ScriptVariable) obj).getValueListString());
                result = true;
            }
        }

        return result;
    }

    /**
     * In the exact pass, accepts the same class, or a primitive parameter with the matching
     * wrapper. In the loose pass, it adds number conversion, assignability and a one-character
     * String to char, e.g. "a" becomes 'a'.
     */
    private boolean checkObject(Object obj, final Class<?> cls, final boolean exactMatch, final List<Object> realArgs) {

        boolean result = false;
        if (exactMatch) {
            if (cls.equals(obj.getClass())) {
                realArgs.add(obj);
                result = true;
            } else if (cls.isPrimitive() && convertPrimaryClass(cls).equals(obj.getClass())) {
                realArgs.add(obj);
                result = true;
            }
        } else {
            if (checkNumeric(obj, cls, realArgs)) {
                result = true;
            } else if (checkFloat(obj, cls, realArgs)) {
                result = true;
            } else if (cls.isAssignableFrom(obj.getClass())) {
                realArgs.add(obj);
                result = true;
            } else if (cls.isPrimitive() && convertPrimaryClass(cls).equals(obj.getClass())) {
                realArgs.add(obj);
                result = true;
            } else if (obj instanceof String) { // String to char case
                String str = (String) obj;
                // A String longer or shorter than one character matches no char parameter.
                if ((str.length() == 1) && (cls.isAssignableFrom(Character.class) || cls.isAssignableFrom(char.class))) {
                    Character ch = str.charAt(0);
                    realArgs.add(ch);
                    result = true;
                }

            }
        }

        return result;
    }

    /**
     * Converts between Integer and Long for both boxed and primitive targets, appending the
     * converted value. For a ScriptVariable only its first element is considered; an empty one
     * leaves obj as the variable itself and matches nothing. Long to int narrows by cast, e.g.
     * 4294967297L becomes 1.
     */
    private boolean checkNumeric(final Object orgobj, final Class<?> cls, final List<Object> realArgs) {

        boolean result = false;

        // First Check numbers
        Object obj = orgobj;

        if (orgobj instanceof ScriptVariable) {
            ScriptVariable sv = (ScriptVariable) orgobj;
            if (sv.isEmpty()) {
                result = false;
            } else {
                obj = sv.get(0);
            }
        }

        if ((obj instanceof Integer) && (cls.equals(Long.class))) { // int to long
            Integer iobj = (Integer) obj;
            Long lobj = (long)iobj;
            realArgs.add(lobj);
            result = true;
        } else if ((obj instanceof Long) && (cls.equals(Integer.class))) { // long to int
            Long lobj = (Long) obj;
            Integer iobj = (int) lobj.longValue();
            realArgs.add(iobj);
            result = true;
        } else if ((obj instanceof Integer) && (cls.equals(long.class))) { // int to long
            Integer iobj = (Integer) obj;
            long lobj = iobj.longValue();
            realArgs.add(lobj);
            result = true;
        } else if ((obj instanceof Long) && (cls.equals(int.class))) { // long to int
            Long lobj = (Long) obj;
            int iobj = (int) lobj.longValue();
            realArgs.add(iobj);
            result = true;
        }

        return result;
    }

    /**
     * Converts between Double and Float for boxed and primitive targets, using only a
     * ScriptVariable's first element. Double to float may round, e.g. 0.1 becomes the nearest
     * float, while 3.5 converts exactly.
     */
    private boolean checkFloat(final Object orgobj, final Class<?> cls, final List<Object> realArgs) {

        boolean result = false;
        Object obj = orgobj;

        if (orgobj instanceof ScriptVariable) {
            ScriptVariable sv = (ScriptVariable) orgobj;
            if (sv.isEmpty()) {
                result = false;
            } else {
                obj = sv.get(0);
            }
        }

        if ((obj instanceof Double) && (cls.equals(Float.class))) { // double to float
            Double dobj = (Double) obj;
            Float fobj = (float)dobj.doubleValue();
            realArgs.add(fobj);
            result = true;
        } else if ((obj instanceof Float) && (cls.equals(Double.class))) { // float to double
            Float fobj = (Float) obj;
            Double dobj = (double)fobj.floatValue();
            realArgs.add(dobj);
            result = true;
        } else if ((obj instanceof Double) && (cls.equals(float.class))) { // double to float
            Double dobj = (Double) obj;
            float fobj = dobj.floatValue();
            realArgs.add(fobj);
            result = true;
        } else if ((obj instanceof Float) && (cls.equals(double.class))) { // float to double
            Float fobj = (Float) obj;
            double dobj = fobj.doubleValue();
            realArgs.add(dobj);
            result = true;
        }

        return result;
    }

    /**
     * Maps int, long, float, boolean and char to their wrapper classes. Any other class maps to
     * String.class, since toString() returns a String.
     */
    private Class<?> convertPrimaryClass(final Class<?> obj) {

        Class<?> result = obj.toString().getClass();
        if (obj == int.class) {
            result = Integer.class;
        } else if (obj == long.class) {
            result = Long.class;
        } else if (obj == float.class) {
            result = Float.class;
        } else if (obj == boolean.class) {
            result = Boolean.class;
        } else if (obj == char.class) {
            result = Character.class;
        }

        return result;
    }

    /**
     * Must be called before createInstanceOfClass, which reads the imported class names from this
     * script.
     */
    public void setInvoqScript(final InvoqScriptImpl invoqScript) {
        ensureValidParameter(invoqScript);
        this.invoqScript = invoqScript;
    }

    /**
     * Reports whether any argument is null. args itself must not be null, since the for-each loop
     * dereferences it.
     */
    private boolean findNullInArgs(final List<Object> args) {
        boolean result = false;

        // Rule, no null is allowed in parameters.
        // It is ambigious or null can not be matched to any parameter if
        // there are more than one.
        for (Object arg : args) {
            if (arg == null) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Joins the parameters with ", " for error messages, showing null and empty ScriptVariables as
     * "null", e.g. [1, "a"] gives "1, a". The last separator is cut off, and an empty list gives
     * an empty string.
     */
    private String getParamLogString(final List<Object> params) {

        StringBuilder buff = new StringBuilder();
        for (Object pvar : params) {
            if (pvar instanceof ScriptVariable) {
                if (((ScriptVariable) pvar).size() <= 0) {
                    buff.append("null");
                } else {
                    buff.append(pvar.toString());
                }
            } else if (pvar == null) {
                buff.append("null");
            } else {
                buff.append(pvar.toString());
            }
            buff.append(", ");
        }

        if (buff.length() > 2) {
            buff.setLength(buff.length() - 2);
        }

        return buff.toString();
    }

    private InvoqScriptImpl getInvoqScript() {
        if (invoqScript == null) {
            // Raised when setInvoqScript was never called.
            throw new InvalidScriptVariableException(logString(LogMessages.SCRIPT_NOT_SET_ERROR));

        }

        return invoqScript;
    }

    /**
     * Whitelist of the value types a ScriptVariable holds directly; anything else, such as Double
     * or Character, is stringified by convert2ScriptVariable.
     */
    private boolean isScriptVariableAcceptable(Object obj) {

        // ScriptVariable only accept legal types
        boolean result = false;
        if ((obj == null) || (obj instanceof Integer) || (obj instanceof Float) || (obj instanceof Long) || (obj instanceof Boolean)
                || (obj instanceof String)) {
            result = true;
        }

        return result;

    }

}
