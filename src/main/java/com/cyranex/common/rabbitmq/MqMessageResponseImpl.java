/*
 * Publishes a reply to RabbitMQ. The text is encoded as bytes in the project's default charset and
 * sent with a message id and a time-to-live through the shared RabbitTemplate.
 */
package com.cyranex.common.rabbitmq;

import com.cyranex.common.util.Constant;

import java.io.UnsupportedEncodingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.MessageProperties;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class MqMessageResponseImpl implements MqMessageResponse {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Override
    public void responseToWebServer(String routingKey, String messageId, String message) {
        MessageProperties properties = new MessageProperties();
        // Per-message TTL in milliseconds: 60000 ms = 60 s, after which the broker discards an
        // unconsumed reply.
        properties.setExpiration("60000");
        // The message id lets the receiver match this reply to its original request.
        properties.setMessageId(messageId);
        Message sendMessage = null;
        try {
            sendMessage = new Message(message.getBytes(Constant.DEFAULT_CHARSET), properties);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Sends to the fixed exchange ex_reply, routed by the key the caller supplies.
        this.rabbitTemplate.send("ex_reply", routingKey, sendMessage);
    }
}
