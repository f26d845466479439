/*
 * Service exception with code 1003, thrown by MqMsgDispatcher when no registered handler matches a
 * request's HTTP method and target URI; constructors only forward to AbstractServiceException.
 */
package com.cyranex.common.exception;

public class NoInvocableMethodException extends AbstractServiceException {
    /**
     * Fixed code that lets callers tell a failed handler lookup apart from other service failures.
     */
    @Override
    public int getCode() {
        return 1003;
    }

    public NoInvocableMethodException() {
        super();
    }

    public NoInvocableMethodException(String message) {
        super(message);
    }

    public NoInvocableMethodException(String message, Throwable cause) {
        super(message, cause);
    }

    public NoInvocableMethodException(Throwable cause) {
        super(cause);
    }

    public NoInvocableMethodException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
