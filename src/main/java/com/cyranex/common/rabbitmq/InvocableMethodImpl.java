/*
 * Wraps one handler method and its bean together with the route it answers to. The constructor
 * reads the method's parameters once, pairs each parameter with its discovered name and caches the
 * list. MqMsgDispatcher then takes these parameters to build arguments and calls invoke. The two
 * invoke variants pass straight through to reflection on the stored bean.
 */
package com.cyranex.common.rabbitmq;

import com.cyranex.common.rabbitmq.annotation.RabbitMqDispatcher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.core.DefaultParameterNameDiscoverer;
import org.springframework.core.ParameterNameDiscoverer;

public class InvocableMethodImpl implements InvocableMethod {

    private String httpMethod;
    private String uri;
    private Method method;
    private Object bean;

    /**
     * Spring's default discoverer, which reads parameter names from reflection metadata or class
     * debug information.
     */
    private ParameterNameDiscoverer parameterNameDiscoverer = new DefaultParameterNameDiscoverer();
    private List<MyMethodParameter> methodParameters;

    /**
     * Takes the route from the annotation's uri and httpMethod values.
     */
    public InvocableMethodImpl(Object bean, Method annotatedMethod, RabbitMqDispatcher rabbitMqDispatcher) {
        this(bean, annotatedMethod, rabbitMqDispatcher.uri(), rabbitMqDispatcher.httpMethod());
    }

    public InvocableMethodImpl(Object bean, Method annotatedMethod, String uri, String httpMethod) {
        this.httpMethod = httpMethod;
        this.uri = uri;
        this.bean = bean;
        this.method = annotatedMethod;

        Parameter[] parameters = annotatedMethod.getParameters();

        // The names are fetched only when the method has parameters. Each name is matched to its
        // Parameter by position.
        if (parameters != null && parameters.length > 0) {
            List<MyMethodParameter> myMethodParameters = new ArrayList<>();

            String[] parameterNames = parameterNameDiscoverer.getParameterNames(this.method);

            for (int i = 0; i < parameters.length; i++) {

                myMethodParameters.add(new MyMethodParameter(parameterNames[i], parameters[i]));

            }

            this.methodParameters = myMethodParameters;
        } else {
            // An empty list makes getMethodParameters return a zero-length array for parameterless
            // methods instead of failing.
            this.methodParameters = new ArrayList<>();
        }
    }

    @Override
    public String getHttpMethod() {
        return httpMethod;
    }

    @Override
    public String getUri() {
        return uri;
    }

    @Override
    public Method getAnnotatedMethod() {
        return method;
    }

    @Override
    public Object getBean() {
        return bean;
    }

    @Override
    public MyMethodParameter[] getMethodParameters() {

        // Copies into a new array, so a caller that changes the result leaves the cached list
        // untouched.
        MyMethodParameter[] result = new MyMethodParameter[this.methodParameters.size()];

        Collections.unmodifiableList(this.methodParameters).toArray(result);

        return result;
    }

    @Override
    public Object invoke(Object[] args) throws InvocationTargetException, IllegalAccessException {
        // The number and types of args must fit the method's signature. Any exception thrown by
        // the handler comes back wrapped in InvocationTargetException.
        return method.invoke(bean, args);
    }

    @Override
    public Object invoke() throws InvocationTargetException, IllegalAccessException {

        // Calls with no arguments, so it suits only parameterless methods. For any other method,
        // reflection throws IllegalArgumentException.
        return method.invoke(bean);
    }

    @Override
    public String toString() {
        return "InvocableMethodImpl{" +
                "httpMethod='" + httpMethod + '\'' +
                ", uri='" + uri + '\'' +
                ", method=" + method +
                ", bean=" + bean +
                '}';
    }
}
