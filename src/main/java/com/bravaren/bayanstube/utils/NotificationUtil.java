/*
 * Builds and posts Android notifications for bayans and for news links. Each posting method picks
 * an id and wraps a tap target in a PendingIntent. It may also fetch an image by URL. It then asks
 * builtNotification for a configured builder, adds actions if needed, and posts the result under
 * that id through NotificationManagerCompat. The three bayan methods first open a default Realm to
 * read the favourite speaker, and they post nothing when the bayan belongs to another speaker.
 * Calls share no state beyond the system's notification list, where a repeated id replaces the
 * earlier entry.
 */
package com.bravaren.bayanstube.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.koushikdutta.ion.Ion;
import com.bravaren.bayanstube.R;
import com.bravaren.bayanstube.VideoActivity;
import com.bravaren.bayanstube.WatchlaterReceiver;
import com.bravaren.bayanstube.db.SpeakerStorage;
import com.bravaren.bayanstube.models.Bayan;
import com.bravaren.bayanstube.models.Speaker;

import io.realm.Realm;

import java.util.Random;

/**
 * Methods that load an image through Ion post from the Ion callback, after the method has
 * returned. On a load error they fall back to the launcher icon and the big-text layout, so a
 * notification is still posted. Ion gets the application context: given a service (the messaging
 * service stops once onMessageReceived returns) it drops the callback when that service is gone.
 */
public class NotificationUtil
{
    /**
     * Only bayanWithPicture (big picture) and bayanWithText (big text) make builtNotification set
     * an expanded style; every other value leaves just the collapsed title and text.
     */
    public enum NotificationType
    {
        bayanWithPicture,
        bayanWithText,
        newsPicture,
        newsBigText,
        simpleNews,
        bayanSimple
    }

    /**
     * Posts a news notification whose tap sends ACTION_VIEW for link, so any app that handles that
     * URI can open it. The image at imageIconUrl is used only as the large icon, and the expanded
     * body is always the big-text layout with bigTitle and bigText.
     */
    public static void newsBigText(Context context, String link, String imageIconUrl, String firebaseTitle,
                                   String firebaseContent, String bigTitle, String bigText)
    {
        // The random id can be any int, negative included; if it matches an id still showing, that
        // notification is replaced.
        final int notifId = new Random().nextInt();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("notif_id", notifId);
        intent.setData(Uri.parse(link));

        // Request code 0 is shared with newsPicture, and PendingIntent matching compares action
        // and data but not extras, so two posts for the same link share one PendingIntent and
        // FLAG_UPDATE_CURRENT rewrites its notif_id to the latest.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Ion.with(context.getApplicationContext())
                .load(imageIconUrl)
                .asBitmap()
                .setCallback((e, bigIcon) -> {


                    NotificationCompat.Builder builder;
                    // e is null only when the bitmap loaded; the fallback differs only in using
                    // the launcher icon.
                    if(e == null)
                    {
                        builder = builtNotification(
                                context,
                                pendingIntent,   // intent
                                NotificationType.bayanWithText,
                                bigIcon,
                                firebaseTitle,
                                bigTitle,   // customBigTitle
                                firebaseContent,
                                bigText,
                                null,
                                "");
                    }
                    else
                    {
                        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
                        builder = builtNotification(
                                context,
                                pendingIntent,   // intent
                                NotificationType.bayanWithText,
                                largeIcon,
                                firebaseTitle,
                                bigTitle,   // customBigTitle
                                firebaseContent,
                                bigText,
                                null,
                                "");
                    }

                    // Will display the notification in the notification bar
                    NotificationManagerCompat.from(context).notify(notifId, builder.build());
                });
    }

