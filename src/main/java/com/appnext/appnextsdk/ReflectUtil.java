/*
 * Looks up a method by name and exact parameter types, first in the given class and then in each
 * superclass in turn.
 */
package com.appnext.appnextsdk;

import java.lang.reflect.Method;

public final class ReflectUtil {

    /**
     * Finds a method with the given name and parameter types.
     * Walks up the super classes.  The 'getDeclaredMethod()' and 
     * 'getDeclaredMethods' calls only check a given class but not its supers.
     */
    public static Method findMethod(Class<?> type, String methodName,
            Class<?>... paramTypes) throws NoSuchMethodException {
        // Walk up the stack to find super classes.
        while (type != null) {
            try {
                // getDeclaredMethod also finds non-public methods, but only those declared by this
                // exact class, which is why the loop climbs the hierarchy.
                return type.getDeclaredMethod(methodName, paramTypes);
            }
            catch (NoSuchMethodException e) {
                type = type.getSuperclass();
            }
        }
        // Reached when the superclass chain is exhausted, or at once when type is null; the
        // exception carries no method name.
        throw new NoSuchMethodException();
    }
}
