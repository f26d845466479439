/*
 * Runs KongMsgBinder.main with standard output redirected into a buffer, then checks the printed
 * field-type line for method and the printed converted KongMqRequest.
 */
package com.cyranex.common.databind;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class KongMsgBinderTest {

    @Test
    void mainPrintsFieldTypesThenTheConvertedRequest() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            KongMsgBinder.main(new String[0]);
        } finally {
            // Restored in finally so that a failing main does not leave System.out pointing at the
            // buffer for later tests.
            System.setOut(out);
        }
        String text = printed.toString();
        assertTrue(text.contains("key = method type = class java.lang.String value = GET"), text);
        assertTrue(text.contains("KongMqRequest(method=GET, url=url, query=null, body=null)"), text);
    }
}
