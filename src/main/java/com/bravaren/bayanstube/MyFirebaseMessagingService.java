/*
 * Turns incoming Firebase Cloud Messaging messages into local notifications. A message is handled
 * only when it has a data payload and a notification body. The notifType data field picks the
 * notification style, and the presence of dmId decides between a news notification that opens a
 * link and a bayan notification. For bayans, the data is first stored in Realm through
 * BayansStorage, and the stored bayan is passed to NotificationUtil.
 */
package com.bravaren.bayanstube;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bravaren.bayanstube.db.BayansStorage;
import com.bravaren.bayanstube.models.Bayan;
import com.bravaren.bayanstube.utils.NotificationUtil;

import io.realm.Realm;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getData().size() > 0 && remoteMessage.getNotification() != null
                && remoteMessage.getNotification().getBody() != null) {
            NotificationUtil.NotificationType type;
            // valueOf throws for a null or unknown name, so a missing or unrecognised notifType
            // such as "foo" falls back to bayanSimple.
            try {
                type = NotificationUtil.NotificationType.valueOf(remoteMessage.getData().get("notifType"));
            } catch (Exception e) {
                type = NotificationUtil.NotificationType.bayanSimple;
            }

            String bigText = remoteMessage.getData().get("bigText");
            String bigTitle = remoteMessage.getData().get("bigTitle");
            String msgTitle = remoteMessage.getNotification().getTitle();
            String msgBody = remoteMessage.getNotification().getBody();
            // A missing dmId marks a news message. Any other value means the data describes a
            // bayan.
            if(remoteMessage.getData().get("dmId") == null) {
                // News notification pointing to a link
                String imageUrl = remoteMessage.getData().get("imageUrl");
                String link = remoteMessage.getData().get("link");
                // Only the three news types are handled here. A bayan type, including the
                // bayanSimple fallback, shows nothing in this branch.
                switch (type) {
                    case newsPicture:
                        NotificationUtil.newsPicture(this, link, imageUrl, msgTitle, msgBody, bigText);
                        break;
                    case newsBigText:
                        NotificationUtil.newsBigText(this, link, imageUrl, msgTitle, msgBody, bigTitle, bigText);
                        break;
                    case simpleNews:
                        NotificationUtil.showSimpleNotif(this, msgTitle, msgBody);
                        break;
                }
            } else {
                // A bayan item that we can play
                // Store the bayan carried in the notification data
                Realm realm = Realm.getDefaultInstance();
                Bayan bayan = BayansStorage.addFromNotificationFData(remoteMessage.getData(), realm);
                // Show the needed type of notification
                switch (type) {
                    case bayanWithPicture:
                        NotificationUtil.bayanWithPicture(this, bayan, bayan.getImageUrl(), msgTitle, msgBody, bigText);
                        break;
                    case bayanWithText:
                        NotificationUtil.bayanWithText(this, bayan, bigTitle, bigText, msgTitle, msgBody);
                        break;
                    case bayanSimple:
                        NotificationUtil.bayanSimple(this, bayan, msgTitle, msgBody);
                        break;
                }
                // Realm is closed only after the notification calls have used the stored bayan.
                realm.close();
            }
        } else if(remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMessaging", "Message contains no data and notif body");
        }
    }
}
