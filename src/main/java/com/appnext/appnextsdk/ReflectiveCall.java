/*
 * Builder for one reflective method call. Construct it with a target and a method name, add
 * parameter types and values with withArg in declaration order, optionally switch to a static call
 * on a named class with withClass, then call invoke. The method is resolved through
 * ReflectUtil.findMethod, so inherited methods are found too.
 */
package com.appnext.appnextsdk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public final class ReflectiveCall {

    private final String methodName;

    private final Object target;

    private Class targetClass;

    private List paramTypes;

    private List args;

    private boolean isStatic;

    private boolean accessible;

    public ReflectiveCall(Object target, String methodName) {
        this.target = target;
        this.methodName = methodName;
        paramTypes = new ArrayList();
        args = new ArrayList();
        // With a null target and no withClass call, targetClass stays null and invoke fails with
        // NoSuchMethodException.
        targetClass = target != null ? target.getClass() : null;
    }

    public final ReflectiveCall withClass(Class c) {
        // A static call ignores the target, even when one was given.
        isStatic = true;
        targetClass = c;
        return this;
    }

    public final ReflectiveCall withArg(Class paramType, Object arg) {
        paramTypes.add(paramType);
        args.add(arg);
        return this;
    }

    public final Object invoke()  
    throws IllegalAccessException, 
    NoSuchMethodException, 
    InvocationTargetException  {

        Class[] types = new Class[paramTypes.size()];
        // Types and args share the same order, so the nth withArg supplies both the nth parameter
        // type and the nth argument.
        types = (Class[])paramTypes.toArray(types);
        Method m = ReflectUtil.findMethod(targetClass, methodName, types);
        if (accessible) {
            m.setAccessible(true);
        }
        Object[] params = args.toArray();
        // Exceptions thrown by the called method arrive wrapped in InvocationTargetException.
        Object retVal = isStatic
        ? m.invoke(null, params)
                : m.invoke(target, params);
        return retVal;
    }
}
