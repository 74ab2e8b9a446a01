/*
 * Starts the Capacitor bridge activity with LanternMediaPlugin registered before super.onCreate,
 * because the bridge creates its registered plug-ins during onCreate.
 */
package se.elveria.lanternstandby;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(LanternMediaPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
