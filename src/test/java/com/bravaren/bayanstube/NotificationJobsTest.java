/*
 * Notifications are raised here the way the device raises them: alarm intents, broadcasts to the
 * receivers, and push messages handed to the messaging service. The tests then read what was
 * posted from the shadow NotificationManager. Pictures load through Ion on its own thread, so
 * await() keeps draining the main looper until enough notifications appear, then keys them by
 * title. receive() builds the notification header from the type, and deliver() turns key and value
 * pairs into a RemoteMessage for a newly created service. Bayans for reminders are stored directly
 * with store(), while push messages store their own bayans from the data they carry.
 */
package com.bravaren.bayanstube;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.preference.PreferenceManager;

import com.bravaren.bayanstube.db.BayansStorage;
import com.bravaren.bayanstube.db.PlaylistStorage;
import com.bravaren.bayanstube.models.Bayan;
import com.bravaren.bayanstube.models.RealmString;
import com.bravaren.bayanstube.utils.NotificationUtil;
import com.bravaren.bayanstube.utils.NotificationUtil.NotificationType;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;

import static android.app.Notification.EXTRA_BIG_TEXT;
import static android.app.Notification.EXTRA_PICTURE;
import static android.app.Notification.EXTRA_SUMMARY_TEXT;
import static android.app.Notification.EXTRA_TEMPLATE;
import static android.app.Notification.EXTRA_TEXT;
import static android.app.Notification.EXTRA_TITLE;
import static android.app.Notification.EXTRA_TITLE_BIG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reminders, Watch later from a notification, push messages. */
public class NotificationJobsTest extends JobFixture {

    /** No server answers here, so Ion's load fails. */
    private static final String NO_SERVER = "http://127.0.0.1:9/";
    /**
     * These are the template class names that the notification extras record for the big-text and
     * big-picture styles.
     */
    private static final String BIG_TEXT = "android.app.Notification$BigTextStyle";
    private static final String BIG_PICTURE = "android.app.Notification$BigPictureStyle";

    private Context app;

    @Before
    public void startWithoutTree() {
        // The tree's bayans carry no imageUrl, so their pictures would load from an outside host.
        System.clearProperty("firebase.database.file");
        app = RuntimeEnvironment.getApplication();
    }

    /** Reminder: the alarms the start schedules; nothing on an empty store, then the favourite's bayan. */
    @Test
    public void scheduledRemindersPostABayanOfTheFavouriteSpeaker() throws Exception {
        launchMain();
        List<ScheduledAlarm> alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        // Starting the main screen schedules three alarms.
        assertEquals(3, alarms.size());
        // Each alarm's pending intent is fired. With the store empty, nothing is posted.
        for (ScheduledAlarm alarm : alarms) alarm.operation.send();
        idle();
        assertTrue(posted().isEmpty());

        store("tj9", "Sabr", 1);
        store("mm9", "Shukr", 2);
        // Two bayans are stored, one for speaker 1 and one for speaker 2. With speaker 2 as
        // favourite, every reminder picks mm9.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_key_favorite_speaker", 2).apply();
        for (ScheduledAlarm alarm : alarms) alarm.operation.send();
        Map<String, Notification> shown = await(3);
        // Each title joins the time of day with the speaker's name. The duration of 125 seconds
        // shows as "Duration: 02:05".
        for (String when : new String[]{"Morning", "Evening", "Weekend"}) {
            Notification n = shown.get(when + " Bayan - Mufti Menk");
            assertEquals("Shukr", n.extras.getString(EXTRA_TEXT));
            assertEquals(BIG_TEXT, n.extras.getString(EXTRA_TEMPLATE));
            assertEquals("Duration: 02:05", n.extras.getString(EXTRA_SUMMARY_TEXT));
        }
        new AlarmReceiver().onReceive(app, new Intent("com.xoredge.bayanstube.nightAlarm"));
        // The map is keyed by title, so it is expected to still hold three titles after the night
        // action.
        assertEquals(3, await(4).size());
    }

