/*
 * Runs a service that takes request messages from the example.request queue. It decodes each body
 * as UTF-8 text and hands it, with the queue name, to MqMsgDispatcher, which picks a registered
 * handler method. The handler's return value is serialized with fastjson and sent back through
 * MqMessageResponse, addressed by the routing key the request arrived with and by its message id.
 * A business exception becomes a JSON object with code and message instead, while any other
 * exception leaves the listener with no reply.
 */
package com.cyranex.example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyranex.common.distributed.EnableDistributedLocker;
import com.cyranex.common.exception.AbstractServiceException;
import com.cyranex.common.rabbitmq.MqMessageResponse;
import com.cyranex.common.rabbitmq.MqMsgDispatcher;
import com.cyranex.common.rabbitmq.annotation.EnableRabbitMqDispatcher;

import java.nio.charset.StandardCharsets;

import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.annotation.Queue;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * 示例服务：从请求队列收Kong消息，交给MqMsgDispatcher，结果回复到ex_reply
 */
@SpringBootApplication
@EnableRabbitMqDispatcher
@EnableDistributedLocker
public class ExampleApplication {

    public static final String REQUEST_QUEUE = "example.request";

    @Autowired
    private MqMsgDispatcher mqMsgDispatcher;
    @Autowired
    private MqMessageResponse mqMessageResponse;

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Bean
    public DirectExchange exReply() {
        // Declares the direct exchange that replies go to; the dispatcher test receives
        // responseToWebServer output from an exchange of this name.
        return new DirectExchange("ex_reply");
    }

    @RabbitListener(queuesToDeclare = @Queue(REQUEST_QUEUE))
    public void onRequest(Message request) throws Throwable {
        MessageProperties properties = request.getMessageProperties();
        String reply;
        try {
            reply = JSON.toJSONString(mqMsgDispatcher.dispatch(new String(request.getBody(), StandardCharsets.UTF_8), REQUEST_QUEUE));
        } catch (AbstractServiceException e) {
            JSONObject error = new JSONObject();
            error.put("code", e.getCode());
            error.put("message", e.getMessage());
            // The error reply still goes out below, so the caller also gets an answer for an
            // AbstractServiceException, e.g. code 1004 and its message for a ParameterException.
            reply = error.toJSONString();
        }
        // Reusing the request's message id lets the receiver match this reply to its request.
        mqMessageResponse.responseToWebServer(properties.getReceivedRoutingKey(), properties.getMessageId(), reply);
    }
}
