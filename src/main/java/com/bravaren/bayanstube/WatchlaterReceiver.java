/*
 * Handles the watch-later broadcast. When the action matches and the intent carries a non-empty
 * bayan id, it adds that bayan to playlist 1 using a Realm instance opened and closed within the
 * call. It then cancels the notification whose id came with the intent.
 */
package com.bravaren.bayanstube;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravaren.bayanstube.db.PlaylistStorage;

import io.realm.Realm;

public class WatchlaterReceiver extends BroadcastReceiver {

    public static final String WATCH_LATER = "com.xoredge.bayanstube.watch_later";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(WATCH_LATER)) {
            String bayanId = intent.getStringExtra("bayan_id");
            if (bayanId != null && !bayanId.isEmpty()) {
                Realm realm = Realm.getDefaultInstance();
                // playlist 1 is the "Watch Later" list
                PlaylistStorage.addBayanToPlaylist(bayanId, 1, realm);
                realm.close();

                NotificationManager notificationManager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // If the intent has no notif_id, id -1 is cancelled.
                notificationManager.cancel(intent.getIntExtra("notif_id", -1));
            }
        }
    }
}
