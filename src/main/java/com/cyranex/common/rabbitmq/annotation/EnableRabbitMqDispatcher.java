/*
 * Placed on a configuration type to import RabbitMqDispatcherAutoConfiguration and switch on the
 * dispatcher setup. Runtime retention lets Spring read it while the application runs.
 */
package com.cyranex.common.rabbitmq.annotation;

import com.cyranex.common.rabbitmq.autoconfigure.RabbitMqDispatcherAutoConfiguration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Import(RabbitMqDispatcherAutoConfiguration.class)
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EnableRabbitMqDispatcher {
}
