package io.realm;

import java.lang.reflect.Field;
import java.util.AbstractList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Realm's io.realm.RealmResults (Realm 4 API): in-memory and live, a read-only list
 * that runs its query (and sort) again on every read, so changes to the store show in it at once.
 * An iterator walks the rows as they were when it was made, so objects changed while iterating
 * are neither skipped nor repeated.
 */
public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final Field[] sortFields;
    private final Sort[] sortOrders;

    RealmResults(RealmQuery<E> query, String[] sortFieldNames, Sort[] sortOrders) {
        this.query = query;
        this.sortFields = new Field[sortFieldNames.length];
        for (int i = 0; i < sortFieldNames.length; i++)
            sortFields[i] = Realm.field(query.clazz, sortFieldNames[i]);
        this.sortOrders = sortOrders;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(rows()).iterator();
    }

    /**
     * A query over exactly the rows of these results.
     */
    public RealmQuery<E> where() {
        return new RealmQuery<>(query.realm, query.clazz, this);
    }

    /**
     * Deletes the objects of these results from the store; needs a write transaction. Returns
     * false when there was nothing to delete.
     */
    public boolean deleteAllFromRealm() {
        query.realm.checkInTransaction();
        Set<E> doomed = Collections.newSetFromMap(new IdentityHashMap<>());
        doomed.addAll(rows());
        boolean deleted = false;
        for (Iterator<E> stored = query.realm.db.table(query.clazz).iterator(); stored.hasNext(); ) {
            if (doomed.contains(stored.next())) {
                stored.remove();
                deleted = true;
            }
        }
        return deleted;
    }

    List<E> rows() {
        List<E> rows = query.rows();
        if (sortFields.length > 0) {
            Collections.sort(rows, (a, b) -> {
                for (int i = 0; i < sortFields.length; i++) {
                    int order = RealmQuery.compare(Realm.read(sortFields[i], a), Realm.read(sortFields[i], b));
                    if (order != 0)
                        return sortOrders[i] == Sort.DESCENDING ? -order : order;
                }
                return 0;
            });
        }
        return rows;
    }
}
