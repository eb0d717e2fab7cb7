/*
 * The speaker dashboard opens its own Realm when its view is created and builds two adapters, a
 * grid and a list, over the same filtered speaker results. viewToggleChanged installs one of them
 * and the matching layout manager. The fragment is registered on the bus only between onResume and
 * onPause. Each resume rebuilds the results with the current language filter and hands them to
 * both adapters. The Realm stays open until onDestroy, so it outlives any single view.
 */
package com.bravaren.bayanstube.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.moonmonkeylabs.realmrecyclerview.RealmRecyclerView;

import com.squareup.otto.Subscribe;
import com.bravaren.bayanstube.R;
import com.bravaren.bayanstube.db.LanguageStorage;
import com.bravaren.bayanstube.db.SpeakerStorage;
import com.bravaren.bayanstube.events.EventUpdatedLanguages;
import com.bravaren.bayanstube.events.EventViewToggleChanged;
import com.bravaren.bayanstube.models.Speaker;
import com.bravaren.bayanstube.utils.MainThreadBus;

import io.realm.Realm;
import io.realm.RealmResults;

/**
 * Dashboard of the speakers of the chosen languages, as a two-column grid ("stream") or a list,
 * chosen by the "viewToggle" preference. A tap on a speaker posts it for the main screen.
 */
public class DashboardSpeakerFragment extends Fragment {

    RealmRecyclerView mRecyclerView;
    SpeakerRealmRecyclerViewAdapter mDashboardRecycleViewAdapter;
    SpeakerListRealmRecyclerViewAdapter mDashboardListRecycleViewAdapter;
    /**
     * Kept across view recreations and opened again only when null or closed; it is closed in
     * onDestroy.
     */
    Realm realm;

    public DashboardSpeakerFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.realm_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // After onDestroy closed it, or on first use, a new default instance is opened; otherwise
        // the existing one is reused.
        if (realm == null || realm.isClosed()) realm = Realm.getDefaultInstance();
        // The root of realm_list must itself be a RealmRecyclerView for this cast to hold.
        mRecyclerView = (RealmRecyclerView) view;
        RealmResults<Speaker> speakers = speakersOfChosenLanguages();
        mDashboardRecycleViewAdapter = new SpeakerRealmRecyclerViewAdapter(getContext(), realm, speakers, true, false, "id");
        // Both adapters share one results object, so switching the layout needs no new query.
        mDashboardListRecycleViewAdapter = new SpeakerListRealmRecyclerViewAdapter(getContext(), realm, speakers, true, false, "id");
        // A null event applies the stored preference now, before any toggle is posted.
        viewToggleChanged(null);
    }

    private RealmResults<Speaker> speakersOfChosenLanguages() {
        return LanguageStorage.applyLanguagesFilter(SpeakerStorage.getAll(realm), realm);
    }

    /**
     * Bus events reach this fragment only while it is resumed, so a language change made in
     * Settings is picked up here.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainThreadBus.getInstance().register(this);
        // A null event reruns the filtered query, since the language choice may have changed while
        // the fragment was paused.
        langaugesSelectionChanged(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the register in onResume, so the fragment never stays registered while
        // paused.
        MainThreadBus.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Realm is opened only in onViewCreated, so it may still be null if no view was ever
        // made.
        if (realm != null) {
            realm.close();
        }
    }

    /**
     * The language filter is taken when the results are made, so they are made again.
     */
    @Subscribe
    public void langaugesSelectionChanged(EventUpdatedLanguages eventUpdatedLanguages) {
        RealmResults<Speaker> speakers = speakersOfChosenLanguages();
        // Both adapters get the new results, so the hidden one is already current when the layout
        // is toggled.
        mDashboardRecycleViewAdapter.updateRealmResults(speakers);
        mDashboardListRecycleViewAdapter.updateRealmResults(speakers);
    }

    @Subscribe
    public void viewToggleChanged(EventViewToggleChanged eventViewToggleChanged) {
        String viewToggle = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("viewToggle", "stream");
        if (viewToggle.equalsIgnoreCase("stream")) {
            // "stream" uses a two-column grid; the value is compared ignoring case.
            mRecyclerView.getRecycleView().setLayoutManager(new GridLayoutManager(getContext(), 2));
            mRecyclerView.setAdapter(mDashboardRecycleViewAdapter);
        } else if (viewToggle.equalsIgnoreCase("list")) {
            mRecyclerView.getRecycleView().setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.setAdapter(mDashboardListRecycleViewAdapter);
        }
    }
}
