/*
 * Holds the method, url, query and body of a request that arrived as JSON text; the dispatcher
 * tests show a missing method or a blank url rejected through the @NotBlank checks.
 */
package com.cyranex.common.rabbitmq.bean;

import com.alibaba.fastjson.JSONObject;

import javax.validation.constraints.NotBlank;

import lombok.Data;

/**
 * Kong经RabbitMQ转来的请求，query和body为JSON文本
 */
@Data
public class KongMqRequest {

    @NotBlank
    private String method;
    @NotBlank
    private String url;
    private String query;
    private String body;

    public KongMqRequest() {
    }

    /**
     * 由JSON文本构造，供DataBinder从String转换
     */
    public KongMqRequest(String json) {
        // A key absent from the JSON leaves its field null, and getString on a nested object
        // yields its JSON text, so query and body keep objects as text.
        JSONObject source = JSONObject.parseObject(json);
        this.method = source.getString("method");
        this.url = source.getString("url");
        this.query = source.getString("query");
        this.body = source.getString("body");
    }
}
