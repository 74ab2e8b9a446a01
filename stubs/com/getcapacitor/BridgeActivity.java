/*
 * Unlike Capacitor, which loads a WebView and dispatches calls from JavaScript, this stub only
 * creates the registered plug-ins and runs their methods synchronously through call.
 */
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import com.getcapacitor.annotation.CapacitorPlugin;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Capacitor's runtime. */
public class BridgeActivity extends Activity {
    private final List<Class<? extends Plugin>> registered = new ArrayList<>();
    private final Map<String, Plugin> plugins = new HashMap<>();

    public void registerPlugin(Class<? extends Plugin> pluginClass) { registered.add(pluginClass); }

    /** Starts the bridge: creates the registered plug-ins, with this as their context. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            for (Class<? extends Plugin> c : registered) {
                Plugin p = c.getDeclaredConstructor().newInstance();
                p.context = this;
                plugins.put(c.getAnnotation(CapacitorPlugin.class).name(), p);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs a call from the web layer; returns what it resolved with. */
    public JSObject call(String plugin, String method) throws ReflectiveOperationException {
        Plugin p = plugins.get(plugin);
        Method m = p.getClass().getMethod(method, PluginCall.class);
        if (!m.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException(method);
        PluginCall call = new PluginCall();
        m.invoke(p, call);
        return call.result;
    }
}