    /** Watch later from a notification: "Watch later" on the earlier of two reminders adds its bayan to Watch Later and dismisses it. */
    @Test
    public void watchLaterActionAddsTheBayanAndDismissesItsNotification() throws Exception {
        launchMain();
        store("mm9", "Shukr", 2);
        // No favourite is set yet, so the morning reminder for mm9 is titled "Morning Bayan"
        // without a speaker name.
        app.sendBroadcast(new Intent(AlarmReceiver.MORNING_ACTION));
        Notification morning = await(1).get("Morning Bayan");
        store("tj9", "Sabr", 1);
        // Once speaker 1 is made favourite, the evening reminder names Tariq Jameel and picks tj9.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_key_favorite_speaker", 1).apply();
        app.sendBroadcast(new Intent(AlarmReceiver.EVENING_ACTION));
        assertEquals("Sabr", await(2).get("Evening Bayan - Tariq Jameel").extras.getString(EXTRA_TEXT));
        // Index 1 of the reminder's actions is "Watch later".
        assertEquals("Watch later", morning.actions[1].title);

        // A bare WATCH_LATER broadcast that carries only notif_id 0 adds nothing and dismisses
        // nothing.
        app.sendBroadcast(new Intent(WatchlaterReceiver.WATCH_LATER).putExtra("notif_id", 0));
        idle();
        // This Realm list is managed and live, so reading the same object after the action shows
        // the later write.
        List<RealmString> later = PlaylistStorage.getWatchLater(Realm.getDefaultInstance()).realmGet$bayanIds();
        assertTrue(later.isEmpty());
        assertEquals(2, posted().size());

        // Sending the morning action's own intent adds mm9 and removes only the morning
        // notification, which leaves the evening one.
        morning.actions[1].actionIntent.send();
        idle();
        assertEquals(1, later.size());
        assertEquals("mm9", later.get(0).realmGet$value());
        assertEquals(1, posted().size());
        assertEquals("Evening Bayan - Tariq Jameel", posted().get(0).extras.getString(EXTRA_TITLE));
        assertEquals("mm9", shadowOf(morning.contentIntent).getSavedIntent().getStringExtra("bayan_id"));
    }

