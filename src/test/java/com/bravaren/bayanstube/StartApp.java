/*
 * Launches the main activity under Robolectric on data loaded from a JSON file and drains the main
 * looper. It then prints the title, the tab row, each speaker label, and each laid-out category
 * card's name and video count. Nothing is asserted, so the run fails only if launching or a view
 * lookup throws.
 */
package com.bravaren.bayanstube;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: Robolectric launches the launcher activity with the database
 * stand-in holding stubs/sample-database.json, and this prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1400dp")
public class StartApp {

    @After
    public void tearDown() {
        // FirebaseDatabase.getInstance rebuilds its tree only when the default FirebaseApp
        // changes, so clearing the apps stops one run's data from reaching the next.
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void start() {
        // This is set before launch because the tree is read from this file only once, when the
        // database instance is built. An unreadable file starts an empty tree, and invalid JSON
        // throws.
        System.setProperty("firebase.database.file", "stubs/sample-database.json");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // Database snapshots reach listeners through posts to the main looper, so the views hold
        // no data until the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== " + activity.getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        StringBuilder tabRow = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // The selected tab is bracketed and the others are indented. For example, three tabs
            // with index 1 selected print "Tabs:  A [B]  C".
            tabRow.append(i == tabs.getSelectedTabPosition() ? " [" : "  ").append(tabs.getTabAt(i).getText())
                    .append(i == tabs.getSelectedTabPosition() ? "]" : "");
        }
        System.out.println(tabRow);
        ViewGroup speakers = activity.findViewById(R.id.linearLayoutSpeakersHorizontalList);
        StringBuilder speakerRow = new StringBuilder("Speakers:");
        for (int i = 0; i < speakers.getChildCount(); i++) {
            speakerRow.append("  ").append(((TextView) speakers.getChildAt(i).findViewById(R.id.circleImageLabel)).getText());
        }
        System.out.println(speakerRow);
        RecyclerView categories = ((co.moonmonkeylabs.realmrecyclerview.RealmRecyclerView)
                activity.findViewById(R.id.realm_dashboarad)).getRecycleView();
        // getChildCount counts only the cards already laid out, so the 1400dp height in @Config
        // bounds how many categories print.
        for (int i = 0; i < categories.getChildCount(); i++) {
            View card = categories.getChildAt(i);
            System.out.println("  " + ((TextView) card.findViewById(R.id.text_view)).getText()
                    + " - " + ((TextView) card.findViewById(R.id.text_video_count)).getText());
        }
    }
}
