/*
 * Checks Dumpers.dumpMap by capturing System.out while it prints an insertion-ordered map holding
 * a null value, a nested map and an object of an unhandled type.
 */
package com.belnorix.debuggers;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class DumpersTest {

    @Test
    public void dumpMapPrintsOneLineAnEntryAndIndentsNestedMaps() {
        Map<String, Object> inner = new LinkedHashMap<>();
        inner.put("day", 2);
        inner.put("list", new StringBuilder("x"));
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("title", "SES");
        map.put("skipped", null);
        map.put("event", inner);
        map.put("rate", 1.5);

        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            Dumpers.dumpMap(map);
        } finally {
            System.setOut(saved);
        }
        // Expected: entries in insertion order, the null entry left out, the nested map in braces
        // with a two-space indent, and the StringBuilder printed as "UNKNOWN OBJECT: x".
        assertEquals(String.join(System.lineSeparator(), "title = SES", "event = {", "  day = 2",
                "  list = UNKNOWN OBJECT: x", "}", "rate = 1.5", ""), out.toString());
    }
}
