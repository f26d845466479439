/*
 * Pairs a reflective method parameter with the name used to look up its value, exposing only that
 * name and the parameter's declared type.
 */
package com.cyranex.common.rabbitmq;

import java.lang.reflect.Parameter;

/**
 * A handler parameter with the name it is bound by.
 */
public class MyMethodParameter {

    private String name;
    private Parameter parameter;

    public MyMethodParameter(String name, Parameter parameter) {
        this.name = name;
        this.parameter = parameter;
    }

    public String getName() {
        return name;
    }

    public Class<?> getParameterType() {
        return parameter.getType();
    }
}
