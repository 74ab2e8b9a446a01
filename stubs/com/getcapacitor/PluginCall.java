package com.getcapacitor;

/** Stand-in for Capacitor's runtime. */
public class PluginCall {
    JSObject result;

    public void resolve() { resolve(new JSObject()); }
    /**
     * Only stores the data, which Capacitor would send to the web layer.
     */
    public void resolve(JSObject data) { result = data; }
}
