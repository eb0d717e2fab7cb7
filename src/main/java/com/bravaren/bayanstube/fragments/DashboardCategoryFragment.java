/*
 * Shows Realm categories as either a two-column grid of cards or a plain list, chosen by the
 * "viewToggle" preference at view creation and again whenever an EventViewToggleChanged arrives.
 * Above the list sits a collapsible horizontal row of speakers, led by an "All" entry. Tapping a
 * speaker stores it as the dashboard speaker, recomputes category lecture counts inside a Realm
 * transaction and refreshes both adapters. The Realm instance opened in onViewCreated is shared by
 * both adapters, the speaker row and the settings calls, and it is closed in onDestroy. Bus events
 * are received only between onResume and onPause.
 */
package com.bravaren.bayanstube.fragments;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.moonmonkeylabs.realmrecyclerview.RealmRecyclerView;

import com.annimon.stream.Stream;
import com.koushikdutta.ion.Ion;
import com.squareup.otto.Subscribe;
import com.bravaren.bayanstube.R;
import com.bravaren.bayanstube.db.CategoryStorage;
import com.bravaren.bayanstube.db.LanguageStorage;
import com.bravaren.bayanstube.db.SettingStorage;
import com.bravaren.bayanstube.db.SpeakerStorage;
import com.bravaren.bayanstube.events.EventSpeakersSyncDone;
import com.bravaren.bayanstube.events.EventUpdatedLanguages;
import com.bravaren.bayanstube.events.EventViewToggleChanged;
import com.bravaren.bayanstube.models.Category;
import com.bravaren.bayanstube.models.Speaker;
import com.bravaren.bayanstube.utils.ExpandCollapseAnimation;
import com.bravaren.bayanstube.utils.MainThreadBus;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class DashboardCategoryFragment extends Fragment {

    ImageButton imgButtonSpeakerListFilter;
    HorizontalScrollView container_linearLayout_speakers;
    LinearLayout linearLayoutSpeakersHorizontalList;
    RealmRecyclerView mRecyclerView;
    CategoryRealmRecyclerViewAdapter mDashboardRecycleViewAdapter;
    CategoryListRealmRecyclerViewAdapter mDashboardListRecycleViewAdapter;
    Realm realm;
    RealmResults<Category> dashboardCategoryItems;
    GridLayoutManager glm;
    /**
     * Both decorations are kept as fields so the same instance can later be removed; the grid pads
     * each item by 20 on every side and the list by 2.
     */
    SpacesItemDecoration sp20 = new SpacesItemDecoration(20);
    SpacesItemDecoration sp2 = new SpacesItemDecoration(2);
    String viewToggle;
    public DashboardCategoryFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The Realm lives until onDestroy, not onDestroyView, so a recreated view reuses the
        // still-open instance and only opens a new one if none exists or it was closed.
        if (realm == null || realm.isClosed()) realm = Realm.getDefaultInstance();
        imgButtonSpeakerListFilter = view.findViewById(R.id.imgButtonSpeakerListFilter);
        linearLayoutSpeakersHorizontalList = view.findViewById(R.id.linearLayoutSpeakersHorizontalList);
        container_linearLayout_speakers = view.findViewById(R.id.container_linearLayout_speakers);
        mRecyclerView = view.findViewById(R.id.realm_dashboarad);
        // One live result set feeds both adapters, so switching layouts shows the same rows
        // without another query.
        dashboardCategoryItems = realm.where(Category.class).findAll();

        // The arguments are automaticUpdate true, animateResults false and "id" as the extra
        // animation column.
        mDashboardRecycleViewAdapter = new CategoryRealmRecyclerViewAdapter(getContext(), realm, dashboardCategoryItems, true, false, "id");
        mDashboardListRecycleViewAdapter = new CategoryListRealmRecyclerViewAdapter(getContext(), realm, dashboardCategoryItems, true, false, "id");

        glm = new GridLayoutManager(getContext(), 2);
        // Items whose grid view type is 1 span both columns and all others take one; the lookup
        // asks the grid adapter, since only the grid layout uses it.
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (mDashboardRecycleViewAdapter.getItemViewType(position)) {
                    case 1:
                        return 2;
                    default:
                        return 1;
                }
            }
        });

        // An unset preference falls back to "stream"; a value matching neither branch leaves the
        // recycler untouched here.
        viewToggle = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("viewToggle", "stream");
        if (viewToggle.equalsIgnoreCase("stream")) {
            mRecyclerView.getRecycleView().setLayoutManager(glm);
            // Removing the other decoration before adding this one keeps the two from stacking;
            // this matters more in viewToggleChanged, which reruns the same steps on a live view.
            mRecyclerView.removeItemDecoration(sp2);
            mRecyclerView.addItemDecoration(sp20);
            mRecyclerView.setAdapter(mDashboardRecycleViewAdapter);
        }else if (viewToggle.equalsIgnoreCase("list")){
            mRecyclerView.getRecycleView().setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.removeItemDecoration(sp20);
            mRecyclerView.addItemDecoration(sp2);
            mRecyclerView.setAdapter(mDashboardListRecycleViewAdapter);
        }

        // animateViewHideShow stores -1 for both settings after expanding and 1 after collapsing.
        // Any value of the first setting other than -1 shows the down arrow, and only a stored
        // state of 1 starts the row hidden.
        final int collapsedSpeakerFilter = SettingStorage.getIntSetting("speaker_filter", realm);
        final int collapsedSpeakerFilter_State = SettingStorage.getIntSetting("speaker_filter_open_state", realm);
        if (collapsedSpeakerFilter != -1) {
            imgButtonSpeakerListFilter.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_keyboard_arrow_down_black_24dp));
        }
        if (collapsedSpeakerFilter_State == 1) {
            container_linearLayout_speakers.setVisibility(View.GONE);
        }

        imgButtonSpeakerListFilter.setOnClickListener(v -> animateViewHideShow(container_linearLayout_speakers));
    }

    /**
     * The cast assumes SpeakerStorage.getAll returns RealmResults. copyFromRealm yields a
     * detached, modifiable list, which addSpeakers needs because it inserts the "All" entry at
     * index 0.
     */
    private void setSpeakersFilterView() {
        int selectedDashboardSpeakerId = SpeakerStorage.getDashboardSpeakerId(realm);
        List<Speaker> speakers = SpeakerStorage.getAll(realm);
        speakers = LanguageStorage.applyLanguagesFilter((RealmResults<Speaker>) speakers, realm);
        speakers = realm.copyFromRealm(speakers);
        addSpeakers(linearLayoutSpeakersHorizontalList, speakers, selectedDashboardSpeakerId);
    }

    private void addSpeakers(final LinearLayout linearLayout, List<Speaker> collection, int selectedId) {
        // This runs on every resume and speaker sync, so old entries are cleared first to avoid
        // duplicate speakers.
        linearLayout.removeAllViews();
        // Without an attached activity there is no inflater, and the row is left empty.
        if (getActivity() != null) {
            LayoutInflater li = getActivity().getLayoutInflater();

            // A pseudo-speaker with id -1 stands for "All"; a stored dashboard speaker id of -1
            // therefore highlights this entry.
            collection.add(0, new Speaker(-1, "All", -1, null));

            Stream.of(collection)
                    .forEach(anItem -> {
                        LinearLayout imageWithLabel = (LinearLayout) li.inflate(R.layout.circle_image_with_label, null);

                        // Null entries in the list are skipped and get no view.
                        if (anItem != null) {
                            ((TextView) imageWithLabel.findViewById(R.id.circleImageLabel)).setText(anItem.getName());
                            CircleImageView civ = imageWithLabel.findViewById(R.id.circleImage);
                            linearLayout.addView(imageWithLabel);

                            // Only the entry whose id equals the stored selection gets the accent
                            // border, and the row scrolls to center it.
                            if (selectedId == anItem.getId()) {
                                civ.setBorderColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                                focusOnView(container_linearLayout_speakers, imageWithLabel);
                            } else {
                                civ.setBorderColor(Color.GRAY);
                            }

                            // Real speakers load their picture asynchronously into the circle; the
                            // "All" entry uses the app launcher icon instead.
                            if (anItem.getId() != -1) {
                                Ion.with(getContext()).load(anItem.getImageUrl()).asBitmap().setCallback((e, result) -> civ.setImageBitmap(result));
                            } else {
                                civ.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
                            }

                            imageWithLabel.setOnClickListener((v) -> {

                                SpeakerStorage.setDashboardSpeakerId(anItem.getId(), realm);
                                // The lecture count update runs between beginTransaction and
                                // commitTransaction because it writes Realm objects; the adapters
                                // are refreshed only after the commit.
                                realm.beginTransaction();
                                CategoryStorage.updateCategoryLectureCount(realm, anItem.getId());
                                realm.commitTransaction();
                                mDashboardListRecycleViewAdapter.notifyDataSetChanged();
                                mDashboardRecycleViewAdapter.notifyDataSetChanged();

                                // Every circle is reset to gray before the tapped one is
                                // highlighted, so exactly one border is accented after a tap.
                                for (int i = 0; i < linearLayout.getChildCount(); i++) {
                                    CircleImageView civ1 = linearLayout.getChildAt(i).findViewById(R.id.circleImage);
                                    if (civ1 != null) {
                                        civ1.setBorderColor(Color.GRAY);
                                    }
                                }
                                civ.setBorderColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                                focusOnView(container_linearLayout_speakers, imageWithLabel);
                            });
                        }
                    });
        }
    }

    private void focusOnView(final HorizontalScrollView scroll, final View view) {
        // Posting defers the measurement until after the pending layout pass, when getLeft and
        // getRight hold real positions. For a child spanning 300 to 400 in a 360-wide scroll view,
        // (300 + 400 - 360) / 2 = 170 shows 170 to 530, centering the child at 350.
        new Handler().post(() -> {
            int vLeft = view.getLeft();
            int vRight = view.getRight();
            int sWidth = scroll.getWidth();
            scroll.smoothScrollTo((vLeft + vRight - sWidth) / 2, 0);
        });
    }

    /**
     * Clearing a running animation first lets a quick second tap start the opposite one cleanly. A
     * visible row collapses (COLLAPSE) and stores 1; otherwise the row expands (EXPAND) and stores
     * -1.
     */
    private void animateViewHideShow(final View view) {
        view.clearAnimation();
        view.setAnimation(null);
        // Each branch writes the same value to both settings, so after a collapse onViewCreated
        // shows the down arrow and starts the row hidden.
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(new ExpandCollapseAnimation(view, ExpandCollapseAnimation.COLLAPSE));
            imgButtonSpeakerListFilter.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_keyboard_arrow_down_black_24dp));
            SettingStorage.setSetting("speaker_filter", 1, realm);
            SettingStorage.setSetting("speaker_filter_open_state", 1, realm);
        } else {
            view.startAnimation(new ExpandCollapseAnimation(view, ExpandCollapseAnimation.EXPAND));
            imgButtonSpeakerListFilter.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_keyboard_arrow_up_black_24dp));
            SettingStorage.setSetting("speaker_filter", -1, realm);
            SettingStorage.setSetting("speaker_filter_open_state", -1, realm);
        }
    }

    /**
     * Bus events reach this fragment only while it is resumed. Rebuilding the speaker row and
     * refreshing both adapters pick up language and count changes made while it was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        MainThreadBus.getInstance().register(this);
        setSpeakersFilterView();
        mDashboardRecycleViewAdapter.notifyDataSetChanged();
        mDashboardListRecycleViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here balances the register call in onResume, so the bus never holds this
        // fragment while it is paused.
        MainThreadBus.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm opened in onViewCreated; both adapters and their shared results depend
        // on it until this point.
        if (realm != null) {
            realm.close();
        }
    }

    @Subscribe
    public void speakersSyncDone(EventSpeakersSyncDone eventSpeakersSyncDone) {
        // A finished speaker sync rebuilds the whole row from Realm, keeping the stored selection
        // highlighted.
        setSpeakersFilterView();
    }

    @Subscribe
    public void langaugesSelectionChanged(EventUpdatedLanguages eventUpdatedLanguages) {
        // A language change only refreshes the category adapters; the speaker row keeps its
        // entries until its next rebuild on resume or sync.
        mDashboardRecycleViewAdapter.notifyDataSetChanged();
        mDashboardListRecycleViewAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void viewToggleChanged(EventViewToggleChanged eventViewToggleChanged) {
        // Repeats the layout choice from onViewCreated against the live view: the layout manager,
        // decoration and adapter are swapped together so they always match.
        viewToggle = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("viewToggle", "stream");
        if (viewToggle.equalsIgnoreCase("stream")) {
            mRecyclerView.getRecycleView().setLayoutManager(glm);
            mRecyclerView.removeItemDecoration(sp2);
            mRecyclerView.addItemDecoration(sp20);
            mRecyclerView.setAdapter(mDashboardRecycleViewAdapter);
        }else if (viewToggle.equalsIgnoreCase("list")){
            mRecyclerView.getRecycleView().setLayoutManager(new LinearLayoutManager(getContext()));
            mRecyclerView.removeItemDecoration(sp20);
            mRecyclerView.addItemDecoration(sp2);
            mRecyclerView.setAdapter(mDashboardListRecycleViewAdapter);
        }
    }

    /**
     * Each item gets the same inset on all four sides, so neighbours end up twice the space apart
     * (40 in the grid, 4 in the list) and edge items keep a single inset.
     */
    private class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        private int space;

        SpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
            outRect.top = space;
        }
    }
}
