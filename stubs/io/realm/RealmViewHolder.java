package io.realm;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Stand-in for realm-recyclerview's io.realm.RealmViewHolder: the base view holder of
 * RealmBasedRecyclerViewAdapter.
 */
public class RealmViewHolder extends RecyclerView.ViewHolder {

    public RealmViewHolder(View itemView) {
        super(itemView);
    }
}
