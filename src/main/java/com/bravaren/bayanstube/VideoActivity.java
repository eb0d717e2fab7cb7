/*
 * Plays one bayan video in an embedded web player. The bayan id from the launching intent is
 * looked up in Realm. If it is found, the activity cancels the matching notification, sets the
 * title, starts playback or shows a no-network dialog, adds a BayansFragment in VideoPlay view
 * type, and loads a banner ad and an interstitial ad. A missing id or an unknown bayan finishes
 * the activity straight away. Menu items for watch later and add to list go through
 * addBayanToPlayListEvent to PlaylistDialogs, while share is posted on MainThreadBus.
 */
package com.bravaren.bayanstube;

import android.app.NotificationManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.bravaren.bayanstube.db.BayansStorage;
import com.bravaren.bayanstube.events.EventBayanMenuItemSelected;
import com.bravaren.bayanstube.fragments.BayanFragmentViewType;
import com.bravaren.bayanstube.fragments.BayansFragment;
import com.bravaren.bayanstube.models.Bayan;
import com.bravaren.bayanstube.utils.AdBuilder;
import com.bravaren.bayanstube.utils.MainThreadBus;
import com.bravaren.bayanstube.utils.NetworkUtils;
import com.bravaren.bayanstube.utils.PlaylistDialogs;

import io.realm.Realm;

public class VideoActivity extends AppCompatActivity {

    /**
     * ButterKnife.bind in onCreate fills this from the string resource.
     */
    @BindString(R.string.ad_tovid_interstitial_unit_id)
    public String interstitialAdId;

    @BindView(R.id.dmWebVideoView)
    DMWebVideoView mDMWebView;

    InterstitialAd mInterstitialAd;
    /**
     * Set in onCreate only when the lookup succeeds; tryPlayVideo and the menu handlers read its
     * id.
     */
    Bayan thisBayan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ButterKnife.bind(this);

        Realm realm = Realm.getDefaultInstance();
        String bayanId = getIntent().getStringExtra("bayan_id");
        // A null or empty id closes the Realm and finishes the activity without building the
        // screen.
        if (bayanId != null && !bayanId.isEmpty()) {

            thisBayan = BayansStorage.getById(bayanId, realm);
            if (thisBayan != null) {
                //auto cancel notif
                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // If the intent has no notif_id, id -1 is cancelled, which matches no notification
                // unless one was posted with that id.
                notificationManager.cancel(getIntent().getIntExtra("notif_id", -1));

                setTitle(thisBayan.realmGet$title());

                // The dialog for no network, if needed, is shown before the fragment is added and
                // before ads are requested.
                tryPlayVideo();

                Bundle bundle = new Bundle();
                bundle.putString("bayan_id", bayanId);
                bundle.putString(BayanFragmentViewType.paramName(), BayanFragmentViewType.VideoPlay.name());
                bundle.putString("itemViewType", "playlist");
                BayansFragment videoFragment = new BayansFragment();
                videoFragment.setArguments(bundle);

                getSupportFragmentManager()
                        .beginTransaction()
                        .add(R.id.frameLayout, videoFragment, "fragmentTag")
                        .disallowAddToBackStack()
                        .commit();
                MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");
                AdView mAdView = findViewById(R.id.adView);
                AdRequest adRequest = AdBuilder.get();
                mAdView.loadAd(adRequest);

                //Initializing admob interstitial
                mInterstitialAd = new InterstitialAd(this);
                // Uses the unit id bound from resources. Loading starts right away, so the ad can
                // be ready by the time onPause shows it.
                mInterstitialAd.setAdUnitId(interstitialAdId);

                mInterstitialAd.loadAd(AdBuilder.get());
            } else {
                realm.close();
                finish();
            }

        } else {
            realm.close();
            finish();
        }
    }

    private void tryPlayVideo() {
        // When offline, the dialog offers three choices. Retry calls this method again, which can
        // show the dialog again. Watch Later adds the bayan to playlist 1 and then finishes.
        // Cancel just finishes.
        if(NetworkUtils.isNetworkConnected(this)) {
            mDMWebView.setAutoPlay(true);

            mDMWebView.setVideoId(thisBayan.realmGet$id());
        }
        else{
            //prompt to enable network
            new MaterialDialog.Builder(this)
                    .title("No Internet")
                    .content("Please connect to internet and retry.")
                    .positiveText("Retry")
                    .negativeText("Watch Later")
                    .neutralText("Cancel")
                    .onPositive((dialog, which) -> tryPlayVideo())
                    .onNeutral((dialog, which) -> finish())
                    .onNegative((dialog, which) -> {
                                addBayanToPlayListEvent(thisBayan.realmGet$id(), 1);
                                finish();})
                    .build()
                    .show();
        }
    }

    @Override
    public void onPause() {
        // Calls WebView.onPause on the player through reflection; any failure is ignored.
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onPause", (Class[]) null)
                    .invoke(mDMWebView, (Object[]) null);

        } catch(Exception ignored) {}

        // Shows the interstitial requested in onCreate each time the activity pauses.
        mInterstitialAd.show();

        super.onPause();
    }

    /**
     * Reflective counterpart of the pause call in onPause, invoking WebView.onResume on the
     * player.
     */
    private void ResumeVideo() {
        try {
            Class.forName("android.webkit.WebView")
                    .getMethod("onResume", (Class[]) null)
                    .invoke(mDMWebView, (Object[]) null);
        }
        catch (Exception ignored) {}
    }

    @Override
    protected void onDestroy() {
        // Destroys the player's web view and drops the reference before the superclass teardown
        // runs.
        mDMWebView.destroy();
        mDMWebView = null;
        super.onDestroy();
    }

    /**
     * When pause is true, the view and its timers are paused; when false, both are resumed.
     * pauseTimers and resumeTimers act on every WebView in the process, and the reflective call
     * afterwards invokes the same WebView method again.
     */
    private void toggleWebViewState(boolean pause) {
        try {
            if (pause){
                mDMWebView.onPause();
                mDMWebView.pauseTimers();

            } else {
                mDMWebView.onResume();
                mDMWebView.resumeTimers();
            }

            Class.forName("android.webkit.WebView")
                    .getMethod(pause ? "onPause" : "onResume", (Class[]) null)
                    .invoke(mDMWebView, (Object[]) null);
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() ==  R.id.action_watch_later){
            addBayanToPlayListEvent(thisBayan.realmGet$id(), 1);
        }
        else if (item.getItemId() ==  R.id.action_add_to_list) {
            addBayanToPlayListEvent(thisBayan.realmGet$id(), -1);
        }
        else if (item.getItemId() ==  R.id.action_share) {
            // Share is not handled here. An event with the bayan id, the item id and -1 is posted
            // on MainThreadBus for a subscriber to act on.
            MainThreadBus.getInstance().post(new EventBayanMenuItemSelected(
                    thisBayan.realmGet$id(), item.getItemId(), -1));
        }

        else if (android.R.id.home == item.getItemId()) {
            NavUtils.navigateUpFromSameTask(this);
        }
        // Every branch returns true, so any other menu item is also reported as handled.
        return true;
    }

    /**
     * playListId 1 adds directly to Watch Later; any other value opens the playlist chooser.
     */
    public void addBayanToPlayListEvent(String bayanId, int playListId) {
        PlaylistDialogs.addBayanToPlayList(this, bayanId, playListId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the web view directly, pairing with the reflective pause in onPause.
        mDMWebView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
