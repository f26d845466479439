/*
 * Checks three helpers. ValidateUtil returns one violation message in fail-fast mode, all of them
 * in fail-over mode, and null for a valid bean. TerminalUtil's two index methods agree on matching
 * input, and BeanUtil.convert converts only into simple types.
 */
package com.cyranex.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;
import org.junit.jupiter.api.Test;

class UtilTest {

    @Data
    static class Pair {
        @NotNull
        private String a;
        @NotNull
        private String b;
    }

    @Test
    void validateFailFastGivesOneMessageAndFailOverAll() {
        Pair pair = new Pair();
        List<String> messages = Arrays.asList("property ：a must not be null", "property ：b must not be null");
        // Either message can come first, so the fail-fast result is only checked to be one of
        // them; the messages use a full-width colon.
        assertTrue(messages.contains(ValidateUtil.validateFailFast(pair)));
        String[] all = ValidateUtil.validateFailOver(pair);
        // Sorted because the order of the violations is not fixed.
        Arrays.sort(all);
        assertEquals(messages, Arrays.asList(all));
        pair.setA("x");
        pair.setB("y");
        assertNull(ValidateUtil.validateFailFast(pair));
        assertNull(ValidateUtil.validateFailOver(pair));
    }

    @Test
    void oidIndexIsMd5OfQuotedJoinedText() {
        // printf '"%s"' uloradeveui1 | md5sum
        assertEquals("3dc44d2a0880885f6e5017d4eb185a4a", TerminalUtil.getOIDIndex("u", "lora", "deveui", "1"));
        // The manhole-cover method with u and 1 gives the same index as the general method with
        // lora and deveui.
        assertEquals("3dc44d2a0880885f6e5017d4eb185a4a", TerminalUtil.getLoraManholeCoverOIDIndex("u", "1"));
    }

    @Test
    void convertOnlyIntoSimpleTypes() {
        assertEquals(Integer.valueOf(12), BeanUtil.convert("12", Integer.class));
        // List is not a simple type, so the conversion gives null; a null source gives null too.
        assertNull(BeanUtil.convert("12", List.class));
        assertNull(BeanUtil.convert(null, Integer.class));
    }
}
