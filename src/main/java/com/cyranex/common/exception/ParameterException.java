/*
 * Signals a malformed request or argument with code 1004; the dispatcher tests expect it for a
 * missing method, a blank url, a missing required query value and a body that fails bean
 * validation.
 */
package com.cyranex.common.exception;

/**
 * 请求或参数不正确
 */
public class ParameterException extends AbstractServiceException {
    /**
     * Every instance reports the fixed code 1004.
     */
    @Override
    public int getCode() {
        return 1004;
    }

    public ParameterException() {
        super();
    }

    public ParameterException(String message) {
        super(message);
    }

    public ParameterException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParameterException(Throwable cause) {
        super(cause);
    }

    public ParameterException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