    /**
     * Uses the same tap target as newsBigText, but the loaded image becomes the expanded big
     * picture while the large icon stays the launcher icon. When the load fails, bigText is shown
     * in the big-text layout instead, so the caller's bigText appears only on that path.
     */
    public static void newsPicture(Context context, String link, String imageIconUrl, String firebaseTitle, String firebaseContent, String bigText)
    {
        int notifId = new Random().nextInt();
        // As in newsBigText, a tap views the link; it also travels as an extra.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("notif_id", notifId);
        intent.putExtra("link", link);
        intent.setData(Uri.parse(link));

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Decoded before the load so both branches of the callback share it.
        final Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        Ion.with(context.getApplicationContext())
                .load(imageIconUrl)
                .asBitmap()
                .setCallback((e, bigPicture) -> {

                    NotificationCompat.Builder builder;
                    if(e == null)
                    {
                        // In the picture layout, builtNotification reads only the short title and
                        // content for the expanded header and summary, so those two values here
                        // decide what the expanded view shows.
                        builder = builtNotification(
                                context,
                                pendingIntent,   // intent
                                NotificationType.bayanWithPicture,
                                largeIcon,
                                firebaseTitle,
                                firebaseTitle,   // customBigTitle
                                firebaseContent,
                                firebaseContent,
                                bigPicture,
                                "");
                    }
                    else
                    {
                        builder = builtNotification(
                                context,
                                pendingIntent,   // intent
                                NotificationType.bayanWithText,
                                largeIcon,
                                firebaseTitle,
                                firebaseTitle,   // customBigTitle
                                firebaseContent,
                                bigText,
                                null,
                                "");
                    }

                    // Will display the notification in the notification bar

                    NotificationManagerCompat.from(context).notify(notifId, builder.build());
                });
    }

    /**
     * Creates and returns a builder without building or posting it, so callers can add actions
     * first. The switch sets at most one expanded style. The lines after it run for every type and
     * set the launcher small icon, the given large icon, auto-cancel, the collapsed title and
     * text, the content intent and the default notification sound. customBigTitle, bigText and
     * textSummary are read only for bayanWithText, and bigPicture only for bayanWithPicture.
     */
    public static NotificationCompat.Builder builtNotification(Context context, PendingIntent intent, NotificationType notificationType,
                                                               Bitmap largeIcon, String customShortTitle, String customBigTitle,
                                                               String customShortContent, String bigText, Bitmap bigPicture, String textSummary)
    {
        // The single-argument constructor takes no channel id.
        final NotificationCompat.Builder notificationCompat = new NotificationCompat.Builder(context);

        switch (notificationType)
        {
            case bayanWithPicture:
                NotificationCompat.BigPictureStyle bps = new NotificationCompat.BigPictureStyle();
                // The picture layout takes its summary from the short content and its header from
                // the short title, not from customBigTitle or textSummary.
                bps.setSummaryText(customShortContent);
                bps.setBigContentTitle(customShortTitle);
                bps.bigPicture(bigPicture);

                notificationCompat.setStyle(bps);
                break;

            case bayanWithText:
                NotificationCompat.BigTextStyle bts = new NotificationCompat.BigTextStyle();
                bts.setBigContentTitle(customBigTitle);
                bts.bigText(bigText);
                // Example: a textSummary of "Duration: " plus the formatted time shows as a
                // summary line under the expanded text; the news methods pass "" here.
                bts.setSummaryText(textSummary);

                notificationCompat.setStyle(bts);

                break;
        }

        notificationCompat.setSmallIcon(R.mipmap.ic_launcher);
        notificationCompat.setLargeIcon(largeIcon);
        // Auto-cancel removes the notification once its content intent is tapped.
        notificationCompat.setAutoCancel(true);
        notificationCompat.setContentTitle(customShortTitle);
        notificationCompat.setContentText(customShortContent);

        // A null intent, as passed by showSimpleNotif, leaves the notification with nothing to
        // open on tap.
        notificationCompat.setContentIntent(intent);

        notificationCompat.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        return notificationCompat;
    }

    /**
     * Posts a plain notification with no expanded style and no tap target. The id is always 0, so
     * each call replaces the previous one posted here instead of stacking.
     */
    public static void showSimpleNotif(Context context, String shorTitle, String shorContent)
    {
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        Notification notification = builtNotification(
                context,
                null,   // intent
                NotificationType.bayanSimple,
                largeIcon,
                shorTitle,
                "",
                shorContent,
                "",
                null,
                "").build();
        // Will display the notification in the notification bar
        NotificationManagerCompat.from(context).notify(0, notification);
    }

