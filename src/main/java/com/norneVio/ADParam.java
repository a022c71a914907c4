package com.norneVio;

import java.util.HashMap;
import java.util.Map;

/**
 * Named values that a host passes to an ad view, such as "width" and "height". A name that was
 * not given reads as "".
 */
public class ADParam {
    private final Map<String, String> mValues;

    public ADParam(Map<String, String> values) {
        mValues = new HashMap<>(values);
    }

    public String getValue(String name) {
        String value = mValues.get(name);
        return value == null ? "" : value;
    }
}
