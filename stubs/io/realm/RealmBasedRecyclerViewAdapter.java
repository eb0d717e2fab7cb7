/*
 * The final RecyclerView hooks forward to the subclass's create and bind methods, and the item
 * count reads the results on each call, counting null results as zero.
 */
package io.realm;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * Stand-in for realm-recyclerview's io.realm.RealmBasedRecyclerViewAdapter: a RecyclerView
 * adapter over live RealmResults. With automaticUpdate on it redraws after every committed write
 * transaction while it is attached to a RecyclerView. Row animations are not done, so
 * animateResults and animateExtraColumnName are ignored.
 */
public abstract class RealmBasedRecyclerViewAdapter<T extends RealmModel, VH extends RealmViewHolder>
        extends RecyclerView.Adapter<VH> {

    protected RealmResults<T> realmResults;
    protected LayoutInflater inflater;
    private final Context context;
    private final boolean automaticUpdate;
    private final Runnable onCommit = this::notifyDataSetChanged;
    private int attachedRecyclerViews;

    public RealmBasedRecyclerViewAdapter(Context context, RealmResults<T> realmResults, boolean automaticUpdate,
                                         boolean animateResults, String animateExtraColumnName) {
        this.context = context;
        this.realmResults = realmResults;
        this.inflater = LayoutInflater.from(context);
        this.automaticUpdate = automaticUpdate;
    }

    public abstract VH onCreateRealmViewHolder(ViewGroup viewGroup, int viewType);

    public abstract void onBindRealmViewHolder(VH holder, int position);

    public Context getContext() {
        return context;
    }

    /**
     * Shows other results and redraws.
     */
    public void updateRealmResults(RealmResults<T> queryResults) {
        realmResults = queryResults;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return realmResults == null ? 0 : realmResults.size();
    }

    @Override
    public final VH onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return onCreateRealmViewHolder(viewGroup, viewType);
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        onBindRealmViewHolder(holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (automaticUpdate && attachedRecyclerViews++ == 0)
            Realm.addCommitListener(onCommit);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (automaticUpdate && attachedRecyclerViews > 0 && --attachedRecyclerViews == 0)
            Realm.removeCommitListener(onCommit);
    }
}
