/*
 * Launcher screen that opens one Realm in onCreate, keeps it until onDestroy, and shares it with
 * every storage call and bus handler here. On start it seeds languages, speakers, categories,
 * trending and Watch Later, then builds the pager, loads the interstitial, registers on the bus
 * and starts the Firebase syncs. Pages 0 and 2 switch between a dashboard and a BayansFragment
 * through the adapter's setZeroFragment and setSecondFragment. dashboardClicked opens the bayans
 * page, and onBackPressed puts the dashboard back. syncedSpeakers and speakersSyncDone make sure
 * bayan syncing reaches speakers that arrive after launch.
 */
package com.bravaren.bayanstube;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.ButterKnife;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.squareup.otto.Subscribe;
import com.bravaren.bayanstube.db.CategoryStorage;
import com.bravaren.bayanstube.db.LanguageStorage;
import com.bravaren.bayanstube.db.PlaylistStorage;
import com.bravaren.bayanstube.db.SpeakerStorage;
import com.bravaren.bayanstube.events.EventBayanMenuItemSelected;
import com.bravaren.bayanstube.events.EventDisableSearch;
import com.bravaren.bayanstube.events.EventLogAnalytic;
import com.bravaren.bayanstube.events.EventPlayBayan;
import com.bravaren.bayanstube.events.EventRealmDashboardClicked;
import com.bravaren.bayanstube.events.EventRedrawDashboard;
import com.bravaren.bayanstube.events.EventSearchVideos;
import com.bravaren.bayanstube.events.EventSnackbar;
import com.bravaren.bayanstube.events.EventSpeakersSyncDone;
import com.bravaren.bayanstube.events.EventViewToggleChanged;
import com.bravaren.bayanstube.fragments.BayanFragmentViewType;
import com.bravaren.bayanstube.fragments.BayansFragment;
import com.bravaren.bayanstube.fragments.SettingsFragment;
import com.bravaren.bayanstube.models.RealmDashboardItem;
import com.bravaren.bayanstube.models.Speaker;
import com.bravaren.bayanstube.utils.AdBuilder;
import com.bravaren.bayanstube.utils.MainThreadBus;
import com.bravaren.bayanstube.utils.PlaylistDialogs;

import io.realm.Realm;

import java.util.HashSet;
import java.util.Set;

