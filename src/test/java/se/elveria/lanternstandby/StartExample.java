/*
 * Builds the test scenario. start creates and resumes MainActivity, and grant writes the secure
 * setting that lists enabled notification listeners. session registers a fake media controller
 * with the shadow MediaSessionManager. run chains these steps and prints each plugin result, the
 * commands each session received and the activity that was started.
 */
package se.elveria.lanternstandby;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadata;
import android.media.session.ISessionController;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.provider.Settings;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start command: the app starts, the user grants access, two media apps play, the web layer calls. */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    static MainActivity start() {
        // setup runs create, start and resume, so the plug-ins already exist when this returns.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The user grants notification access to the listener of package pkg. */
    static void grant(String pkg) {
        // The value is a component name, made of the package, a slash and the listener class. It
        // replaces any earlier value, so only one listener is enabled at a time.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners", pkg + "/" + LanternNotificationListener.class.getName());
    }

    /** A media app's session; each transport command that reaches it is added to the returned list. */
    static List<String> session(String pkg, String title, int state) {
        List<String> received = new ArrayList<>();
        var device = RuntimeEnvironment.getApplication();
        // Every call to a void method on this proxy binder is recorded by name, which is how
        // transport commands reach the returned list.
        ISessionController binder = (ISessionController) Proxy.newProxyInstance(ISessionController.class.getClassLoader(),
                new Class<?>[] {ISessionController.class}, (proxy, method, args) -> {
                    if (method.getReturnType() == void.class) received.add(method.getName());
                    // Methods that return int get 0, because a null could not unbox to a
                    // primitive; every other return type gets null.
                    return method.getReturnType() == int.class ? 0 : null;
                });
        MediaController c = new MediaController(device, new MediaSession.Token(0, binder));
        var s = shadowOf(c);
        // Package, metadata and playback state are set on the shadow rather than answered by the
        // binder.
        s.setPackageName(pkg);
        s.setMetadata(new MediaMetadata.Builder().putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, "Artist")
                .putString(MediaMetadata.METADATA_KEY_ALBUM, "Album")
                .putLong(MediaMetadata.METADATA_KEY_DURATION, 215000).build());
        // Sets position 42000 ms at speed 1, the position that getState is expected to report.
        s.setPlaybackState(new PlaybackState.Builder().setState(state, 42000, 1f).build());
        // Makes the controller visible to active-session queries; the tests rely on controllers
        // keeping the order they were added in.
        shadowOf(device.getSystemService(MediaSessionManager.class)).addController(c);
        return received;
    }

    @Test
    public void run() throws Exception {
        MainActivity app = start();
        grant(app.getPackageName());
        List<String> podcast = session("org.example.podcasts", "Episode 12", PlaybackState.STATE_PAUSED);
        List<String> music = session("org.example.music", "Night Drive", PlaybackState.STATE_PLAYING);
        for (String method : new String[] {"hasPermission", "getState", "play", "pause", "next", "previous", "openPermissionSettings"}) {
            // openPermissionSettings runs last, so the intent read after the loop is the one it
            // started.
            System.out.println("LanternMedia." + method + " -> " + app.call("LanternMedia", method));
        }
        System.out.println("org.example.music received " + music + ", org.example.podcasts received " + podcast);
        System.out.println("started " + shadowOf(app).getNextStartedActivity().getAction());
    }
}
