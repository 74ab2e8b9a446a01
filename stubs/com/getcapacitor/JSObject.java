package com.getcapacitor;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for Capacitor's runtime. */
public class JSObject extends JSONObject {
    @Override
    public JSObject put(String key, Object value) {
        try {
            // Null is stored as NULL, where JSONObject.put would remove the key.
            super.put(key, value == null ? NULL : value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return this;
    }

    @Override public JSObject put(String key, boolean value) { return put(key, (Object) value); }
    @Override public JSObject put(String key, long value) { return put(key, (Object) value); }

    /** Null for a missing or null key. */
    @Override
    public String getString(String key) {
        return isNull(key) ? null : optString(key);
    }
}
