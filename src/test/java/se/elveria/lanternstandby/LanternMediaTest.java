package se.elveria.lanternstandby;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ServiceInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanternMediaTest {
    private final MainActivity app = StartExample.start();

    /** Calls LanternMedia through the bridge; json uses ' for ". */
    private void expect(String json, String method) throws Exception {
        assertEquals(json.replace('\'', '"'), app.call("LanternMedia", method).toString());
    }

    @Test
    public void startRegistersPluginAndSystemListsListener() throws Exception {
        expect("{'granted':false}", "hasPermission");
        ServiceInfo s = app.getPackageManager().queryIntentServices(
                new Intent("android.service.notification.NotificationListenerService"), 0).get(0).serviceInfo;
        assertEquals(LanternNotificationListener.class.getName(), s.name);
        assertEquals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", s.permission);
    }
}
