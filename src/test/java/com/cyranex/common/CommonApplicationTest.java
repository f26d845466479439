/*
 * Starts the full Spring Boot context and checks that the dispatcher, the reply sender and the
 * Redis locker are defined as beans.
 */
package com.cyranex.common;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.cyranex.common.distributed.RedisDistributedLocker;
import com.cyranex.common.rabbitmq.MqMessageResponseImpl;
import com.cyranex.common.rabbitmq.MqMsgDispatcher;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;

@SpringBootTest
class CommonApplicationTest {

    @Autowired
    private ApplicationContext context;

    @Test
    void contextStartsWithDispatcherResponseAndLocker() {
        assertNotNull(context.getBean(MqMsgDispatcher.class));
        assertNotNull(context.getBean(MqMessageResponseImpl.class));
        // getBean throws when no bean matches, so a missing bean fails the test there, before
        // assertNotNull runs.
        assertNotNull(context.getBean(RedisDistributedLocker.class));
    }
}
