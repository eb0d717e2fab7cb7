/*
 * Fills a list of bayan rows from live Realm query results, with optional shuffling, a cap on the
 * row count and a popup menu on each row. The constructor reads every language and speaker once
 * from the default Realm into maps keyed by id, and each bind uses them to build a row's subtitle.
 * Binding maps the row index through the shuffle, loads the thumbnail with Ion and sets up clicks
 * that post play and menu events on the main-thread bus. The setters only store fields that are
 * read when rows are bound or created, so they affect only rows handled after the call.
 */
package com.bravaren.bayanstube.fragments;

import android.content.Context;
import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.annimon.stream.Stream;
import com.koushikdutta.ion.Ion;
import com.bravaren.bayanstube.R;
import com.bravaren.bayanstube.db.LanguageStorage;
import com.bravaren.bayanstube.db.PlaylistStorage;
import com.bravaren.bayanstube.db.SpeakerStorage;
import com.bravaren.bayanstube.events.EventBayanMenuItemSelected;
import com.bravaren.bayanstube.events.EventPlayBayan;
import com.bravaren.bayanstube.events.EventUpdateRealmResults;
import com.bravaren.bayanstube.models.Bayan;
import com.bravaren.bayanstube.utils.MainThreadBus;

import io.realm.Realm;
import io.realm.RealmBasedRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.RealmViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BayansRealmRecyclerViewAdapter extends RealmBasedRecyclerViewAdapter<Bayan, BayansRealmRecyclerViewAdapter.ViewHolder> {


    private Context mContext;
    /**
     * Layout inflated for each new row. setItemViewType can replace it, but holders already
     * created keep the layout they were built with.
     */
    private int videoCardLayout;

    /**
     * Language names keyed by id, filled once in the constructor, so languages stored later are
     * not seen by this adapter.
     */
    private SparseArrayCompat<String> languageSparseArrayCompat;
    private SparseArrayCompat<String> speakerSparseArrayCompat;
    private SparseArrayCompat<String> speakerImageSparseArrayCompat;
    private boolean shuffleResults;
    /**
     * Holds a permutation of result indexes. onBindRealmViewHolder rebuilds it whenever its size
     * stops matching the results.
     */
    private final List<Integer> shuffledPositions = new ArrayList<>();
    /**
     * A value above zero selects the playlist popup menu. Zero or less gives the plain menu.
     */
    private int playListId;

    private int limitBayans;

    /**
     * When true, rows hide the menu icon and setItemViewType always picks the playlist row layout.
     */
    private boolean noDropDowns;

    private String itemViewType;

    BayansRealmRecyclerViewAdapter(Context context, RealmResults<Bayan> realmResults, int videoCardLayout, boolean automaticUpdate, boolean animateIdType, String animateExtraColumnName) {
        super(context, realmResults, automaticUpdate, animateIdType, animateExtraColumnName);
        languageSparseArrayCompat = new SparseArrayCompat<>();
        speakerSparseArrayCompat = new SparseArrayCompat<>();
        speakerImageSparseArrayCompat = new SparseArrayCompat<>();
        mContext = context;
        this.videoCardLayout = videoCardLayout;
        this.noDropDowns = false;

        // A Realm opened only for these reads. It is closed once the names and image URLs have
        // been copied into the maps as plain Strings.
        Realm realm = Realm.getDefaultInstance();

        Stream.of(LanguageStorage.getAll(realm))
                .forEach(s -> languageSparseArrayCompat.put(s.realmGet$id(), s.realmGet$name()));

        Stream.of(SpeakerStorage.getAll(realm))
                .forEach(s -> {
                    speakerSparseArrayCompat.put(s.realmGet$id(), s.realmGet$name());
                    speakerImageSparseArrayCompat.put(s.realmGet$id(), s.realmGet$imageUrl());
                });
        realm.close();
    }

    public void setPlayListId(int playListId) {
        this.playListId = playListId;
    }

    @Override
    public ViewHolder onCreateRealmViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(videoCardLayout, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindRealmViewHolder(ViewHolder viewHolder, int i) {
        // With shuffling on, rows follow a random order of the results that is drawn again only
        // when their number changes, so each bayan shows once and a row keeps its bayan.
        int position = i;
        if (shuffleResults) {
            if (shuffledPositions.size() != realmResults.size()) {
                shuffledPositions.clear();
                for (int p = 0; p < realmResults.size(); p++) shuffledPositions.add(p);
                Collections.shuffle(shuffledPositions);
            }
            // Example: with 10 results and a limit of 3, rows 0 to 2 show the bayans at the first
            // three shuffled indexes, which is a random three of the ten.
            position = shuffledPositions.get(i);
        }
        Bayan bayan = realmResults.get(position);

        viewHolder.mTxtVideoTitle.setText(bayan.realmGet$title());
        viewHolder.mTxtVideoLength.setText(bayan.formattedDurationTime());
        // Joins the description, the speaker name and the language name with bullet separators,
        // looking up each name by the bayan's ids.
        viewHolder.mTxtCatTitleVidViewVidPost.setText(bayan.formattedDescription()
                + " \u2022 " + speakerSparseArrayCompat.get(bayan.realmGet$speakerId())
                + " \u2022 " + languageSparseArrayCompat.get(bayan.realmGet$languageId()));
        // A thumbnail tap posts only the bayan id, so no Realm object goes out through the event.
        viewHolder.mImgVideoThumb.setOnClickListener(v -> MainThreadBus.getInstance().post(new EventPlayBayan(bayan.realmGet$id())));

        // Fallback thumbnail URL built from the bayan id. It is used when the bayan's own image
        // URL is null or empty.
        String imageUrl = "http://www.dailymotion.com/thumbnail/video/" + bayan.realmGet$id();

        if (bayan.realmGet$imageUrl() != null && !bayan.realmGet$imageUrl().isEmpty()) {
            imageUrl = bayan.realmGet$imageUrl();
        }

        // If the load fails, Ion passes a null bitmap, which clears the thumbnail. The tag drops a
        // late load for a bayan this recycled row no longer shows.
        viewHolder.mImgVideoThumb.setTag(bayan);
        Ion.with(getContext())
                .load(imageUrl)
                .asBitmap().setCallback((e, result) -> {
                    if (viewHolder.mImgVideoThumb.getTag() == bayan)
                        viewHolder.mImgVideoThumb.setImageBitmap(result);
                });

        if (!noDropDowns) {
            // The popup is built on each tap, so the menu chosen follows the value of playListId
            // at tap time, not at bind time.
            viewHolder.mImgMenu.setOnClickListener(v -> {
                PopupMenu popupMenu = new PopupMenu(mContext, viewHolder.mImgMenu);
                popupMenu.setOnMenuItemClickListener(item -> {
                    // Remove from Playlist
                    @SuppressWarnings("all")
                    final int id = item.getItemId();
                    if (id == R.id.action_remove_fromlist) {
                        // Removal opens its own default Realm and closes it before
                        // EventUpdateRealmResults is posted.
                        Realm realmDB = Realm.getDefaultInstance();
                        PlaylistStorage.removeBayanFromPlaylist(playListId, bayan.realmGet$id(), realmDB);
                        realmDB.close();
                        MainThreadBus.getInstance().post(new EventUpdateRealmResults());
                    } else
                        MainThreadBus.getInstance().post(new EventBayanMenuItemSelected(bayan.realmGet$id(), item.getItemId(), playListId));
                    // Returning false reports the click as not consumed by this listener.
                    return false;
                });
                if (playListId > 0)
                    popupMenu.inflate(R.menu.video_menu_playlist);
                else
                    popupMenu.inflate(R.menu.video_menu);
                popupMenu.show();

            });
        } else
            viewHolder.mImgMenu.setVisibility(View.GONE);
    }

    public void shuffleResults(boolean shuffle) {

        shuffleResults = shuffle;
    }

    /**
     * The View Holder
     */
    public class ViewHolder extends RealmViewHolder {
        @BindView(R.id.txtVidTitle)
        TextView mTxtVideoTitle;
        @BindView(R.id.txtCatTitleVidViewVidPost)
        TextView mTxtCatTitleVidViewVidPost;
        @BindView(R.id.txtVidLength)
        TextView mTxtVideoLength;
        @BindView(R.id.imgVidThumb)
        ImageView mImgVideoThumb;
        @BindView(R.id.imgMenu)
        ImageView mImgMenu;

        public ViewHolder(View itemView) {
            super(itemView);

            // Fills the @BindView fields from itemView. A missing or mistyped view fails here,
            // when the holder is created.
            ButterKnife.bind(this, itemView);
        }
    }

    public void setLimitBayans(int limitBayans) {
        this.limitBayans = limitBayans;
    }

    @Override
    public int getItemCount() {
        // -1 means every result is shown. Any other value caps the item count, so an empty
        // result shows nothing rather than asking the shuffle for a row it lacks.
        if (limitBayans != -1) {
            return Math.min(limitBayans, super.getItemCount());
        }
        return super.getItemCount();
    }

    // Picks the card layout for the given item view type
    public void setItemViewType(String itemViewType) {
        // noDropDowns is checked first, so setNoDropDowns must be called before this method for
        // its value to count. When it is set, the type string is not read at all.
        if (noDropDowns) {
            videoCardLayout = R.layout.video_playlist_item;
        } else if (itemViewType.equalsIgnoreCase("video")) {
            videoCardLayout = R.layout.video_list_item;
        } else if (itemViewType.equalsIgnoreCase("playlist")) {
            videoCardLayout = R.layout.video_playlist_item;
        } else {
            videoCardLayout = R.layout.video_list_item;
        }
    }

    public void setNoDropDowns(boolean noDropDowns) {
        this.noDropDowns = noDropDowns;
    }
}
