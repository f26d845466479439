/*
 * Runtime marker that binds a method to a URI and HTTP method; InvocableMethodImpl takes its route
 * from both values.
 */
package com.cyranex.common.rabbitmq.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

@Target({ElementType.PARAMETER, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
@Component
public @interface RabbitMqDispatcher {

    String uri();
    String httpMethod();
}
