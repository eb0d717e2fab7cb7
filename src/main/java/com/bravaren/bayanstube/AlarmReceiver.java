/*
 * Turns scheduled alarm broadcasts into a notification for one bayan. onReceive maps each of the
 * three action strings to a title and passes it to showNotification. That method opens the default
 * Realm and picks a random bayan, from the favorite speaker if one is stored or from all bayans
 * otherwise, then posts a picture notification. Broadcasts whose action matches none of the
 * constants are ignored.
 */
package com.bravaren.bayanstube;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravaren.bayanstube.db.BayansStorage;
import com.bravaren.bayanstube.db.SpeakerStorage;
import com.bravaren.bayanstube.models.Bayan;
import com.bravaren.bayanstube.models.Speaker;
import com.bravaren.bayanstube.utils.NotificationUtil;

import io.realm.Realm;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String Pref_Morning = "pref_key_notif_morning";
    public static final String Pref_Evening = "pref_key_notif_evening";
    public static final String Pref_Weekend = "pref_key_notif_weekend";

    /**
     * onReceive compares the incoming action to these strings with equals, so a sending intent
     * must carry exactly one of them for a notification to appear.
     */
    public static final String MORNING_ACTION = "com.xoredge.bayanstube.morningAlarm";
    public static final String EVENING_ACTION = "com.xoredge.bayanstube.eveningAlarm";
    public static final String WEEKEND_ACTION = "com.xoredge.bayanstube.weekendAction";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(MORNING_ACTION)) {
            // morning alarm triggered
            showNotification(context, "Morning Bayan");
        } else if(intent.getAction().equals(EVENING_ACTION)) {
            // evening alarm triggered
            showNotification(context, "Evening Bayan");
        } else if(intent.getAction().equals(WEEKEND_ACTION)) {
            // weekend alarm triggered
            showNotification(context, "Weekend Bayan");
        }
    }

    private void showNotification(Context context, String title) {
        Realm realm = Realm.getDefaultInstance();
        Speaker favSpeaker = SpeakerStorage.getFavorite(context, realm);
        Bayan bayan = null;
        if(favSpeaker != null) {
            bayan = BayansStorage.getRandomBayansBySpeaker(favSpeaker.realmGet$id(), realm);
            // With a favorite speaker the title gains the speaker's name, so "Morning Bayan"
            // becomes "Morning Bayan - " followed by the name.
            title += " - " + favSpeaker.realmGet$name();
        } else {
            bayan = BayansStorage.getRandomBayan(realm);
        }
        // When storage returns null, no notification is posted. Otherwise the bayan's title is
        // used as both the body and the expanded text.
        if(bayan != null) {
            NotificationUtil.bayanWithPicture(context, bayan, bayan.getImageUrl(), title, bayan.realmGet$title(),
                    bayan.realmGet$title());
        }
    }
}
