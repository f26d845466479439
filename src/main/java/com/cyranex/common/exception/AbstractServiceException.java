/*
 * Base for business exceptions that carry a numeric code. As a checked Exception it must be
 * declared or caught, and ExampleApplication turns it into a reply holding that code and the
 * message; the constructors only pass their arguments on to Exception.
 */
package com.cyranex.common.exception;

/**
 * 业务异常基类，每个子类给出自己固定的错误码
 */
public abstract class AbstractServiceException extends Exception {

    public abstract int getCode();

    public AbstractServiceException() {
        super();
    }

    public AbstractServiceException(String message) {
        super(message);
    }

    public AbstractServiceException(String message, Throwable cause) {
        super(message, cause);
    }

    public AbstractServiceException(Throwable cause) {
        super(cause);
    }

    public AbstractServiceException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
