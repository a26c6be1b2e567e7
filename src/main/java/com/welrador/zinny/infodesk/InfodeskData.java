package com.welrador.zinny.infodesk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The infodesk content (appUpdate, notices, publisher, sdk) as the platform server answers it, or
 * one section of it.
 */
public class InfodeskData {
    private final Map<String, Object> data;

    public InfodeskData(Map<String, Object> data) {
        this.data = (data == null) ? new LinkedHashMap<String, Object>() : data;
    }

    public Map<String, Object> getPublisherData() {
        return getData("publisher").data;
    }

    public InfodeskData getSdk() {
        return getData("sdk");
    }

    /** The section under the key; empty when absent. */
    @SuppressWarnings("unchecked")
    public InfodeskData getData(String key) {
        Object value = data.get(key);
        return new InfodeskData(value instanceof Map ? (Map<String, Object>) value : null);
    }

    /** The sections listed under the key; empty when absent. */
    @SuppressWarnings("unchecked")
    public List<InfodeskData> getDataList(String key) {
        List<InfodeskData> list = new ArrayList<InfodeskData>();
        Object value = data.get(key);
        if (value instanceof List) {
            for (Object item : (List<Object>) value) {
                list.add(new InfodeskData(item instanceof Map ? (Map<String, Object>) item : null));
            }
        }
        return list;
    }

    public String getString(String key) {
        Object value = data.get(key);
        return (value == null) ? null : String.valueOf(value);
    }

    public int getInt(String key, int defaultValue) {
        Object value = data.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** true for a JSON true or the text "true"; false when absent. */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    @Override
    public String toString() {
        return data.toString();
    }
}
