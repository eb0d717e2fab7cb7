/*
 * Shows each Speaker from a Realm query as a speaker_view card with the speaker's name, picture,
 * lecture count and language name, each on its own view. The base adapter supplies the query
 * results by position. The Realm given to the constructor is used only to look up the language
 * name by the speaker's language id. Tapping the picture posts an EventRealmDashboardClicked with
 * that speaker on the shared MainThreadBus.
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

class SpeakerListRealmRecyclerViewAdapter
        extends RealmBasedRecyclerViewAdapter<Speaker, SpeakerListRealmRecyclerViewAdapter.ViewHolder> {
    /**
     * Realm used only by the LanguageStorage lookup in onBindRealmViewHolder.
     */
    private Realm realm;

    SpeakerListRealmRecyclerViewAdapter(Context context, Realm realm, RealmResults<Speaker> realmResults,
                                        boolean automaticUpdate, boolean animateIdType, String animateExtraColumnName) {
        super(context, realmResults, automaticUpdate, animateIdType, animateExtraColumnName);
        this.realm = realm;
    }

    @Override
    public ViewHolder onCreateRealmViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.speaker_view, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindRealmViewHolder(ViewHolder holder, int position) {
        // The results come from the base adapter; each position maps to one Speaker.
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

        // The count and a fixed suffix form the text, e.g. a count of 12 shows "12 lectures".
        holder.mText_VidCount.setText(speaker.getLectureCount() + " lectures");
        // The language name has its own TextView here, unlike the category-layout adapter.
        holder.mText_language.setText(LanguageStorage.getById(speaker.getLanguageId(), realm).getName());
        // The listener is set again on every bind, so a recycled row posts the speaker it now
        // shows.
        holder.mImgView.setOnClickListener(view -> {
            MainThreadBus.getInstance().post(new EventRealmDashboardClicked(speaker));
        });
    }

    /**
     * Looks up each child view once, so binds don't have to search the layout again.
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
            // Adds the bound name to the default text to tell holders apart in logs.
            return super.toString() + " '" + mTextView.getText() + "'";
        }
    }
}
