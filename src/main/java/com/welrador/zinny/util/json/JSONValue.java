package com.welrador.zinny.util.json;

import org.json.simple.JSONAware;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Reads and writes JSON on json-simple. Maps (value classes that are maps too) are written as
 * objects, collections and arrays as arrays, numbers and booleans as they are; any other value as
 * its string.
 */
public class JSONValue {

    private JSONValue() {
        // No instance.
    }

    /**
     * Parses JSON text: objects come back as Map, arrays as List, integers as Long, decimals as
     * Double. Returns null when the text is not JSON.
     */
    public static Object parse(String text) {
        if (text == null) {
            return null;
        }
        return org.json.simple.JSONValue.parse(text);
    }

    public static String toJSONString(Object value) {
        StringBuilder sb = new StringBuilder();
        write(sb, value);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object value) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof String || value instanceof Character) {
            writeString(sb, value.toString());
        } else if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            sb.append((Double.isNaN(d) || Double.isInfinite(d)) ? "null" : value.toString());
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value.toString());
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                writeString(sb, String.valueOf(entry.getKey()));
                sb.append(':');
                write(sb, entry.getValue());
            }
            sb.append('}');
        } else if (value instanceof Collection) {
            sb.append('[');
            Iterator<?> it = ((Collection<?>) value).iterator();
            while (it.hasNext()) {
                write(sb, it.next());
                if (it.hasNext()) {
                    sb.append(',');
                }
            }
            sb.append(']');
        } else if (value.getClass().isArray()) {
            sb.append('[');
            int length = Array.getLength(value);
            for (int i = 0; i < length; i++) {
                if (i > 0) {
                    sb.append(',');
                }
                write(sb, Array.get(value, i));
            }
            sb.append(']');
        } else if (value instanceof JSONAware) {
            sb.append(((JSONAware) value).toJSONString());
        } else {
            writeString(sb, value.toString());
        }
    }

    private static void writeString(StringBuilder sb, String s) {
        sb.append('"').append(org.json.simple.JSONValue.escape(s)).append('"');
    }
}
