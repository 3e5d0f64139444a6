/*
 * Tests the Firebase messaging service. A new token is kept in DataManager.push_token and reaches
 * the stub server with the next sign-in's push update. Incoming data messages are logged under the
 * service's tag. showNotification posts a notification whose tap opens the given intent.
 */
package com.brabevik.hilastudio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.brabevik.hilastudio.Managers.DataManager;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class MessagingTest extends AppTest {

    @Test
    public void aNewTokenIsKeptAndSentByTheNextUpdatePushAndMessagesAreLogged() throws Exception {
        Main main = launchApp();
        HilsStudioMessagingService service = Robolectric.setupService(HilsStudioMessagingService.class);
        // Nobody is signed in yet, so the token is only stored, ready for the push update that
        // follows sign-in.
        service.onNewToken("token-42");
        assertEquals("token-42", DataManager.push_token);

        signIn(main, "dana", "dana123");
        waitUntil(() -> server.pushTokens.containsKey(1));
        // After sign-in, the stub server holds the token that was stored earlier under key 1, not
        // one it made itself.
        assertEquals("token-42", server.pushTokens.get(1));

        // The data payload is logged through the Map's toString, so one pair workout to 7 appears
        // as {workout=7}.
        service.onMessageReceived(new RemoteMessage.Builder("studio@fcm").addData("workout", "7").build());
        assertTrue(ShadowLog.getLogsForTag("MyFirebaseMsgService").stream()
                .anyMatch(log -> log.msg.equals("Message data payload: {workout=7}")));
    }

    @Test
    public void showNotificationPostsTheTitleAndTextAndOpensTheIntent() {
        HilsStudioMessagingService service = Robolectric.setupService(HilsStudioMessagingService.class);
        Intent open = new Intent(service, Main.class).putExtra("workout", 7);
        // The arguments are the intent, then the body text, then the title, as the assertions on
        // content text and title show.
        service.showNotification(open, "האימון מחר בוטל", "הודעה מהסטודיו");

        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted with id 1.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("הודעה מהסטודיו", shadowOf(notification).getContentTitle().toString());
        assertEquals("האימון מחר בוטל", shadowOf(notification).getContentText().toString());
        // The content PendingIntent wraps the given intent with its component and extras intact,
        // so a tap opens Main with workout 7.
        Intent saved = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), saved.getComponent().getClassName());
        assertEquals(7, saved.getIntExtra("workout", 0));
    }
}