    /** Push message: each news type and each bayan type posts; a news picture opens its link; bayan messages are stored. */
    @Test
    public void pushMessagesPostEachType() throws Exception {
        // All picture URLs point at NO_SERVER, so every image load fails. Each of the six types is
        // still expected to post.
        receive("simpleNews", "link", NO_SERVER + "news");
        receive("newsBigText", "link", NO_SERVER + "news", "imageUrl", NO_SERVER + "n.jpg", "bigTitle", "Big news", "bigText", "All of it");
        receive("newsPicture", "link", NO_SERVER + "news", "imageUrl", NO_SERVER + "n.jpg", "bigText", "Picture text");
        receive("bayanWithPicture", bayan("p1", 2, NO_SERVER + "p1.jpg"));
        receive("bayanWithText", bayan("t1", 2, NO_SERVER + "t1.jpg"));
        receive("bayanSimple", bayan("s1", 2, NO_SERVER + "s1.jpg"));
        Map<String, Notification> shown = await(6);

        // The message body becomes the notification text.
        assertEquals("simpleNews body", shown.get("simpleNews").extras.getString(EXTRA_TEXT));
        assertEquals("Big news", shown.get("newsBigText").extras.getString(EXTRA_TITLE_BIG));
        assertEquals("Picture text", shown.get("newsPicture").extras.getString(EXTRA_BIG_TEXT));
        // Tapping a news picture notification opens ACTION_VIEW on the message's link.
        Intent view = shadowOf(shown.get("newsPicture").contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(NO_SERVER + "news", view.getDataString());
        // bayanWithPicture carries two actions, while bayanSimple carries none.
        assertEquals(2, shown.get("bayanWithPicture").actions.length);
        assertEquals(BIG_TEXT, shown.get("bayanWithText").extras.getString(EXTRA_TEMPLATE));
        assertNull(shown.get("bayanSimple").actions);
        Realm realm = Realm.getDefaultInstance();
        // Bayans are stored from the message data. createdSeconds of 1500000000 becomes a
        // createdDate of 1_500_000_000_000 ms.
        Bayan stored = BayansStorage.getById("p1", realm);
        assertEquals("Title p1", stored.realmGet$title());
        assertEquals(2, stored.realmGet$speakerId());
        assertEquals(1_500_000_000_000L, stored.realmGet$createdDate().getTime());
        assertNotNull(BayansStorage.getById("s1", realm));
    }

    /** NotificationUtil.builtNotification: bayanWithPicture big picture, bayanWithText big text, others plain. */
    @Test
    public void builderStyleFollowsTheType() {
        Bundle picture = build(NotificationType.bayanWithPicture);
        // The picture style puts the title "Short" in as the big title and the content as the
        // summary.
        assertEquals(BIG_PICTURE, picture.getString(EXTRA_TEMPLATE));
        assertEquals("Short", picture.getString(EXTRA_TITLE_BIG));
        assertEquals("Content", picture.getString(EXTRA_SUMMARY_TEXT));
        Bundle text = build(NotificationType.bayanWithText);
        // The text style takes its big title, its long text and its summary from the builder's
        // arguments.
        assertEquals(BIG_TEXT, text.getString(EXTRA_TEMPLATE));
        assertEquals("Big", text.getString(EXTRA_TITLE_BIG));
        assertEquals("Long text", text.getString(EXTRA_BIG_TEXT));
        assertEquals("Summary", text.getString(EXTRA_SUMMARY_TEXT));
        // The four remaining types get no style and show only the title and the content.
        for (NotificationType type : new NotificationType[]{NotificationType.newsPicture, NotificationType.newsBigText,
                NotificationType.simpleNews, NotificationType.bayanSimple}) {
            Bundle plain = build(type);
            assertNull(plain.getString(EXTRA_TEMPLATE));
            assertNull(plain.getString(EXTRA_TITLE_BIG));
            assertEquals("Short", plain.getString(EXTRA_TITLE));
            assertEquals("Content", plain.getString(EXTRA_TEXT));
        }
    }

    /** Unknown or missing notifType: bayanSimple for a bayan, nothing for news; no body, nothing; simple news replace each other. */
    @Test
    public void pushFallbacksAndMessagesWithoutBody() throws Exception {
        // The unknown type "breakingNews" on a news message posts nothing, while a bayan with no
        // type falls back to bayanSimple.
        receive("breakingNews", "link", NO_SERVER + "news", "imageUrl", NO_SERVER + "n.jpg");
        receive(null, bayan("u1", 2, NO_SERVER + "u1.jpg"));
        // Two simpleNews messages with the same title are sent, and one replaces the other.
        receive("simpleNews");
        receive("simpleNews");
        // A message without a body posts nothing, and a bayan sent with no notification keys is
        // not stored either.
        deliver("gcm.n.e", "1", "gcm.n.title", "Quiet", "notifType", "simpleNews");
        deliver(bayan("q1", 2, NO_SERVER + "q1.jpg"));
        Map<String, Notification> shown = await(2);

        // Two notifications remain: the untyped bayan and one simpleNews.
        assertEquals(2, posted().size());
        Notification untyped = shown.get("untyped");
        assertNull(untyped.extras.getString(EXTRA_TEMPLATE));
        assertNull(untyped.actions);
        assertEquals("u1", shadowOf(untyped.contentIntent).getSavedIntent().getStringExtra("bayan_id"));
        assertNull(shown.get("simpleNews").contentIntent);
        assertNull(BayansStorage.getById("q1", Realm.getDefaultInstance()));
    }

    /** A favourite speaker set: reminders and bayan pushes of other speakers post nothing, though pushes are stored. */
    @Test
    public void favouriteSpeakerFiltersRemindersAndBayanPushes() throws Exception {
        launchMain();
        store("mm9", "Shukr", 2);
        // Speaker 1 is the favourite, but the only stored bayan belongs to speaker 2, so the
        // evening reminder posts nothing. Pushes for speaker 2 are stored but not shown. Only t1,
        // from speaker 1, posts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("pref_key_favorite_speaker", 1).apply();
        app.sendBroadcast(new Intent(AlarmReceiver.EVENING_ACTION));
        receive("bayanWithPicture", bayan("p2", 2, NO_SERVER + "p2.jpg"));
        receive("bayanWithText", bayan("t2", 2, NO_SERVER + "t2.jpg"));
        receive("bayanSimple", bayan("s2", 2, NO_SERVER + "s2.jpg"));
        receive("bayanWithText", bayan("t1", 1, NO_SERVER + "t1.jpg"));
        await(1);

        assertEquals(1, posted().size());
        assertEquals("t1", shadowOf(posted().get(0).contentIntent).getSavedIntent().getStringExtra("bayan_id"));
        assertNotNull(BayansStorage.getById("p2", Realm.getDefaultInstance()));
    }

    /** Pictures that load: big picture for bayanWithPicture and newsPicture; newsBigText takes it as large icon. */
    @Test
    public void loadedPicturesShowInTheirLayouts() throws Exception {
        // A file URI to a 24 px PNG from the app's resources lets Ion's load succeed without a
        // network.
        String picture = new File("src/main/res/drawable-mdpi/ic_keyboard_arrow_down_black_24dp.png").toURI().toString();
        receive("bayanWithPicture", bayan("p1", 2, picture));
        receive("newsPicture", "link", NO_SERVER + "news", "imageUrl", picture, "bigText", "Unused");
        receive("newsBigText", "link", NO_SERVER + "news", "imageUrl", picture, "bigTitle", "Big news", "bigText", "All of it");
        Map<String, Notification> shown = await(3);

        Notification bayan = shown.get("bayanWithPicture");
        assertEquals(BIG_PICTURE, bayan.extras.getString(EXTRA_TEMPLATE));
        assertEquals("bayanWithPicture body", bayan.extras.getString(EXTRA_SUMMARY_TEXT));
        // The loaded 24 px picture is the bayan's large icon.
        assertEquals(24, bayan.getLargeIcon().getBitmap().getWidth());
        Notification news = shown.get("newsPicture");
        assertEquals(BIG_PICTURE, news.extras.getString(EXTRA_TEMPLATE));
        // newsPicture carries the 24 px picture as its big picture, while its large icon is 48 px
        // wide.
        assertEquals(24, ((Bitmap) news.extras.getParcelable(EXTRA_PICTURE)).getWidth());
        assertEquals(48, news.getLargeIcon().getBitmap().getWidth());
        Notification big = shown.get("newsBigText");
        assertEquals(BIG_TEXT, big.extras.getString(EXTRA_TEMPLATE));
        // newsBigText takes the loaded picture as its large icon instead of as a big picture.
        assertEquals(24, big.getLargeIcon().getBitmap().getWidth());
    }

    private Bundle build(NotificationType type) {
        // A 4×4 bitmap is enough for the builder to take the big-picture branch.
        Bitmap picture = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        return NotificationUtil.builtNotification(app, null, type, null, "Short", "Big", "Content", "Long text",
                picture, "Summary").build().extras;
    }

    private void store(String id, String title, int speakerId) {
        Bayan bayan = new Bayan();
        bayan.setId(id);
        bayan.setTitle(title);
        bayan.setSpeakerId(speakerId);
        bayan.setDuration(125);
        // Each stored bayan takes a duration of 125 seconds and a NO_SERVER picture, whose load
        // fails.
        bayan.setImageUrl(NO_SERVER + id + ".jpg");
        BayansStorage.addBayan(bayan, Realm.getDefaultInstance());
    }

    private static String[] bayan(String id, int speakerId, String imageUrl) {
        // Message data holds only strings, so every value is given as text. createdSeconds is in
        // seconds.
        return new String[]{"dmId", id, "categoryId", "2", "title", "Title " + id, "duration", "125", "views", "10",
                "location", "Here", "order", "1", "imageUrl", imageUrl, "createdSeconds", "1500000000",
                "speakerId", String.valueOf(speakerId), "languageId", "2", "bigTitle", "About " + id, "bigText", "Long " + id};
    }

    /** A message with a notification titled by its type (or "untyped"), body and data. */
    private void receive(String notifType, String... data) {
        // The title is what await() keys by. A null type becomes "untyped", and notifType itself
        // is put into the bundle as null.
        String title = notifType == null ? "untyped" : notifType;
        // The first eight entries are the header. copyOf pads the array to fit the data, and
        // arraycopy fills the rest.
        String[] pairs = Arrays.copyOf(new String[]{"gcm.n.e", "1", "gcm.n.title", title, "gcm.n.body", title + " body",
                "notifType", notifType}, 8 + data.length);
        System.arraycopy(data, 0, pairs, 8, data.length);
        deliver(pairs);
    }

    private void deliver(String... pairs) {
        Bundle bundle = new Bundle();
        // Every message arrives from the news topic.
        bundle.putString("from", "/topics/news");
        for (int i = 0; i < pairs.length; i += 2) bundle.putString(pairs[i], pairs[i + 1]);
        // A new service is created through Robolectric for each message, and onMessageReceived is
        // called on it directly.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
    }

    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Waits for Ion's callbacks (its own thread, then the main looper): up to count, then a little longer. */
    private Map<String, Notification> await(int count) throws InterruptedException {
        // The loop polls every 50 ms for up to 100 rounds, about five seconds. Once count is
        // reached, it runs six more rounds so that later posts also show.
        for (int i = 0, settle = 0; i < 100 && settle < 6; i++) {
            Thread.sleep(50);
            idle();
            if (posted().size() >= count) settle++;
        }
        Map<String, Notification> byTitle = new HashMap<>();
        // Notifications are keyed by title, so a later one with the same title replaces an earlier
        // one in the map.
        for (Notification n : posted()) byTitle.put(n.extras.getString(EXTRA_TITLE), n);
        return byTitle;
    }
}
