/*
 * Boots a context with the dispatcher enabled and Handler imported as a bean, then passes
 * single-quoted request JSON, which fastjson parses, to dispatch with the queue name q. The cases
 * show routing that drops the first url segment and the query string and matches the method in any
 * case. They also cover binding from query and body, the exceptions for bad requests and
 * arguments, and handler exceptions passed through unwrapped. A separate context with two handlers
 * on one route must fail to start, and the last case publishes a reply and receives it from the
 * broker.
 */
package com.cyranex.common.rabbitmq;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyranex.common.exception.NoInvocableMethodException;
import com.cyranex.common.exception.ParameterException;
import com.cyranex.common.rabbitmq.annotation.EnableRabbitMqDispatcher;
import com.cyranex.common.rabbitmq.annotation.RabbitMqDispatcher;
import com.cyranex.common.rabbitmq.bean.KongMqRequest;

import java.io.IOException;

import javax.validation.constraints.NotBlank;

import lombok.Data;
import org.junit.jupiter.api.Test;
import org.springframework.amqp.core.AmqpAdmin;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Message;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;

@SpringBootTest(classes = MqMsgDispatcherTest.DispatchApp.class)
class MqMsgDispatcherTest {

    @EnableAutoConfiguration
    @EnableRabbitMqDispatcher
    @Import(Handler.class)
    static class DispatchApp {
    }

    @Data
    public static class User {
        @NotBlank
        private String name;
        private int age;
    }

    public static class Handler {
        /**
         * Counts user calls, so a test can show that a failed validation stops before the handler
         * runs.
         */
        int userCalls;

        /**
         * Registered with lowercase get while requests send GET, so method matching ignores case.
         */
        @RabbitMqDispatcher(uri = "/hello", httpMethod = "get")
        public String hello(String name, int times) {
            return name + times;
        }

        @RabbitMqDispatcher(uri = "/user", httpMethod = "POST")
        public User user(User user, KongMqRequest request) {
            userCalls++;
            user.setName(user.getName() + request.getMethod());
            return user;
        }

        @RabbitMqDispatcher(uri = "/fail", httpMethod = "GET")
        public void fail() throws IOException {
            throw new IOException("boom");
        }
    }

    /**
     * Two routes that differ only in the case of the method, which the registry treats as one
     * route.
     */
    public static class SameRoute {
        @RabbitMqDispatcher(uri = "/twice", httpMethod = "GET")
        public void first() {
        }

        @RabbitMqDispatcher(uri = "/twice", httpMethod = "get")
        public void second() {
        }
    }

    @EnableAutoConfiguration
    @EnableRabbitMqDispatcher
    @Import(SameRoute.class)
    static class SameRouteApp {
    }

    @Autowired
    private MqMsgDispatcher dispatcher;
    @Autowired
    private Handler handler;
    @Autowired
    private MqMessageResponse mqMessageResponse;
    @Autowired
    private AmqpAdmin amqpAdmin;
    @Autowired
    private RabbitTemplate rabbitTemplate;

    private Object dispatch(String json) throws Throwable {
        return dispatcher.dispatch(json, "q");
    }

    @Test
    void getBindsSimpleParametersFromTheQuery() throws Throwable {
        // /svc/hello?x=1 routes to /hello and the url's own query string is ignored; name gets a
        // and times turns from text 2 into int 2, giving a2.
        assertEquals("a2", dispatch("{'method':'GET','url':'/svc/hello?x=1','query':{'name':'a','times':'2'}}"));
    }

    @Test
    void postBindsABeanFromANestedObjectOrTheWholeBody() throws Throwable {
        // The body's user object binds to the parameter named user, and the handler appends post,
        // giving npost.
        User nested = (User) dispatch("{'method':'post','url':'/svc/user','body':{'user':{'name':'n','age':3}}}");
        assertEquals("npost", nested.getName());
        assertEquals(3, nested.getAge());
        // With no user key, the whole body binds as the User.
        assertEquals("wpost", ((User) dispatch("{'method':'post','url':'/svc/user','body':{'name':'w'}}")).getName());
    }

    @Test
    void badRequestsAndArguments() {
        // A blank url, and on the next line a missing method, both fail the @NotBlank checks.
        assertThrows(ParameterException.class, () -> dispatch("{'method':'GET','url':' '}"));
        assertThrows(ParameterException.class, () -> dispatch("{'url':'/svc/hello'}"));
        // No handler is registered for PUT on /hello.
        assertThrows(NoInvocableMethodException.class, () -> dispatch("{'method':'PUT','url':'/svc/hello'}"));
        // A GET with name but no times is rejected, since the int parameter gets no value.
        assertThrows(ParameterException.class, () -> dispatch("{'method':'GET','url':'/svc/hello','query':{'name':'a'}}"));
        // 没有query：name绑定为null，基本类型times报不能为null
        ParameterException noQuery = assertThrows(ParameterException.class, () -> dispatch("{'method':'GET','url':'/svc/hello'}"));
        // The message names the parameter that failed.
        assertTrue(noQuery.getMessage().contains("times"), noQuery.getMessage());
        int calls = handler.userCalls;
        // A body without name fails @NotBlank on User, and the unchanged call count shows that
        // validation runs before invocation.
        assertThrows(ParameterException.class, () -> dispatch("{'method':'POST','url':'/svc/user','body':{'age':1}}"));
        assertEquals(calls, handler.userCalls);
    }

    @Test
    void handlersOwnExceptionComesOutUnwrapped() {
        // The IOException arrives as the handler threw it, not wrapped in a reflection exception.
        IOException e = assertThrows(IOException.class, () -> dispatch("{'method':'GET','url':'/svc/fail'}"));
        assertEquals("boom", e.getMessage());
    }

    @Test
    void secondHandlerOnARouteFailsTheStart() {
        Exception e = assertThrows(Exception.class,
                () -> new SpringApplicationBuilder(SameRouteApp.class).web(WebApplicationType.NONE).run().close());
        // The message comes from the BeanInitializationException built when the second /twice
        // handler is found.
        assertTrue(e.getMessage().contains("uri = /twice"), e.getMessage());
    }

    @Test
    void replyGoesToExReplyWithIdAndExpiration() {
        DirectExchange exchange = new DirectExchange("ex_reply");
        amqpAdmin.declareExchange(exchange);
        // A server-named queue bound to ex_reply with the test routing key catches the reply.
        Queue queue = amqpAdmin.declareQueue();
        amqpAdmin.declareBinding(BindingBuilder.bind(queue).to(exchange).with("common.test.reply"));

        mqMessageResponse.responseToWebServer("common.test.reply", "id-1", "{\"ok\":true}");

        // Waits up to 5000 ms for the reply.
        Message reply = rabbitTemplate.receive(queue.getName(), 5000);
        assertEquals("{\"ok\":true}", new String(reply.getBody()));
        assertEquals("id-1", reply.getMessageProperties().getMessageId());
        // The reply carries the given message id and an expiration of 60000.
        assertEquals("60000", reply.getMessageProperties().getExpiration());
    }
}
