/*
 * Shows a Realm-backed list of bayans whose query depends on the view type passed in the fragment
 * arguments. onCreateView opens a Realm, builds the adapter on an empty result, and then calls
 * updateRealmResults, which picks the query for the view type and usually applies the language
 * filter. While the fragment is resumed it is registered on MainThreadBus, so bus events can
 * filter results by title, restore them, rebuild the query or switch the item layout. The Realm
 * opened in onCreateView is closed in onDestroy.
 */
package com.bravaren.bayanstube.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.moonmonkeylabs.realmrecyclerview.RealmRecyclerView;

import com.squareup.otto.Subscribe;
import com.bravaren.bayanstube.R;
import com.bravaren.bayanstube.db.BayansStorage;
import com.bravaren.bayanstube.db.CategoryStorage;
import com.bravaren.bayanstube.db.LanguageStorage;
import com.bravaren.bayanstube.db.PlaylistStorage;
import com.bravaren.bayanstube.db.SpeakerStorage;
import com.bravaren.bayanstube.events.EventDisableSearch;
import com.bravaren.bayanstube.events.EventSearchVideos;
import com.bravaren.bayanstube.events.EventUpdateRealmResults;
import com.bravaren.bayanstube.events.EventVideosLoaded;
import com.bravaren.bayanstube.events.EventViewToggleChanged;
import com.bravaren.bayanstube.models.Bayan;
import com.bravaren.bayanstube.models.Playlist;
import com.bravaren.bayanstube.utils.MainThreadBus;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

/**
 * this will be used for playlists as well
 * viewType can be "playlist" or "video".
 * viewType can be modified using EventViewToggleChanged
 */
public class BayansFragment extends Fragment {


    /**
     * Base results for the current view type; a title search narrows this set and
     * disableSearchQuery restores it.
     */
    RealmResults<Bayan> bayanRealmResults;
    BayansRealmRecyclerViewAdapter mAdapter;
    RealmRecyclerView mRecyclerView;
    Realm realm;
    /**
     * Stays null when there are no arguments, so updateRealmResults falls through to its default
     * branch and shows all bayans.
     */
    BayanFragmentViewType fragmentViewType;
    private boolean shuffleResults;
    /**
     * -1 is the default and is only changed to 10 by the VideoPlay branch; the value reaches the
     * adapter only in onCreateView.
     */
    private int limitBayan = -1;
    String itemViewType = "video";

