/*
 * Registers two routes with the dispatcher through @RabbitMqDispatcher. A GET builds a repeated
 * greeting from query values, and a POST takes a User bound from the body and returns it with age
 * raised by one while holding a distributed lock keyed by the user name.
 */
package com.cyranex.example;

import com.cyranex.common.distributed.DistributedLocker;
import com.cyranex.common.rabbitmq.annotation.RabbitMqDispatcher;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 示例处理器：url为 /example/hello、/example/users，第一段是服务名，路由时去掉
 */
@Component
public class UserHandler {

    @Autowired
    private DistributedLocker distributedLocker;

    @Data
    public static class User {
        @NotBlank
        private String name;
        private int age;
    }

    @RabbitMqDispatcher(uri = "/hello", httpMethod = "GET")
    public String hello(String name, int times) {
        StringBuilder greeting = new StringBuilder();
        // For name a and times 2 the loop builds "hello a hello a " and trim drops the last space;
        // times of zero or less gives an empty string.
        for (int i = 0; i < times; i++) {
            greeting.append("hello ").append(name).append(' ');
        }
        return greeting.toString().trim();
    }

    @RabbitMqDispatcher(uri = "/users", httpMethod = "POST")
    public User addUser(User user) {
        // 同名用户同时只处理一个
        distributedLocker.lock("user:" + user.getName());
        try {
            user.setAge(user.getAge() + 1);
            return user;
        } finally {
            // Unlock sits in finally with the same key, so the lock is released on every exit; the
            // locker test shows that only the holding thread can unlock.
            distributedLocker.unlock("user:" + user.getName());
        }
    }
}
