/*
 * Connects a Capacitor web layer to the device's media sessions. It reports whether this app has
 * notification access, describes a chosen session's track and playback state, sends play, pause,
 * next and previous commands, and opens the system screen where access is granted. Every call
 * re-checks access and asks getActiveSessions again, passing the listener component, so nothing is
 * cached between calls.
 */
package se.elveria.lanternstandby;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.provider.Settings;
import android.text.TextUtils;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.List;

@CapacitorPlugin(name = "LanternMedia")
public class LanternMediaPlugin extends Plugin {

    private MediaSessionManager sessionManager() {
        return (MediaSessionManager) getContext().getSystemService(Context.MEDIA_SESSION_SERVICE);
    }

    private ComponentName listener() {
        return new ComponentName(getContext(), LanternNotificationListener.class);
    }

    /**
     * Reads the colon-separated list of enabled listener components from secure settings. Entries
     * that fail to parse are skipped, and a match on this app's package name is enough, whatever
     * the class.
     */
    private boolean isGranted() {
        String flat = Settings.Secure.getString(getContext().getContentResolver(), "enabled_notification_listeners");
        if (TextUtils.isEmpty(flat)) return false;
        String pkg = getContext().getPackageName();
        for (String name : flat.split(":")) {
            ComponentName cn = ComponentName.unflattenFromString(name);
            if (cn != null && pkg.equals(cn.getPackageName())) return true;
        }
        return false;
    }

    /**
     * Prefers a playing session, otherwise takes the first one returned: with [paused A, playing
     * B] it returns B, and with [paused A, paused B] it returns A. It returns null when there are
     * no sessions or when getActiveSessions throws, such as a SecurityException without
     * notification access.
     */
    private MediaController pick() {
        try {
            List<MediaController> sessions = sessionManager().getActiveSessions(listener());
            if (sessions == null || sessions.isEmpty()) return null;
            for (MediaController c : sessions) {
                PlaybackState ps = c.getPlaybackState();
                if (ps != null && ps.getState() == PlaybackState.STATE_PLAYING) return c;
            }
            return sessions.get(0);
        } catch (SecurityException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    @PluginMethod
    public void getState(PluginCall call) {
        JSObject res = new JSObject();
        boolean granted = isGranted();
        res.put("granted", granted);
        // Without access, pick is skipped, so the result is granted false with a null session.
        MediaController c = granted ? pick() : null;
        if (c == null) {
            res.put("session", null);
            call.resolve(res);
            return;
        }
        MediaMetadata md = c.getMetadata();
        PlaybackState ps = c.getPlaybackState();
        JSObject s = new JSObject();
        s.put("package", c.getPackageName());
        s.put("title", md == null ? null : md.getString(MediaMetadata.METADATA_KEY_TITLE));
        s.put("artist", md == null ? null : md.getString(MediaMetadata.METADATA_KEY_ARTIST));
        s.put("album", md == null ? null : md.getString(MediaMetadata.METADATA_KEY_ALBUM));
        // Duration and position fall back to 0 when metadata or playback state is missing;
        // position is the last value the player reported.
        s.put("duration", md == null ? 0L : md.getLong(MediaMetadata.METADATA_KEY_DURATION));
        s.put("playing", ps != null && ps.getState() == PlaybackState.STATE_PLAYING);
        s.put("position", ps != null ? ps.getPosition() : 0L);
        // A session with a null or empty title is reported as null, so the web layer sees no
        // session even though one exists.
        if (s.getString("title") != null && !s.getString("title").isEmpty()) {
            res.put("session", s);
        } else {
            res.put("session", null);
        }
        call.resolve(res);
    }

    /**
     * Resolves with no data in every case, including no session, an unknown action or a thrown
     * exception, so callers cannot tell whether the command ran.
     */
    private void transport(PluginCall call, String action) {
        MediaController c = pick();
        if (c == null) {
            call.resolve();
            return;
        }
        try {
            MediaController.TransportControls t = c.getTransportControls();
            switch (action) {
                case "play": t.play(); break;
                case "pause": t.pause(); break;
                case "next": t.skipToNext(); break;
                case "previous": t.skipToPrevious(); break;
            }
        } catch (Exception ignored) {}
        call.resolve();
    }

    @PluginMethod public void play(PluginCall call) { transport(call, "play"); }
    @PluginMethod public void pause(PluginCall call) { transport(call, "pause"); }
    @PluginMethod public void next(PluginCall call) { transport(call, "next"); }
    @PluginMethod public void previous(PluginCall call) { transport(call, "previous"); }

    @PluginMethod
    public void hasPermission(PluginCall call) {
        JSObject res = new JSObject();
        res.put("granted", isGranted());
        call.resolve(res);
    }

    @PluginMethod
    public void openPermissionSettings(PluginCall call) {
        Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        // The flag lets the settings activity start from the plugin's Context, which is needed
        // when that Context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        call.resolve();
    }
}