    /**
     * Posts a plain notification that opens VideoActivity with bayan_id and notif_id as extras.
     * The Realm instance is opened only to read the favourite speaker, and it is closed before
     * returning on both paths.
     */
    public static void bayanSimple(Context context, Bayan bayan, String shorTitle, String shorContent)
    {
        Realm realm = Realm.getDefaultInstance();

        final Speaker favSpeaker = SpeakerStorage.getFavorite(context, realm);
        // notify only when no favourite speaker is set or the bayan belongs to it
        if(favSpeaker == null || favSpeaker.realmGet$id() == bayan.realmGet$speakerId())
        {
            final int notifId = new Random().nextInt();
            Intent dailyBayyanIntent = new Intent(context, VideoActivity.class);
            dailyBayyanIntent.putExtra("bayan_id", bayan.realmGet$id());
            dailyBayyanIntent.putExtra("notif_id", notifId);
            // Using notifId as the request code keeps each notification's PendingIntent separate,
            // because these intents differ only in extras, which matching ignores.
            PendingIntent playBayan = PendingIntent.getActivity(context, notifId, dailyBayyanIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

            Notification notification = builtNotification(
                    context,
                    playBayan,   // intent
                    NotificationType.bayanSimple,
                    largeIcon,
                    shorTitle,   // customTitle
                    "",
                    shorContent,
                    "",
                    null,
                    "").build();

            NotificationManagerCompat.from(context).notify(notifId, notification);
        }
        realm.close();
    }

    /**
     * Posts a bayan notification with Play and Watch later actions after loading urlBigPicture. On
     * success the picture fills both the large icon and the expanded view. On failure the launcher
     * icon and the big-text layout with bigText are used. The duration summary appears only on the
     * big-text path, because the picture layout does not read textSummary.
     */
    public static void bayanWithPicture(Context context, Bayan bayan, String urlBigPicture,
                                        String shorTitle, String shorContent, String bigText)
    {
        Realm realm = Realm.getDefaultInstance();

        final Speaker favSpeaker = SpeakerStorage.getFavorite(context, realm);
        // notify only when no favourite speaker is set or the bayan belongs to it
        if(favSpeaker == null || favSpeaker.realmGet$id() == bayan.realmGet$speakerId())
        {
            final int notifId = new Random().nextInt();

            Intent dailyBayyanIntent = new Intent(context, VideoActivity.class);
            dailyBayyanIntent.putExtra("bayan_id", bayan.realmGet$id());
            dailyBayyanIntent.putExtra("notif_id", notifId);

            PendingIntent playBayan = PendingIntent.getActivity(context, notifId, dailyBayyanIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // This broadcast is addressed only by the WATCH_LATER action and carries bayan_id and
            // notif_id as extras.
            Intent watchLater = new Intent(WatchlaterReceiver.WATCH_LATER);
            watchLater.putExtra("bayan_id", bayan.realmGet$id());
            watchLater.putExtra("notif_id", notifId);

            // Extras are not part of PendingIntent matching, so the request code is the
            // notification's id: each notification keeps its own bayan_id and notif_id.
            PendingIntent watchLaterIntent = PendingIntent.getBroadcast(context, notifId, watchLater, PendingIntent.FLAG_UPDATE_CURRENT);

            // will be used if big picture fails
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

            Ion.with(context.getApplicationContext())
                    .load(urlBigPicture)
                    .asBitmap()
                    .setCallback((e, bigPicture) -> {

                        // Built inside the callback, so the duration is read when the image load
                        // finishes rather than when the method is called.
                        final String textSummary = "Duration: " + bayan.formattedDurationTime();

                        NotificationCompat.Builder builder;
                        if(e == null)
                        {
                            builder = NotificationUtil.builtNotification(
                                    context,
                                    playBayan,   // intent
                                    NotificationType.bayanWithPicture,
                                    bigPicture,
                                    shorTitle,
                                    shorTitle,   // customBigTitle
                                    shorContent,
                                    shorContent,
                                    bigPicture,
                                    textSummary);
                        }
                        else // picture wasn't loaded
                        {
                            builder = NotificationUtil.builtNotification(
                                    context,
                                    playBayan,   // intent
                                    NotificationType.bayanWithText,
                                    largeIcon,
                                    shorTitle,
                                    shorTitle,   // customBigTitle
                                    shorContent,
                                    bigText,
                                    null,
                                    textSummary);
                        }

                        // The Play action asks for a PendingIntent with the same request code and
                        // intent as playBayan, so the system returns that same one, and Play opens
                        // the same screen as a tap.
                        builder.addAction(android.R.drawable.ic_media_play, "Play",
                                PendingIntent.getActivity(context, notifId, dailyBayyanIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                                .addAction(android.R.drawable.ic_menu_recent_history, "Watch later", watchLaterIntent);

                        NotificationManagerCompat.from(context).notify(notifId, builder.build());
                    });
        }
        realm.close();
    }

    /**
     * Posts a bayan notification in the big-text layout with Play and Watch later actions, using a
     * thumbnail as the large icon. bigTitle and bigText fill the expanded view, while shorTitle
     * and shorContent form the collapsed view.
     */
    public static void bayanWithText(Context context, Bayan bayan, String bigTitle, String bigText, String shorTitle, String shorContent)
    {
        Realm realm = Realm.getDefaultInstance();

        final Speaker favSpeaker = SpeakerStorage.getFavorite(context, realm);
        // notify only when no favourite speaker is set or the bayan belongs to it
        if(favSpeaker == null || favSpeaker.realmGet$id() == bayan.realmGet$speakerId())
        {
            final int notifId = new Random().nextInt();
            Intent dailyBayyanIntent = new Intent(context, VideoActivity.class);
            dailyBayyanIntent.putExtra("bayan_id", bayan.realmGet$id());
            dailyBayyanIntent.putExtra("notif_id", notifId);

            PendingIntent playBayan = PendingIntent.getActivity(context, notifId, dailyBayyanIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent watchLater = new Intent(WatchlaterReceiver.WATCH_LATER);
            watchLater.putExtra("bayan_id", bayan.realmGet$id());
            watchLater.putExtra("notif_id", notifId);
            PendingIntent watchLaterIntent = PendingIntent.getBroadcast(context, notifId, watchLater, PendingIntent.FLAG_UPDATE_CURRENT);

            // The default thumbnail address is derived from the bayan id, and a non-null,
            // non-empty imageUrl on the bayan replaces it.
            String url = "http://www.dailymotion.com/thumbnail/video/" +  bayan.realmGet$id();
            if(bayan.realmGet$imageUrl() != null && !bayan.realmGet$imageUrl().isEmpty())
                url = bayan.realmGet$imageUrl();

            Ion.with(context.getApplicationContext())
                    .load(url)
                    .asBitmap()
                    .setCallback((e,  bigIcon) -> {

                        NotificationCompat.Builder builder;

                        // Both branches build the same big-text layout with the same texts; the
                        // load result changes only the large icon.
                        if(e == null)
                        {
                            builder = NotificationUtil.builtNotification(
                                    context,
                                    playBayan,   // intent
                                    NotificationType.bayanWithText,
                                    bigIcon,
                                    shorTitle,
                                    bigTitle,   // customBigTitle
                                    shorContent,
                                    bigText,
                                    null,
                                    "Duration: " + bayan.formattedDurationTime());
                        }
                        else // picture wasn't loaded
                        {
                            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

                            builder = NotificationUtil.builtNotification(
                                    context,
                                    playBayan,   // intent
                                    NotificationType.bayanWithText,
                                    largeIcon,
                                    shorTitle,
                                    bigTitle,   // customBigTitle
                                    shorContent,
                                    bigText,
                                    null,
                                    "Duration: " + bayan.formattedDurationTime());
                        }

                        builder.addAction(android.R.drawable.ic_media_play, "Play",
                                PendingIntent.getActivity(context, notifId, dailyBayyanIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                                .addAction(android.R.drawable.ic_menu_recent_history, "Watch later", watchLaterIntent);

                        NotificationManagerCompat.from(context).notify(notifId, builder.build());
                    });
        }
        realm.close();
    }
}
