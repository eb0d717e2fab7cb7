package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for Realm's io.realm.RealmQuery (Realm 4 API): in-memory, a list of conditions joined
 * by AND over the stored objects of one class (or over the rows of a RealmResults). Adding a
 * condition changes this query and returns it. Numbers compare by value whatever their type
 * (int, long, Integer...).
 */
public class RealmQuery<E extends RealmModel> {

    private interface Condition {
        boolean test(Object row);
    }

    final Realm realm;
    final Class<E> clazz;
    /**
     * When set, the query runs over this results' current rows instead of the whole class.
     */
    private final RealmResults<E> parent;
    private final List<Condition> conditions;

    RealmQuery(Realm realm, Class<E> clazz, RealmResults<E> parent) {
        this.realm = realm;
        this.clazz = clazz;
        this.parent = parent;
        this.conditions = new ArrayList<>();
    }

    /**
     * A copy whose conditions no longer follow this query's.
     */
    private RealmQuery(RealmQuery<E> query) {
        this.realm = query.realm;
        this.clazz = query.clazz;
        this.parent = query.parent;
        this.conditions = new ArrayList<>(query.conditions);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        Field field = Realm.field(clazz, fieldName);
        return add(row -> same(fold(Realm.read(field, row), casing), fold(value, casing)));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        Field field = Realm.field(clazz, fieldName);
        return add(row -> same(Realm.read(field, row), value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        Field field = Realm.field(clazz, fieldName);
        return add(row -> same(Realm.read(field, row), value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        Field field = Realm.field(clazz, fieldName);
        return add(row -> !same(Realm.read(field, row), value));
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        return in(fieldName, (Object[]) values);
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return in(fieldName, (Object[]) values);
    }

    /**
     * The field contains the text; a null field or text matches nothing.
     */
    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        Field field = Realm.field(clazz, fieldName);
        return add(row -> {
            Object fieldValue = Realm.read(field, row);
            return fieldValue != null && value != null
                    && ((String) fold(fieldValue, casing)).contains((String) fold(value, casing));
        });
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(new RealmQuery<>(this), new String[0], new Sort[0]);
    }

    public RealmResults<E> findAllSorted(String fieldName) {
        return findAllSorted(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> findAllSorted(String fieldName, Sort sortOrder) {
        return new RealmResults<>(new RealmQuery<>(this), new String[]{fieldName}, new Sort[]{sortOrder});
    }

    public RealmResults<E> findAllSorted(String fieldName1, Sort sortOrder1, String fieldName2, Sort sortOrder2) {
        return new RealmResults<>(new RealmQuery<>(this),
                new String[]{fieldName1, fieldName2}, new Sort[]{sortOrder1, sortOrder2});
    }

    /**
     * The first matching object, or null if none matches.
     */
    public E findFirst() {
        List<E> rows = rows();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return rows().size();
    }

    /**
     * The largest value of a numeric field, or null when no object matches.
     */
    public Number max(String fieldName) {
        Field field = Realm.field(clazz, fieldName);
        Number max = null;
        for (E row : rows()) {
            Number value = (Number) Realm.read(field, row);
            if (value != null && (max == null || compare(value, max) > 0))
                max = value;
        }
        return max;
    }

    /**
     * The matching objects, in the order of the class's store (or of the parent results).
     */
    List<E> rows() {
        List<E> rows = new ArrayList<>();
        for (E row : parent != null ? parent.rows() : realm.db.table(clazz)) {
            boolean matches = true;
            for (Condition condition : conditions)
                matches = matches && condition.test(row);
            if (matches)
                rows.add(row);
        }
        return rows;
    }

    private RealmQuery<E> in(String fieldName, Object[] values) {
        if (values == null || values.length == 0)
            throw new IllegalArgumentException("Non-empty 'values' must be provided.");
        Field field = Realm.field(clazz, fieldName);
        return add(row -> {
            Object fieldValue = Realm.read(field, row);
            for (Object value : values) {
                if (same(fieldValue, value))
                    return true;
            }
            return false;
        });
    }

    private RealmQuery<E> add(Condition condition) {
        conditions.add(condition);
        return this;
    }

    private static Object fold(Object value, Case casing) {
        return casing == Case.INSENSITIVE && value instanceof String ? ((String) value).toLowerCase(Locale.ROOT) : value;
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number)
            return compare(a, b) == 0;
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Orders null first, numbers by value and anything else by its natural order.
     */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a == null || b == null)
            return a == null ? (b == null ? 0 : -1) : 1;
        if (a instanceof Number && b instanceof Number) {
            Number x = (Number) a;
            Number y = (Number) b;
            boolean decimal = x instanceof Double || x instanceof Float || y instanceof Double || y instanceof Float;
            return decimal ? Double.compare(x.doubleValue(), y.doubleValue()) : Long.compare(x.longValue(), y.longValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
