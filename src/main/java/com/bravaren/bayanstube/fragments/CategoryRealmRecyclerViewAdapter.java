/*
 * Binds each Category in a live Realm result set to an inflated card. Binding writes the English
 * name and a lecture count, and starts an Ion image load when the category has a non-empty image
 * URL. It also sets a click listener that posts an EventRealmDashboardClicked for that category on
 * the shared MainThreadBus. Row inflation and change tracking come from the
 * RealmBasedRecyclerViewAdapter base, which reads the results passed to the constructor.
 */
package com.bravaren.bayanstube.fragments;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.ViewGroup;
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

class CategoryRealmRecyclerViewAdapter extends RealmBasedRecyclerViewAdapter<Category, CategoryRealmRecyclerViewAdapter.ViewHolder> {

    private Realm realm;

    /**
     * Looks up each child view once per inflated card, so rebinding a recycled card reuses these
     * references instead of searching the view tree again.
     */
    class ViewHolder extends RealmViewHolder {
        final TextView mText_VidCount;
        final TextView mTextView;
        final TextView mText_language;
        final ImageView mImgView;
        final CardView mCard;
        final View mView;

        ViewHolder(View v) {
            super(v);
            mView = v;
            mCard = v.findViewById(R.id.card_view);
            mTextView = v.findViewById(R.id.text_view);
            mText_VidCount = v.findViewById(R.id.text_video_count);
            mImgView = v.findViewById(R.id.image_view);
            mText_language = v.findViewById(R.id.text_language);
        }

        @Override
        public String toString() {
            return super.toString() + " " + "'" + mTextView.getText() + "'";
        }
    }

    /**
     * The results, update flag, animation flag and extra column name go straight to the base
     * adapter, which serves them back as realmResults during binding.
     */
    CategoryRealmRecyclerViewAdapter(Context context, Realm realm, RealmResults<Category> realmResults, boolean automaticUpdate, boolean animateResults, String animateExtraColumnName) {
        super(context, realmResults, automaticUpdate, animateResults, animateExtraColumnName);
        this.realm = realm;
    }

    @Override
    public ViewHolder onCreateRealmViewHolder(ViewGroup viewGroup, int viewType) {
        View categoryView = inflater.inflate(R.layout.category_view, viewGroup, false);
        return new ViewHolder(categoryView);
    }

    @Override
    public void onBindRealmViewHolder(ViewHolder holder, int position) {
        // Declared final so the click lambda below captures the category bound at this position.
        final Category category = realmResults.get(position);
        holder.mTextView.setText(category.getNameEnglish());

        // A null or empty URL skips the load entirely, so Ion is only handed a non-empty URL;
        // while loading, the card shows a text placeholder and no fade animations.
        if (category.getImageUrl() != null && !category.getImageUrl().isEmpty()) {
            Ion.with(holder.mImgView)
                    .animateLoad(null)
                    .animateIn(null)
                    .placeholder(new TextDrawable("Loading..."))
                    .load(category.getImageUrl());
        }
        // A count of 3 renders as "3 lectures".
        holder.mText_VidCount.setText(category.getLectureCount() + " lectures");
        holder.mCard.setOnClickListener(v -> MainThreadBus.getInstance().post(new EventRealmDashboardClicked(category)));
    }

}
