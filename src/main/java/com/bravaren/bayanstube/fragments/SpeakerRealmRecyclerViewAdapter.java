/*
 * Binds the same Speaker data as the speaker-list adapter, but into category_view cards. The
 * lecture count and language name share one line, and the separate language view is not filled.
 * The Realm given to the constructor is used only for the language-name lookup. Tapping the
 * picture posts an EventRealmDashboardClicked with that speaker on the MainThreadBus.
 */
package com.bravaren.bayanstube.fragments;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.bravaren.bayanstube.R;
import com.bravaren.bayanstube.db.LanguageStorage;
import com.bravaren.bayanstube.events.EventRealmDashboardClicked;
import com.bravaren.bayanstube.models.Speaker;
import com.bravaren.bayanstube.utils.MainThreadBus;
import com.bravaren.bayanstube.utils.TextDrawable;

import io.realm.Realm;
import io.realm.RealmBasedRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.RealmViewHolder;

class SpeakerRealmRecyclerViewAdapter
        extends RealmBasedRecyclerViewAdapter<Speaker, SpeakerRealmRecyclerViewAdapter.ViewHolder> {
    /**
     * Realm read only when a row is bound, to find the speaker's language.
     */
    private Realm realm;

    SpeakerRealmRecyclerViewAdapter(Context context, Realm realm, RealmResults<Speaker> realmResults,
                                    boolean automaticUpdate, boolean animateIdType, String animateExtraColumnName) {
        super(context, realmResults, automaticUpdate, animateIdType, animateExtraColumnName);
        this.realm = realm;
    }

    @Override
    public ViewHolder onCreateRealmViewHolder(ViewGroup parent, int viewType) {
        // This layout differs from the speaker-list adapter, which inflates speaker_view.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_view, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindRealmViewHolder(ViewHolder holder, int position) {
        // The base adapter's results are indexed by the RecyclerView position.
        final Speaker speaker = realmResults.get(position);
        holder.mTextView.setText(speaker.getName());
        // A null or empty URL skips the image request and clears a recycled row's picture;
        // otherwise the "Loading..." text drawable shows until the download finishes.
        if (speaker.getImageUrl() != null && !speaker.getImageUrl().isEmpty())
            Ion.with(holder.mImgView)
                    .animateLoad(null)
                    .animateIn(null)
                    .placeholder(new TextDrawable("Loading..."))
                    .load(speaker.getImageUrl());
        else
            holder.mImgView.setImageDrawable(null);

        // Count and language share one view, e.g. 12 lectures in English give "12 lectures,
        // English"; mText_language is left as the layout sets it.
        holder.mText_VidCount.setText(speaker.getLectureCount() + " lectures, "
                + LanguageStorage.getById(speaker.getLanguageId(), realm).getName());
        // This is set on every bind so a reused row posts its current speaker.
        holder.mImgView.setOnClickListener(view -> {
            MainThreadBus.getInstance().post(new EventRealmDashboardClicked(speaker));
        });
    }

    /**
     * Uses the same view ids as the speaker-list holder and finds them once when the row is
     * created.
     */
    class ViewHolder extends RealmViewHolder {
        final View mView;
        final CardView mCard;
        final TextView mTextView, mText_VidCount, mText_language;
        final ImageView mImgView;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mCard = view.findViewById(R.id.card_view);
            mTextView = view.findViewById(R.id.text_view);
            mText_VidCount = view.findViewById(R.id.text_video_count);
            mImgView = view.findViewById(R.id.image_view);
            mText_language = view.findViewById(R.id.text_language);
        }

        @Override
        public String toString() {
            // Appends the bound name for easier reading in logs.
            return super.toString() + " '" + mTextView.getText() + "'";
        }
    }
}
