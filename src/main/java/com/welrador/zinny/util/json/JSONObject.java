package com.welrador.zinny.util.json;

/**
 * A JSON object (a map), on json-simple. Written out by JSONValue.toJSONString.
 */
public class JSONObject extends org.json.simple.JSONObject {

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
