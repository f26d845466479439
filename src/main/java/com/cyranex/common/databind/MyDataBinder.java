package com.cyranex.common.databind;

import com.cyranex.common.exception.ParameterException;
import com.cyranex.common.rabbitmq.InvocableMethod;
import com.cyranex.common.rabbitmq.bean.KongMqRequest;

/**
 * Turns one KongMqRequest into the argument array for a handler method, one entry per parameter.
 */
public interface MyDataBinder {

    /**
     * fill method's parameters with kongMqRequest
     * @param kongMqRequest kongMqRequest
     * @param invocableMethod invocableMethod
     * @return filled arguments
     * @throws ParameterException
     */
    Object[] fillArguments(KongMqRequest kongMqRequest, InvocableMethod invocableMethod) throws ParameterException;

}
