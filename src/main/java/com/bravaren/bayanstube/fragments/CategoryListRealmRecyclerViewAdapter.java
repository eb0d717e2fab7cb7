/*
 * Shows one card for each category in the Realm results, with its English name, its lecture count
 * and an optional image. Tapping the image posts the category on the main-thread bus as an
 * unmanaged copy made through the Realm passed in. The receiver therefore gets an object that is
 * not tied to that Realm.
 */
package com.bravaren.bayanstube.fragments;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.bravaren.bayanstube.R;
import com.bravaren.bayanstube.events.EventRealmDashboardClicked;
import com.bravaren.bayanstube.models.Category;
import com.bravaren.bayanstube.utils.MainThreadBus;
import com.bravaren.bayanstube.utils.TextDrawable;

import io.realm.Realm;
import io.realm.RealmBasedRecyclerViewAdapter;
import io.realm.RealmResults;
import io.realm.RealmViewHolder;

class CategoryListRealmRecyclerViewAdapter extends RealmBasedRecyclerViewAdapter<Category, CategoryListRealmRecyclerViewAdapter.ViewHolder> {

    /**
     * Used only to copy a category on click. This adapter neither opens nor closes it, so it must
     * stay open for as long as the list can be tapped.
     */
    private Realm realm;

    CategoryListRealmRecyclerViewAdapter(
            Context context,
            Realm realm,
            RealmResults<Category> realmResults,
            boolean automaticUpdate,
            boolean animateResults,
            String animateExtraColumnName) {

        super(context, realmResults, automaticUpdate, animateResults, animateExtraColumnName);
        this.realm = realm;
    }

    @Override
    public ViewHolder onCreateRealmViewHolder(ViewGroup viewGroup, int viewType) {
        // Every row uses the same card layout, so viewType is ignored. The inflater field comes
        // from the Realm adapter base class.
        return new ViewHolder(inflater.inflate(R.layout.speaker_view, viewGroup, false));
    }

    @Override
    public void onBindRealmViewHolder(ViewHolder holder, int position) {
        final Category category = realmResults.get(position);
        holder.mTextView.setText(category.realmGet$nameEnglish());

        // Ion loads the image only for a non-empty URL, with its load and fade-in animations
        // switched off and a text placeholder shown while the image arrives.
        if (category.realmGet$imageUrl() != null && !category.realmGet$imageUrl().isEmpty()) {
            Ion.with(holder.mImgView)
                    .animateLoad((Animation) null)
                    .animateIn((Animation) null)
                    .placeholder(new TextDrawable("Loading..."))
                    .load(category.realmGet$imageUrl());
        }

        // Example: a lectureCount of 12 gives the label "12 lectures".
        holder.mText_VidCount.setText(category.realmGet$lectureCount() + " lectures");
        // The card's language label is hidden for categories.
        holder.mText_language.setVisibility(View.GONE);

        holder.mImgView.setOnClickListener(v -> MainThreadBus.getInstance().post(new EventRealmDashboardClicked(realm.copyFromRealm(category))));
    }

    class ViewHolder extends RealmViewHolder {
        final View mView;
        final CardView mCard;
        final TextView mTextView;
        final TextView mText_VidCount;
        final ImageView mImgView;
        final TextView mText_language;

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
            // Appends the displayed name, in quotes, to the default holder description.
            return super.toString() + " '" + mTextView.getText() + "'";
        }
    }
}
