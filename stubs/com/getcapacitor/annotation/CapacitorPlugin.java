package com.getcapacitor.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for Capacitor's runtime. */
@Retention(RetentionPolicy.RUNTIME)
public @interface CapacitorPlugin {
    /**
     * This stub requires name, while Capacitor's annotation gives it a default and also declares
     * permissions.
     */
    String name();
}
