/*
 * Turns a queued request into the argument array for a handler method. The constructor picks the
 * JSON source once: the query for GET and the body for any other method. fillArguments then walks
 * the method's parameters, handing a KongMqRequest parameter the request object itself, converting
 * simple types looked up by name, and mapping other types from JSON. Conversion failures surface
 * as ParameterException naming the parameter.
 */
package com.cyranex.common.databind;

import com.alibaba.fastjson.JSONObject;
import com.cyranex.common.exception.ParameterException;
import com.cyranex.common.rabbitmq.InvocableMethod;
import com.cyranex.common.rabbitmq.MyMethodParameter;
import com.cyranex.common.rabbitmq.bean.KongMqRequest;
import com.cyranex.common.util.StringUtil;

import java.util.Map;
import java.util.Set;

import org.springframework.beans.BeanUtils;
import org.springframework.http.HttpMethod;
import org.springframework.validation.DataBinder;

public class KongMsgBinder implements MyDataBinder {

    private KongMqRequest kongMqRequest;
    private DataBinder dataBinder;
    private JSONObject source;

    public KongMsgBinder(KongMqRequest kongMqRequest) {
        assert kongMqRequest != null;
        this.kongMqRequest = kongMqRequest;
        // A DataBinder with no target object is used only for its type conversion through
        // convertIfNecessary.
        this.dataBinder = new DataBinder(null);
        // The method is upper-cased before comparing, so "get" also selects the query string.
        if (StringUtil.equals(HttpMethod.GET.name(), kongMqRequest.getMethod().toUpperCase())) {
            this.source = JSONObject.parseObject(kongMqRequest.getQuery());
        } else {
            this.source = JSONObject.parseObject(kongMqRequest.getBody());
        }
        // 没有query或body时按空对象绑定，参数取null
        if (this.source == null) {
            this.source = new JSONObject();
        }
    }

    @Override
    public Object[] fillArguments(KongMqRequest kongMqRequest, InvocableMethod invocableMethod) throws ParameterException {
        MyMethodParameter[] parameters = invocableMethod.getMethodParameters();
        if (parameters == null || parameters.length == 0) {
            return new Object[]{};
        }
        Object[] arguments = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            // Matching is by exact class, so only parameters declared as KongMqRequest receive the
            // request passed in here; all others come from the source captured by the constructor.
            if (parameters[i].getParameterType() == KongMqRequest.class) {
                arguments[i] = kongMqRequest;
            } else {
                arguments[i] = fillArgument(parameters[i]);
            }
        }
        return arguments;
    }

    private Object fillArgument(MyMethodParameter parameter) throws ParameterException {
        Class targetType = parameter.getParameterType();
        String parameterName = parameter.getName();
        Object convertedSource = null;
        Object originSource = null;
        try {
            // For example, with source {"page":"2"} an int parameter named page becomes 2, a
            // missing page throws because int cannot hold null, and a missing Integer page gives
            // null.
            if (BeanUtils.isSimpleProperty(targetType)) {
                originSource = source.get(parameterName);
                if (originSource != null) {
                    convertedSource = dataBinder.convertIfNecessary(originSource, targetType);
                }
                if (convertedSource == null && targetType.isPrimitive()) {
                    throw new ParameterException("参数" + parameterName + "是基本数据类型：" + targetType.getName() + "不能为null");
                }
            } else {
                // A nested object under the parameter's name wins; otherwise the whole source is
                // mapped, so body {"name":"a"} still fills the name field of a bean parameter
                // called user.
                originSource = source.getJSONObject(parameterName);
                originSource = originSource == null ? source : originSource;
                if (originSource != null) {
                    convertedSource = ((JSONObject) originSource).toJavaObject(targetType);
                }
            }
            return convertedSource;
        } catch (ParameterException e) {
            throw e;
        } catch (Exception e) {
            throw new ParameterException("参数" + parameterName + "（类型为：" + targetType.getName() + "）格式不正确，value为" + originSource, e);
        }
    }

    /**
     * Demonstration entry point: prints each key of a sample JSON with the Java class fastjson
     * chose for its value, then asks DataBinder to convert the raw string into a KongMqRequest.
     */
    public static void main(String[] args) {
        String jsonstr = "{\"url\":\"url\",\"method\":\"GET\"}";
        JSONObject result = JSONObject.parseObject(jsonstr);
        Set<Map.Entry<String, Object>> entrySet = result.entrySet();
        for (Map.Entry<String, Object> entry : entrySet) {
            System.out.println("key = " + entry.getKey() + " type = " + entry.getValue().getClass() + " value = " + entry.getValue());
        }

        DataBinder dataBinder = new DataBinder(null);
        KongMqRequest kongMqRequest = dataBinder.convertIfNecessary(jsonstr, KongMqRequest.class);
        System.out.println(kongMqRequest);

    }
}