    @Subscribe
    public void searchQuery(EventSearchVideos event) {
        // Each search starts again from the base results, not from the previous search, so it
        // stays within the current view type.
        mAdapter.updateRealmResults(bayanRealmResults
                .where()
                .contains("title", event.query, Case.INSENSITIVE)
                .findAll());
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void disableSearchQuery(EventDisableSearch event) {
        mAdapter.updateRealmResults(bayanRealmResults);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // A missing key defaults to Home, but a string that names no enum constant makes valueOf
        // throw IllegalArgumentException.
        if (getArguments() != null) {
            // check if we got arguments which require custom result
            fragmentViewType = BayanFragmentViewType.valueOf(getArguments().getString(BayanFragmentViewType.paramName(), BayanFragmentViewType.Home.toString()));
            itemViewType = getArguments().getString("itemViewType", "video");
        }

        // Reuses the open Realm when the view is recreated and opens a new one only if none exists
        // or the old one was closed.
        if (realm == null || realm.isClosed()) realm = Realm.getDefaultInstance();
        // start with an empty result
        bayanRealmResults = realm.where(Bayan.class).equalTo("id", "").findAll();

        mAdapter = new BayansRealmRecyclerViewAdapter(getContext(), bayanRealmResults, R.layout.video_playlist_item, true, false, "id");
        mRecyclerView = (RealmRecyclerView) LayoutInflater.from(getContext()).inflate(R.layout.realm_list, container, false);

        mRecyclerView.setAdapter(mAdapter);
        // Must run after the adapter exists, because updateRealmResults calls setPlayListId,
        // setNoDropDowns and updateRealmResults on it.
        updateRealmResults();

        // "stream", which is the default, selects the "playlist" item layout and "list" selects
        // "video"; any other value leaves the adapter's layout unchanged.
        String viewType = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("viewToggle", "stream");
        if (viewType.equalsIgnoreCase("stream")) {
            mAdapter.setItemViewType("playlist");
        } else if (viewType.equalsIgnoreCase("list")) {
            mAdapter.setItemViewType("video");
        }
        // Applied after updateRealmResults because that call sets shuffleResults and limitBayan
        // for some view types, for example VideoPlay sets the limit to 10.
        mAdapter.shuffleResults(shuffleResults);
        mAdapter.setLimitBayans(limitBayan);

        return mRecyclerView;
    }

    private void updateRealmResults() {

        // fragmentViewType is set only when arguments exist, so getArguments() is non-null in
        // every branch that reads it.
        if (fragmentViewType == BayanFragmentViewType.Playstlists) {
            int playlistId = getArguments().getInt("playlist_id", 1);
            mAdapter.setPlayListId(playlistId);
            Playlist playlist = PlaylistStorage.getById(playlistId, realm);
            // A null or empty id list takes the branch below and yields an empty result.
            if (playlist.realmGet$bayanIds() != null && playlist.realmGet$bayanIds().size() > 0) {
                bayanRealmResults = playlist.bayansRealmResults(realm);
            } else {
                // Playlist was empty so just return an empty result
                bayanRealmResults = realm.where(Bayan.class).equalTo("id", "").findAll();
            }
        } else if (fragmentViewType == BayanFragmentViewType.VideoPlay) {
            getArguments().getString("bayan_id", "");
            shuffleResults = true;
            mAdapter.setNoDropDowns(true);
            // VideoPlay gets every bayan that passes the language filter, shuffled, limited to 10,
            // and without drop-down menus.
            bayanRealmResults = LanguageStorage.applyLanguagesFilter(BayansStorage.getAll(realm), realm);
            limitBayan = 10;
        } else if (fragmentViewType == BayanFragmentViewType.Trending) {
            // trending
            bayanRealmResults = LanguageStorage.applyLanguagesFilter(BayansStorage.getTrending(realm), realm);
        } else if (fragmentViewType == BayanFragmentViewType.Category) {

            int categoryId = getArguments().getInt("categoryId", -1);
            bayanRealmResults = LanguageStorage.applyLanguagesFilter(CategoryStorage.getBayans(categoryId, realm), realm);
            // Any dashboard speaker id other than -1 narrows the category results to that
            // speaker's bayans.
            int speakerId = SpeakerStorage.getDashboardSpeakerId(realm);
            if (speakerId != -1) {
                bayanRealmResults = bayanRealmResults.where().equalTo("speakerId", speakerId).findAll();
            }
            shuffleResults = true;
        } else if (fragmentViewType == BayanFragmentViewType.Speaker) {
            int speakerId = getArguments().getInt("speakerId", -1);
            bayanRealmResults = LanguageStorage.applyLanguagesFilter(SpeakerStorage.getBayans(speakerId, realm), realm);
            shuffleResults = true;
        }

        else {
            // default page showing all bayans in the db
            bayanRealmResults = LanguageStorage.applyLanguagesFilter(BayansStorage.getAll(realm), realm);
        }

        // The shuffle flag is passed before the new results so the adapter has it when the results
        // are swapped in.
        mAdapter.shuffleResults(shuffleResults);
        mAdapter.updateRealmResults(bayanRealmResults);
    }

    @Subscribe
    public void viewToggleChanged(EventViewToggleChanged event) {
        String viewType = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getString("viewToggle", "stream");
        if (viewType.equalsIgnoreCase("stream")) {
            mAdapter.setItemViewType("playlist");
        } else if (viewType.equalsIgnoreCase("list")) {
            mAdapter.setItemViewType("video");
        }
        // Setting the adapter again after changing its item layout, then rebuilding the results,
        // redraws the list with the new layout.
        mRecyclerView.setAdapter(mAdapter);
        updateRealmResults();
    }

    @Subscribe
    public void updateRealmResults(EventUpdateRealmResults event) {
        updateRealmResults();
    }

    @Subscribe
    public void VideosLoaded(EventVideosLoaded event) {
        // The query is not rebuilt here; the list is only redrawn.
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Events are received only between onResume and onPause, because registration here is
        // paired with unregistration in onPause.
        MainThreadBus.getInstance().register(this);

        // The query is rebuilt on every resume, so changes made elsewhere while the fragment was
        // paused appear in the list.
        updateRealmResults();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        MainThreadBus.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm opened in onCreateView; results taken from it can no longer be read
        // after this.
        if (realm != null) {
            realm.close();
        }
    }

}
