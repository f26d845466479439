/*
 * Contract for a registered handler: it exposes the target bean, the reflected method and its
 * named parameters under an HTTP method and URI, and runs the method with or without arguments.
 */
package com.cyranex.common.rabbitmq;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public interface InvocableMethod {

    public String getHttpMethod();

    public String getUri();

    public Method getAnnotatedMethod();

    public Object getBean();

    public MyMethodParameter[] getMethodParameters();

    public Object invoke(Object[] args) throws InvocationTargetException, IllegalAccessException;

    public Object invoke() throws InvocationTargetException, IllegalAccessException;
}
