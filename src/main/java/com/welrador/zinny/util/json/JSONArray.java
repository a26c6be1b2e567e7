package com.welrador.zinny.util.json;

/**
 * A JSON array (a list), on json-simple. Written out by JSONValue.toJSONString.
 */
public class JSONArray extends org.json.simple.JSONArray {

    private static final long serialVersionUID = 1L;

    @Override
    public String toJSONString() {
        return JSONValue.toJSONString(this);
    }

    @Override
    public String toString() {
        return toJSONString();
    }
}