/**
 * The launcher: four tabs (categories, trending, speakers, the user's lists) over
 * SectionsPagerAdapter. It seeds the store, schedules the reminders, starts the sync, and acts on
 * the bus events of the pages and the video screen.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Read in onCreate after ButterKnife.bind and passed to the interstitial; nothing else in this
     * class assigns it.
     */
    public String interstitialAdId;

    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    InterstitialAd mInterstitialAd;
    /**
     * Opened in onCreate and closed in onDestroy; syncSpeakersBayans reads speakers through it,
     * including when called from a bus event.
     */
    Realm realm;
    /**
     * Names of the speakers whose bayans are already followed, so each gets one listener.
     */
    private final Set<String> syncedSpeakers = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        realm = Realm.getDefaultInstance();
        LanguageStorage.createDefaults(realm);
        SpeakerStorage.createDefaults(realm);
        // Runs after SpeakerStorage.createDefaults, so the dashboard speaker id is looked up among
        // the speakers just seeded.
        CategoryStorage.createDefaults(SpeakerStorage.getDashboardSpeakerId(realm), realm);
        CategoryStorage.createTrending(realm);
        PlaylistStorage.createWatchLater(realm);
        SettingsFragment.setAlarmsFromPrefs(this);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager = findViewById(R.id.container);
        // With four pages, a limit of 3 keeps every page created while the user swipes between
        // tabs.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        TabLayout tabLayout = findViewById(R.id.tabs);
        // Tabs are added by hand in pager order, so tab index equals pager position: 0 is
        // categories and 2 is speakers, as onBackPressed and dashboardClicked assume.
        for (String title : new String[]{"Categories", "Trending", "Speakers", "My lists"}) {
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        // These two listeners keep the tab strip and the pager in step in both directions.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));

        MobileAds.initialize(this);
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(interstitialAdId);
        // The interstitial is requested once here; dashboardClicked shows it when a category is
        // opened.
        mInterstitialAd.loadAd(AdBuilder.get());

        // Registered until destroyed, so a share picked on the video screen still reaches it.
        MainThreadBus.getInstance().register(this);

        FirebaseDataService.syncSpeakers();
        FirebaseDataService.syncCategories();
        FirebaseDataService.syncTrending();
        // Covers the speakers already stored; speakers added by syncSpeakers are picked up when
        // EventSpeakersSyncDone calls this again.
        syncSpeakersBayans();
    }

    private void syncSpeakersBayans() {
        // The speakers are copied out of Realm before looping. The set is keyed by name, so a name
        // already in syncedSpeakers is skipped and repeated calls start syncBayans only for new
        // names.
        for (Speaker speaker : realm.copyFromRealm(SpeakerStorage.getAll(realm))) {
            if (syncedSpeakers.add(speaker.getName())) {
                FirebaseDataService.syncBayans(speaker);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The activity unregisters before closing the Realm, so a late speakersSyncDone cannot
        // query a closed instance.
        MainThreadBus.getInstance().unregister(this);
        realm.close();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Both a submit and every keystroke post EventSearchVideos, so subscribers filter as the
        // user types; clearing the box posts the empty string.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                MainThreadBus.getInstance().post(new EventSearchVideos(query));
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                MainThreadBus.getInstance().post(new EventSearchVideos(newText));
                return true;
            }
        });
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Closing the search view posts EventDisableSearch; returning true lets the
                // collapse happen.
                MainThreadBus.getInstance().post(new EventDisableSearch());
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_toggle) {
            // The preference flips between the two values, with "stream" as the default. For
            // example, "stream" becomes "list", and "list" or any other value becomes "stream".
            // The event then makes the dashboards read the new value.
            String viewToggle = PreferenceManager.getDefaultSharedPreferences(this).getString("viewToggle", "stream");
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("viewToggle", viewToggle.equalsIgnoreCase("stream") ? "list" : "stream").apply();
            MainThreadBus.getInstance().post(new EventViewToggleChanged());
            return true;
        } else if (id == R.id.action_settings || id == R.id.action_aboutus) {
            // Settings and About both open EmptyActivity, told apart by the "type" extra:
            // "settings" or "aboutus".
            startActivity(new Intent(this, EmptyActivity.class)
                    .putExtra("type", id == R.id.action_settings ? "settings" : "aboutus"));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back first returns a page that shows a category's or a speaker's bayans to its dashboard.
     */
    @Override
    public void onBackPressed() {
        Fragment categoryFragment = mSectionsPagerAdapter.getCategoryFragment();
        Fragment speakerFragment = mSectionsPagerAdapter.getSpeakerFragment();
        // The checks compare object identity with the dashboard fragments the adapter holds. On
        // page 0 showing a category's bayans, back restores the category dashboard instead of
        // leaving the activity.
        if (mViewPager.getCurrentItem() == 0 && mSectionsPagerAdapter.zeroFragment != categoryFragment) {
            mSectionsPagerAdapter.setZeroFragment(categoryFragment);
        } else if (mViewPager.getCurrentItem() == 2 && mSectionsPagerAdapter.secondFragment != speakerFragment) {
            mSectionsPagerAdapter.setSecondFragment(speakerFragment);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A category opens its bayans in page 0, after the category interstitial; a speaker opens
     * his bayans in page 2.
     */
    @Subscribe
    public void dashboardClicked(EventRealmDashboardClicked event) {
        RealmDashboardItem item = event.realmDashboardItem;
        Bundle bundle = new Bundle();
        // A new BayansFragment is made on every click, and its arguments carry the view type's
        // name and either "categoryId" or "speakerId".
        BayansFragment bayansFragment = new BayansFragment();
        if (item.getType() == RealmDashboardItem.DashboardItemType.Category) {
            bundle.putString(BayanFragmentViewType.paramName(), BayanFragmentViewType.Category.name());
            bundle.putInt("categoryId", item.getId());
            bayansFragment.setArguments(bundle);
            mSectionsPagerAdapter.setZeroFragment(bayansFragment);
            // Only a category opens the interstitial; the speaker branch replaces page 2 without
            // an ad.
            mInterstitialAd.show();
        } else {
            bundle.putString(BayanFragmentViewType.paramName(), BayanFragmentViewType.Speaker.name());
            bundle.putInt("speakerId", item.getId());
            bayansFragment.setArguments(bundle);
            mSectionsPagerAdapter.setSecondFragment(bayansFragment);
        }
    }

    @Subscribe
    public void playBayan(EventPlayBayan event) {
        // VideoActivity receives the bayan under the "bayan_id" extra.
        startActivity(new Intent(this, VideoActivity.class).putExtra("bayan_id", event.getBayanId()));
    }

    @Subscribe
    public void bayanMenuItemSelected(EventBayanMenuItemSelected event) {
        if (event.menuItemId == R.id.action_watch_later) {
            // PlaylistDialogs treats 1 as Watch Later and adds straight to it; the -1 below is any
            // other value, which opens the playlist chooser.
            PlaylistDialogs.addBayanToPlayList(this, event.bayanId, 1);
        } else if (event.menuItemId == R.id.action_add_to_list) {
            PlaylistDialogs.addBayanToPlayList(this, event.bayanId, -1);
        } else if (event.menuItemId == R.id.action_share) {
            Intent share = new Intent(Intent.ACTION_SEND)
                    .setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, "https://www.dailymotion.com/video/" + event.bayanId);
            startActivity(Intent.createChooser(share, "Share bayan"));
        }
    }

    @Subscribe
    public void showSnackbar(EventSnackbar event) {
        // The snackbar anchors on the activity's content root, so it shows over whichever page is
        // current.
        Snackbar.make(findViewById(android.R.id.content), event.getText(), Snackbar.LENGTH_LONG).show();
    }

    @Subscribe
    public void logAnalytic(EventLogAnalytic event) {
        // Logged at warning level only, e.g. "LC Speaker: <message>", and "null" is printed when
        // the message is null.
        Log.w("Analytic", event.code + " " + event.subject + ": " + event.message);
    }

    @Subscribe
    public void redrawDashboard(EventRedrawDashboard event) {
        // Tells the ViewPager that the adapter's pages changed so it checks them again.
        mSectionsPagerAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void speakersSyncDone(EventSpeakersSyncDone event) {
        // Reruns after a speaker sync; names already in syncedSpeakers are skipped, so only newly
        // arrived speakers get syncBayans.
        syncSpeakersBayans();
    }
}
