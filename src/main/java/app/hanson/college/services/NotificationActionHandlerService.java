/*
 * Handles intents with the "CONFIRM" action on an IntentService worker thread. It reads
 * "notificationId" from the extras and cancels that notification. Any other action, including a
 * null one, throws IllegalArgumentException.
 */
package app.hanson.college.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class NotificationActionHandlerService extends IntentService {
    /**
     * Kept across intents: if an intent has no extras, the id from the previous intent (or 0
     * initially) is cancelled.
     */
    private int notificationId;

    public NotificationActionHandlerService() {
        // IntentService uses this name for its worker thread.
        super("DisplayNotification");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        Log.e("ON_HANDLE_INTENT", "HERE-------->" + intent);
        // The literal comes first so that a null action simply fails the match and reaches the
        // exception.
        if ("CONFIRM".equals(action)) {
            Bundle extras = intent.getExtras();
            if (extras!=null){
                // getInt returns 0 when the key is missing from a non-null bundle.
                notificationId = extras.getInt("notificationId");
            }
            Log.e("ActionHandlerService", "<-------HERE (" + notificationId + ")");
            NotificationManager notificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);

// Dismiss the notification that was used to call this action
            notificationManager.cancel(notificationId);
        } else {
            throw new IllegalArgumentException("Unsupported action: " + action);
        }
    }
}
