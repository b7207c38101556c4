package com.mm.c.cloud.lib.dao;

import java.lang.reflect.Method;

public class ReflectionUtils {
    /**
     * Calls a static method by name; null parameter types mean a method without parameters.
     */
    public static Object invokeStaticMethod(Class<?> clazz, String methodName, Class<?>[] parameterTypes, Object[] args) throws Exception {
        Method method = clazz.getDeclaredMethod(methodName, parameterTypes == null ? new Class<?>[0] : parameterTypes);
        method.setAccessible(true);
        return method.invoke(null, args == null ? new Object[0] : args);
    }
}
