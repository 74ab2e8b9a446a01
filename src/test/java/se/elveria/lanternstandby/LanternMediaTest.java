/*
 * Tests LanternMediaPlugin the way the web layer calls it. Each test starts MainActivity, may
 * grant notification access and register fake media sessions through StartExample, and then
 * compares the exact JSON each plugin method resolves with. The tests cover the permission check
 * and settings intent, the listener's manifest entry, which session getState reports, and where
 * transport commands go.
 */
package se.elveria.lanternstandby;

import static android.media.session.PlaybackState.STATE_PAUSED;
import static android.media.session.PlaybackState.STATE_PLAYING;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static se.elveria.lanternstandby.StartExample.grant;
import static se.elveria.lanternstandby.StartExample.session;

import android.content.Intent;
import android.content.pm.ServiceInfo;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanternMediaTest {
    /**
     * JUnit builds a new test instance for each method, so every test gets its own freshly started
     * activity.
     */
    private final MainActivity app = StartExample.start();

    /** Calls LanternMedia through the bridge; json uses ' for ". */
    private void expect(String json, String method) throws Exception {
        // The whole serialized text is compared, so key order, number format and every value must
        // match exactly.
        assertEquals(json.replace('\'', '"'), app.call("LanternMedia", method).toString());
    }

    @Test
    public void startRegistersPluginAndSystemListsListener() throws Exception {
        // No grant has been made yet, so access must read false.
        expect("{'granted':false}", "hasPermission");
        // Takes the first service that answers the listener action; the manifest must declare it
        // with the bind permission checked below.
        ServiceInfo s = app.getPackageManager().queryIntentServices(
                new Intent("android.service.notification.NotificationListenerService"), 0).get(0).serviceInfo;
        assertEquals(LanternNotificationListener.class.getName(), s.name);
        assertEquals("android.permission.BIND_NOTIFICATION_LISTENER_SERVICE", s.permission);
    }

    @Test
    public void getStatePicksPlayingSession() throws Exception {
        grant(app.getPackageName());
        session("org.example.podcasts", "Episode 12", STATE_PAUSED);
        session("org.example.music", "Night Drive", STATE_PLAYING);
        // The podcast session is added first but is paused, so the playing music session must win;
        // 215000 and 42000 come from StartExample.session.
        expect("{'granted':true,'session':{'package':'org.example.music','title':'Night Drive','artist':'Artist',"
                + "'album':'Album','duration':215000,'playing':true,'position':42000}}", "getState");
    }

    @Test
    public void transportReachesPickedSession() throws Exception {
        grant(app.getPackageName());
        session("org.example.podcasts", "Episode 12", STATE_PAUSED);
        List<String> playing = session("org.example.music", "Night Drive", STATE_PLAYING);
        List<String> commands = List.of("play", "pause", "next", "previous");
        for (String command : commands) expect("{}", command);
        // Only the playing session's list is checked: it must hold the four commands once each, in
        // this order.
        assertEquals(commands, playing);
    }

    @Test
    public void permissionIsCheckedAndAsked() throws Exception {
        grant(app.getPackageName());
        expect("{'granted':true}", "hasPermission");
        expect("{}", "openPermissionSettings");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", intent.getAction());
        // The flags must be exactly NEW_TASK, with nothing added.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void accessNeedsListenerOfThisPackage() throws Exception {
        session("org.example.music", "Night Drive", STATE_PLAYING);
        // A session is playing but access is missing, so no session is reported.
        expect("{'granted':false,'session':null}", "getState");
        // A listener entry for another package still leaves this app without access.
        grant("org.example.other");
        expect("{'granted':false,'session':null}", "getState");
    }

    @Test
    public void noSessionGivesNullAndTransportStillResolves() throws Exception {
        grant(app.getPackageName());
        expect("{'granted':true,'session':null}", "getState");
        // With no session to control, play must still resolve instead of failing.
        expect("{}", "play");
    }

    @Test
    public void firstSessionIsPickedWhenNonePlays() throws Exception {
        grant(app.getPackageName());
        session("org.example.podcasts", "", STATE_PAUSED);
        session("org.example.music", "Night Drive", STATE_PAUSED);
        // The first is picked, and its empty title makes the session null.
        expect("{'granted':true,'session':null}", "getState");
    }
}
