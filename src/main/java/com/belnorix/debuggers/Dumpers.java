/*
 * Prints each map entry to standard output on its own line, recursing into nested maps with deeper
 * indentation and skipping entries whose value is null.
 */
package com.belnorix.debuggers;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Dumpers {

	public static void dumpMap(Map map) {
		dumpMap(map, "");
	}

	public static void dumpMap(Map map, String padding) {
		Set keys = map.keySet();
        Iterator iterator = keys.iterator();
        String key;
        Object value;
        while (iterator.hasNext()) {
            // Keys must be Strings; any other key type throws ClassCastException at this cast.
            key = (String)iterator.next();
            value = map.get(key);
            if (value != null) {
                if (value instanceof Map) {
                    System.out.println(padding + key + " = {");
                    // Each nesting level adds two spaces, so a map {a={b=1}} prints "a = {", then
                    // "  b = 1", then "}".
                    dumpMap((Map) value, padding + "  ");
                    System.out.println(padding + "}");
                } else if(value instanceof String || value instanceof Integer || value instanceof Double || value instanceof Float || value instanceof Long) {
                    System.out.println(padding + key + " = " + value.toString());
                } else {
                    System.out.println(padding + key + " = UNKNOWN OBJECT: " + value.toString());
                }
            }
        }		
	}

}
