package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Realm's io.realm.Realm (Realm 4 API): an in-memory store shared by every instance
 * in the process, meant for one thread. Model objects are read and written through their public
 * fields. Queries return the stored objects themselves, so setters called on them change the
 * store, as they change Realm's managed objects.
 */
public class Realm {

    /**
     * Stored objects of each model class in insertion order, the write-transaction flag and the
     * commit listeners.
     */
    static final class Store {
        final Map<Class<?>, List<Object>> tables = new HashMap<>();
        final List<Runnable> commitListeners = new ArrayList<>();
        boolean inTransaction;
        boolean notificationPending;

        @SuppressWarnings("unchecked")
        <E> List<E> table(Class<E> clazz) {
            List<Object> table = tables.get(clazz);
            if (table == null) {
                table = new ArrayList<>();
                tables.put(clazz, table);
            }
            return (List<E>) table;
        }
    }

    /**
     * A block of writes run by executeTransaction.
     */
    public interface Transaction {
        void execute(Realm realm);
    }

    private static Context initContext;
    private static Store store;

    final Store db;
    private boolean closed;

    private Realm(Store db) {
        this.db = db;
    }

    /**
     * Starts an empty store unless the application context is the one of the previous call: a
     * new Application (a new process, or a new Robolectric test) gets fresh data.
     */
    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != initContext) {
            initContext = app;
            store = new Store();
        }
    }

    public static synchronized Realm getDefaultInstance() {
        if (store == null)
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        return new Realm(store);
    }

    /**
     * Marks this instance closed. Data read through it stays readable.
     */
    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public void beginTransaction() {
        if (db.inTransaction)
            throw new IllegalStateException("The Realm is already in a write transaction.");
        db.inTransaction = true;
    }

    /**
     * Ends the write transaction and posts the commit listeners to the main looper.
     */
    public void commitTransaction() {
        checkInTransaction();
        endTransaction();
    }

    /**
     * Runs the block in a write transaction and commits it. If the block throws, the transaction
     * is ended (writes made so far stay, nothing is rolled back) and the exception is rethrown.
     */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null)
            throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (db.inTransaction)
                endTransaction();
            throw e;
        }
        commitTransaction();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz, null);
    }

    /**
     * Stores a copy of the object, or, when an object with the same primary key is stored, copies
     * the fields into that one (its position and identity stay). Returns the stored object; an
     * object that is already stored is returned as it is.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (object == null)
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        List<E> table = db.table((Class<E>) object.getClass());
        Field key = primaryKey(object.getClass());
        Object keyValue = read(key, object);
        for (E stored : table) {
            if (stored == object)
                return stored;
            if (RealmQuery.same(read(key, stored), keyValue)) {
                copyFields(object, stored);
                return stored;
            }
        }
        E copy = copy(object);
        table.add(copy);
        return copy;
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects)
            stored.add(copyToRealmOrUpdate(object));
        return stored;
    }

    /**
     * Creates an object with the model's no-arg constructor, sets its primary key and stores it.
     */
    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkInTransaction();
        Field key = primaryKey(clazz);
        Object keyValue = primaryKeyValue;
        if (keyValue instanceof Number && (key.getType() == int.class || key.getType() == Integer.class))
            keyValue = ((Number) keyValue).intValue();
        else if (keyValue instanceof Number && (key.getType() == long.class || key.getType() == Long.class))
            keyValue = ((Number) keyValue).longValue();
        List<E> table = db.table(clazz);
        for (E stored : table) {
            if (RealmQuery.same(read(key, stored), keyValue))
                throw new IllegalArgumentException("Primary key value already exists: " + keyValue);
        }
        E object = newInstance(clazz);
        write(key, object, keyValue);
        table.add(object);
        return object;
    }

    /**
     * A detached deep copy: later changes to it do not reach the store.
     */
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        return copy(realmObject);
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        List<E> copies = new ArrayList<>();
        for (E object : realmObjects)
            copies.add(copy(object));
        return copies;
    }

    /**
     * Runs the listener on the main looper after each write transaction of the current store
     * ends. Used by RealmBasedRecyclerViewAdapter.
     */
    static synchronized void addCommitListener(Runnable listener) {
        if (store == null)
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        if (!store.commitListeners.contains(listener))
            store.commitListeners.add(listener);
    }

    static synchronized void removeCommitListener(Runnable listener) {
        if (store != null)
            store.commitListeners.remove(listener);
    }

    void checkInTransaction() {
        if (!db.inTransaction)
            throw new IllegalStateException("Changing Realm data can only be done from inside a write transaction.");
    }

    /**
     * Several commits before the looper runs give one notification.
     */
    private void endTransaction() {
        final Store s = db;
        s.inTransaction = false;
        if (s.commitListeners.isEmpty() || s.notificationPending)
            return;
        s.notificationPending = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            s.notificationPending = false;
            for (Runnable listener : new ArrayList<>(s.commitListeners))
                listener.run();
        });
    }

    // Reflection on the public instance fields of model classes (inherited ones included)

    static Field field(Class<?> clazz, String name) {
        try {
            Field field = clazz.getField(name);
            if (!Modifier.isStatic(field.getModifiers()))
                return field;
        } catch (NoSuchFieldException ignored) {
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + clazz.getSimpleName() + ".");
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class) && !Modifier.isStatic(field.getModifiers()))
                return field;
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no @PrimaryKey field.");
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getSimpleName() + ": " + e, e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        E copy = newInstance((Class<E>) object.getClass());
        copyFields(object, copy);
        return copy;
    }

    /**
     * Copies every public instance field; list fields get a new RealmList (never null) and model
     * objects, in lists or not, are copied too.
     */
    private static void copyFields(Object from, Object to) {
        for (Field field : from.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers()))
                continue;
            Object value = read(field, from);
            if (RealmList.class.isAssignableFrom(field.getType())) {
                RealmList<Object> list = new RealmList<>();
                if (value != null) {
                    for (Object element : (List<?>) value)
                        list.add(element instanceof RealmModel ? copy(element) : element);
                }
                value = list;
            } else if (value instanceof RealmModel) {
                value = copy(value);
            }
            write(field, to, value);
        }
    }
}
