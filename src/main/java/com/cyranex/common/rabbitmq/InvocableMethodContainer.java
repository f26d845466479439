/*
 * Registry contract that stores handlers and finds them by HTTP method and URI.
 */
package com.cyranex.common.rabbitmq;

public interface InvocableMethodContainer {
    public void addInvocableMethod(InvocableMethod invocableMethod);

    public InvocableMethod getInvocableMethod(String httpMethod, String uri);

    public boolean isExsists(InvocableMethod invocableMethod);
}
