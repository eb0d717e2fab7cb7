package io.realm;

import java.util.ArrayList;

/**
 * Stand-in for Realm's io.realm.RealmList (Realm 4 API): a plain ordered list, used for list
 * fields of model classes. The in-memory Realm copies it element by element when it copies the
 * object holding it.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}
