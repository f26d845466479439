/*
 * Runs after each bean is initialized, scans the bean's public methods for @RabbitMqDispatcher and
 * registers each one as an InvocableMethodImpl in the dispatcher's static registry. The check
 * comes before the add, so the first registration of a route stays and a second one aborts context
 * startup; the test shows GET and get on the same uri counting as one route. The bean itself is
 * returned unchanged.
 */
package com.cyranex.common.rabbitmq.autoconfigure;

import com.cyranex.common.rabbitmq.InvocableMethod;
import com.cyranex.common.rabbitmq.InvocableMethodImpl;
import com.cyranex.common.rabbitmq.MqMessageResponseImpl;
import com.cyranex.common.rabbitmq.MqMsgDispatcher;
import com.cyranex.common.rabbitmq.annotation.RabbitMqDispatcher;

import java.lang.reflect.Method;

import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.BeanInitializationException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.annotation.Import;

/**
 * Imported by @EnableRabbitMqDispatcher: defines the dispatcher and the reply sender, and registers
 * every public bean method carrying @RabbitMqDispatcher. A route registered twice fails the start.
 */
@Import({MqMsgDispatcher.class, MqMessageResponseImpl.class})
public class RabbitMqDispatcherAutoConfiguration implements BeanPostProcessor {

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) {
        // getTargetClass looks through a proxy to the class behind it, so annotations declared
        // there are found; getMethods also returns inherited public methods, and non-public
        // methods are never registered.
        for (Method method : AopUtils.getTargetClass(bean).getMethods()) {
            RabbitMqDispatcher rabbitMqDispatcher = method.getAnnotation(RabbitMqDispatcher.class);
            if (rabbitMqDispatcher == null) {
                continue;
            }
            // The stored bean is the instance the container passed in, so calls go through any
            // proxy around it.
            InvocableMethod invocableMethod = new InvocableMethodImpl(bean, method, rabbitMqDispatcher);
            if (MqMsgDispatcher.isExsists(invocableMethod)) {
                throw new BeanInitializationException("路由重复 httpMethod = " + rabbitMqDispatcher.httpMethod()
                        + " uri = " + rabbitMqDispatcher.uri() + " , bean : " + beanName);
            }
            MqMsgDispatcher.addInvocableMethod(invocableMethod);
        }
        return bean;
    }
}
