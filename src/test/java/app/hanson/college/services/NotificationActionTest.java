/*
 * Checks how NotificationActionHandlerService handles a notification action intent. A CONFIRM
 * action cancels only the notification whose id is in the notificationId extra. Any other action
 * throws IllegalArgumentException.
 */
package app.hanson.college.services;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.hanson.college.AppTest;

@RunWith(RobolectricTestRunner.class)
public class NotificationActionTest extends AppTest {

    /**
     * Builds and creates the service through Robolectric, then calls onHandleIntent on this
     * thread. Its effects can therefore be checked right after, with no queue in between.
     */
    private static void handle(Intent intent) {
        Robolectric.buildIntentService(NotificationActionHandlerService.class, intent).create().get()
                .onHandleIntent(intent);
    }

    @Test
    public void confirmDismissesThatNotification() {
        Context ctx = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification.Builder takes a channel id here, so the channel must exist before posting.
        nm.createNotificationChannel(new NotificationChannel("c", "c", NotificationManager.IMPORTANCE_DEFAULT));
        for (int id : new int[] {41, 42}) {
            nm.notify(id, new Notification.Builder(ctx, "c").setSmallIcon(android.R.drawable.ic_dialog_info).build());
        }
        handle(new Intent(ctx, NotificationActionHandlerService.class).setAction("CONFIRM").putExtra("notificationId", 42));
        // Notification 41 surviving shows that only the id from the extra was cancelled.
        assertNull(shadowOf(nm).getNotification(42));
        assertNotNull(shadowOf(nm).getNotification(41));
    }

    @Test(expected = IllegalArgumentException.class)
    public void otherActionThrows() {
        handle(new Intent(RuntimeEnvironment.getApplication(), NotificationActionHandlerService.class).setAction("DISMISS"));
    }
}
