/*
 * Service exception for a bad Excel column definition, identified by the fixed code 1005; every
 * constructor forwards its arguments unchanged to AbstractServiceException.
 */
package com.cyranex.common.exception;

/**
 * excel 列定义异常
 */
public class ExcelDefinitionException extends AbstractServiceException {

    /**
     * Constant code that tells callers which failure occurred, separate from other codes such as
     * 1003 for a missing dispatch target.
     */
    @Override
    public int getCode() {
        return 1005;
    }

    public ExcelDefinitionException() {
        super();
    }

    public ExcelDefinitionException(String message) {
        super(message);
    }

    public ExcelDefinitionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ExcelDefinitionException(Throwable cause) {
        super(cause);
    }

    public ExcelDefinitionException(String message, Throwable cause, boolean enableSuppression, boolean writableStackTrace) {
        super(message, cause, enableSuppression, writableStackTrace);
    }
}
