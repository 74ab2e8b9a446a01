package com.getcapacitor;

import android.content.Context;

/** Stand-in for Capacitor's runtime. */
public class Plugin {
    /**
     * Set directly by the stub bridge, while Capacitor reads it from its Bridge.
     */
    Context context;

    public Context getContext() { return context; }
}
