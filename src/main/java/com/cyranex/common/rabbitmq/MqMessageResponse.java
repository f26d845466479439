/*
 * Contract for publishing a reply message toward the web server.
 */
package com.cyranex.common.rabbitmq;

import org.springframework.stereotype.Service;

@Service
public interface MqMessageResponse {
    void responseToWebServer(String requestRoutingKey, String replyId, String message);
}
