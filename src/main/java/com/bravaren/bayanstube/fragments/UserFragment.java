/*
 * Lists the user's playlists from Realm, with a separate Watch Later row shown above the list. A
 * Realm instance is opened in onViewCreated, shared with the list adapter and the Watch Later
 * lookup, and closed in onDestroy. Each onResume builds a new live adapter over all playlists and
 * rewrites the Watch Later row. setUserVisibleHint rewrites that row again when the tab becomes
 * visible while resumed. Tapping any row opens PlaylistActivity for that playlist id, and a long
 * press on a list row offers to remove it.
 */
package com.bravaren.bayanstube.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import co.moonmonkeylabs.realmrecyclerview.RealmRecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bravaren.bayanstube.PlaylistActivity;
import com.bravaren.bayanstube.R;
import com.bravaren.bayanstube.db.PlaylistStorage;
import com.bravaren.bayanstube.events.EventSnackbar;
import com.bravaren.bayanstube.models.Playlist;
import com.bravaren.bayanstube.utils.MainThreadBus;

import io.realm.Realm;
import io.realm.RealmBasedRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.RealmViewHolder;

public class UserFragment extends Fragment {

    @BindView(R.id.playListRealmListView)
    RealmRecyclerView realmRecyclerView;
    @BindView(R.id.watchLaterTextImg)
    View watchLaterTextImgView;
    /**
     * Null until onViewCreated, and every later Realm read depends on it.
     */
    Realm realm;

    public UserFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View parentView = inflater.inflate(R.layout.fragment_user, container, false);
        // Both view fields are filled here with findViewById; the fragment makes no
        // ButterKnife.bind call.
        realmRecyclerView = parentView.findViewById(R.id.playListRealmListView);
        watchLaterTextImgView = parentView.findViewById(R.id.watchLaterTextImg);
        return parentView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter built in onResume shares this instance; a rebuilt view keeps it open, and it
        // is closed in onDestroy.
        if (realm == null || realm.isClosed()) realm = Realm.getDefaultInstance();

    }

    @Override
    public void onResume() {
        super.onResume();
        //fetch realm play lists
        RealmResults<Playlist> playlistRealmResults = PlaylistStorage.getAll(realm);
        // Automatic updates are on, so Realm changes to the playlists refresh the list; "id" names
        // the column used for change animations.
        PlaylistRecyclerViewAdapter playlistRecyclerViewAdapter = new PlaylistRecyclerViewAdapter(getContext(), realm, playlistRealmResults, true, false, "id");
        realmRecyclerView.setAdapter(playlistRecyclerViewAdapter);
        showWatchLater();
    }

    /**
     * MainActivity keeps every page resumed, so the Watch Later row is written again whenever
     * this tab is shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed())
            showWatchLater();
    }

    /**
     * Reuses the playlist row ids inside the watchLaterTextImg view, so this row looks like a list
     * row, e.g. a Watch Later with 3 bayan ids shows "3 videos".
     */
    private void showWatchLater() {
        Playlist playlistWatchLater = PlaylistStorage.getWatchLater(realm);
        ((ImageView) watchLaterTextImgView.findViewById(R.id.imgPlaylistIcon)).setImageDrawable(ContextCompat.getDrawable(getContext(),android.R.drawable.ic_menu_recent_history));
        ((TextView) watchLaterTextImgView.findViewById(R.id.txtPlaylistVidCount)).setText(playlistWatchLater.getBayanIds().size() + " videos");
        ((TextView) watchLaterTextImgView.findViewById(R.id.txtPlaylistName)).setText(playlistWatchLater.getName());
        // The listener captures the playlist object read when the row was written.
        watchLaterTextImgView.setOnClickListener(view -> {
            showPlaylistVidoes(playlistWatchLater.getId());
        });
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onViewCreated opened Realm.
        super.onDestroy();
        if (realm != null)
            realm.close();
    }

    //shows the individual play list contents, when clicked
    private void showPlaylistVidoes(int playlistId) {
        Intent playListActivityIntent = new Intent(getActivity(), PlaylistActivity.class);
        playListActivityIntent.putExtra("playlist_id", playlistId);
        startActivity(playListActivityIntent);
    }


    /**
     * Inner, not static, so its row listeners can call the fragment's showPlaylistVidoes and
     * getContext.
     */
    public class PlaylistRecyclerViewAdapter
            extends RealmBasedRecyclerViewAdapter<Playlist, PlaylistRecyclerViewAdapter.ViewHolder> {
        Realm realm;
        Context mContext;

        public PlaylistRecyclerViewAdapter(Context context, Realm realm, RealmResults<Playlist> realmResults,
                                           boolean automaticUpdate, boolean animateIdType, String animateExtraColumnName) {
            super(context, realmResults, automaticUpdate, animateIdType, animateExtraColumnName);
            this.realm = realm;
            mContext = context;
        }

        @Override
        public ViewHolder onCreateRealmViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.image_text_layout, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindRealmViewHolder(ViewHolder holder, int position) {
            // Rebinding replaces both listeners, so a recycled row acts on the playlist it now
            // shows.
            final Playlist playlist = realmResults.get(position);
            holder.mTextVidCount.setText(playlist.getBayanIds().size() + " videos");
            holder.mTxtPlaylistName.setText(playlist.getName());
            holder.itemView.setOnClickListener(view -> {
                showPlaylistVidoes(playlist.getId());
            });
            holder.itemView.setOnLongClickListener(v -> {
                // "Remove" is the negative button and "Cancel" the positive one, so only
                // onNegative deletes.
                new MaterialDialog.Builder(getContext())
                        .title("Remove playlist")
                        .content("All videos in playlist will be deleted.")
                        .negativeText("Remove")
                        .positiveText("Cancel")
                        .onNegative((dialog, which) -> {
                            PlaylistStorage.removePlaylist(playlist.getId(), realm);
                            // Forces the list to redraw after the deletion, on top of the
                            // live-results updates.
                            notifyDataSetChanged();
                            MainThreadBus.getInstance().post(new EventSnackbar("Removed playlist"));
                        })
                        .show();
                // Returning true consumes the long press, so the click listener does not also open
                // the playlist.
                return true;
            });
        }

        public class ViewHolder extends RealmViewHolder {
            @BindView(R.id.txtPlaylistVidCount)
            TextView mTextVidCount;
            @BindView(R.id.txtPlaylistName)
            TextView mTxtPlaylistName;
            @BindView(R.id.imgPlaylistIcon)
            ImageView mImgPlaylistIcon;

            public ViewHolder(View itemView) {
                super(itemView);
                // Fills the three annotated fields through the matching ViewBinding class.
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
