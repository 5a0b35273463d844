package com.weltania.android.utils;

import java.util.LinkedHashMap;

/**
 * Request parameters in the order they were put; put returns the map so calls chain.
 */
public class BRHashMap extends LinkedHashMap<String, Object> {

    public BRHashMap(String key, Object value) {
        put(key, value);
    }

    @Override
    public BRHashMap put(String key, Object value) {
        super.put(key, value);
        return this;
    }
}
