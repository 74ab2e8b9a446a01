package se.elveria.lanternstandby;

import android.service.notification.NotificationListenerService;

/** Marker service. Granting "Notification access" to this component is what allows
 *  MediaSessionManager.getActiveSessions() to be called with it. */
public class LanternNotificationListener extends NotificationListenerService {}
