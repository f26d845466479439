/*
 * Turns an incoming JSON message into a call to a registered handler. dispatch parses the text
 * into a KongMqRequest, validates it and cuts the URL down to a target path. It then looks up the
 * handler in a static registry keyed by method and path, binds arguments with KongMsgBinder,
 * validates bean arguments and invokes the handler. Handlers must be registered through
 * addInvocableMethod before messages arrive. The registry is static, so every dispatcher instance
 * shares it.
 */
package com.cyranex.common.rabbitmq;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.cyranex.common.databind.KongMsgBinder;
import com.cyranex.common.exception.NoInvocableMethodException;
import com.cyranex.common.exception.ParameterException;
import com.cyranex.common.rabbitmq.bean.KongMqRequest;
import com.cyranex.common.util.ValidateUtil;

import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Component;

@Component
public class MqMsgDispatcher {
    /**
     * Static, so handlers registered through the static methods are visible to every
     * Spring-managed instance.
     */
    private static final InvocableMethodContainer INVOCABLE_METHOD_CONTAINER = new InvocableMethodContainerImpl();
    private static final Logger logger = LoggerFactory.getLogger(MqMsgDispatcher.class);

    public static void addInvocableMethod(InvocableMethod invocableMethod) {
        INVOCABLE_METHOD_CONTAINER.addInvocableMethod(invocableMethod);
    }
    public static boolean isExsists(InvocableMethod invocableMethod) {
        return INVOCABLE_METHOD_CONTAINER.isExsists(invocableMethod);
    }

    public Object dispatch(String receiveData, String queueName) throws Throwable {
        KongMqRequest kongMqRequest = JSONObject.parseObject(receiveData, KongMqRequest.class);
        logger.info("Receive kong message , thread: {} , queueName : {} , method : {} ,url : {} , query :{} ,body : {}",
                Thread.currentThread().getName(),
                queueName,
                kongMqRequest.getMethod(),
                kongMqRequest.getUrl(),
                kongMqRequest.getQuery(),
                kongMqRequest.getBody());

        // Fail-fast validation of the request envelope: the first violation message becomes a
        // ParameterException before any lookup happens.
        String validateMessage = ValidateUtil.validateFailFast(kongMqRequest);
        if (validateMessage != null) {
            throw new ParameterException(validateMessage);
        }

        // For example, /svc/api/users?id=1 becomes /api/users.
        String targetUrl = getTargetUrl(kongMqRequest.getUrl());
        String method = kongMqRequest.getMethod();

        // The lookup lower-cases the method, so a request with GET matches a handler registered as
        // get.
        InvocableMethod invocableMethod = INVOCABLE_METHOD_CONTAINER.getInvocableMethod(method, targetUrl);
        if(invocableMethod == null) throw new NoInvocableMethodException("没有找到指定方法 method = "+method+" targetUrl = "+targetUrl);

        Object invokeResult = null;
        try {
            KongMsgBinder kongMsgBinder = new KongMsgBinder(kongMqRequest);
            Object[] args = kongMsgBinder.fillArguments(kongMqRequest, invocableMethod);

            //对参数对象统一进行一次注解校验
            if (args != null && args.length > 0) {
                // Arguments are validated before the call, so the handler never runs with an
                // argument that breaks its bean constraints.
                validateArgs(args);

                invokeResult = invocableMethod.invoke(args);
            } else {
                invokeResult = invocableMethod.invoke();
            }
        } catch (IllegalAccessException e) {
            // Logged together with the raw message text, then rethrown unchanged.
            logger.info("illegal access exception , data : "+receiveData, e);
            throw e;
        } catch (InvocationTargetException e) {
            // Unwraps the reflection wrapper so that callers see the handler's own exception.
            if(e.getTargetException() != null) {
                throw e.getTargetException();
            }
        } catch (JSONException e) {
            // JSON errors raised while binding arguments are reported as a parameter error that
            // carries the parser's message.
            throw new ParameterException("请检查数据格式, message : " + e.getMessage(), e);
        }

        return invokeResult;
    }

    private void validateArgs(Object[] args) throws ParameterException{
        for (Object arg : args) {
            // Null values and simple types such as primitives, wrappers and String are skipped.
            // Only bean-like objects are checked, and the first failure message is thrown.
            if(arg != null && !BeanUtils.isSimpleProperty(arg.getClass())) {
                //非简单类型才注解校验
                String validateMessage = ValidateUtil.validateFailFast(arg);
                if (validateMessage != null) {
                    throw new ParameterException(validateMessage);
                }
            }
        }
    }

    private String getTargetUrl(String url){
        int end = this.getUrlEndIndex(url);
        url = url.substring(0, end);

        // Drops the first path segment. For /svc/api/users, indexOf finds the slash at 0 and then
        // the next one at 4, giving /api/users.
        return url.substring(url.indexOf("/", url.indexOf("/")+1));
    }

    /**
     * Index of the first '?', or the length when there is none, so the whole url is kept.
     */
    private int getUrlEndIndex(String url){
        int last = url.indexOf('?');
        if(last == -1) {
            last = url.length();
        }

        return last;
    }
}
