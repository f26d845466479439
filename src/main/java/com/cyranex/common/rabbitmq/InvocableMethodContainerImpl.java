/*
 * Keeps handlers in a concurrent map keyed by the lower-cased HTTP method plus the URI, so that
 * registration, lookup and the existence check all build the same key.
 */
package com.cyranex.common.rabbitmq;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InvocableMethodContainerImpl implements InvocableMethodContainer {

    private Map<String, InvocableMethod> invocableMethodMap = new ConcurrentHashMap<>();

    @Override
    public void addInvocableMethod(InvocableMethod invocableMethod) {
        // A handler with the same method and URI replaces the earlier one; for example, GET or get
        // on /users both become the key get:/users.
        invocableMethodMap.put(getHashKey(invocableMethod.getHttpMethod().toLowerCase(), invocableMethod.getUri()), invocableMethod);
    }

    private String getHashKey(String httpMethod, String uri) {
        return httpMethod + ':' + uri;
    }

    @Override
    public InvocableMethod getInvocableMethod(String httpMethod, String uri) {
        // Only the method is lower-cased, so the URI must match exactly, including case.
        return invocableMethodMap.get(getHashKey(httpMethod.toLowerCase(), uri));
    }

    @Override
    public boolean isExsists(InvocableMethod invocableMethod) {
        // Goes through getInvocableMethod so the existence check uses the same lower-cased key as
        // registration.
        InvocableMethod old = this.getInvocableMethod(invocableMethod.getHttpMethod(), invocableMethod.getUri());

        return old != null;
    }
}
