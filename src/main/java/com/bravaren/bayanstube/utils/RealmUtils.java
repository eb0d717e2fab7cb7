/*
 * Runs Realm write transactions without letting errors escape, derives the next integer id for a
 * model class, and hands out an open Realm. Both transaction helpers close the instance they used
 * once they finish.
 */
package com.bravaren.bayanstube.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import io.realm.Realm;

public class RealmUtils
{
    /**
     * Runs the transaction on the given Realm, or on a new default instance when realm is null.
     * The instance is closed in finally either way, so a caller that passes its own Realm must not
     * use it afterwards. Any throwable is logged and swallowed. Realm cancels the write when the
     * transaction throws, so the caller gets no signal of failure.
     */
    public static void executeTransaction(Realm realm, @NonNull Realm.Transaction transaction)
    {
        if(realm == null)
            realm = Realm.getDefaultInstance();

        try
        {
            realm.executeTransaction(transaction);
        }
        catch (Throwable throwable)
        {
            Log.e("executeTransaction", throwable.getMessage());
        }
        finally
        {
            close(realm);
        }
    }

    public static void executeTransaction(@NonNull Realm.Transaction transaction)
    {
        // realm stays null if getDefaultInstance throws, and close then skips it.
        Realm realm = null;
        try
        {
            realm = Realm.getDefaultInstance();
            realm.executeTransaction(transaction);
        }
        catch (Throwable throwable)
        {
            Log.e("executeTransaction", throwable.getMessage());
        }
        finally
        {
            close(realm);
        }

    }

    private static void close(@Nullable Realm realm)
    {
        if(realm != null)
        {
            realm.close();
        }
    }

    /**
     * Returns the largest id of clazz plus one; for example, a max of 41 gives 42. On an empty
     * table max yields null, so intValue throws and 1 is returned after logging. A class without
     * an id field ends the same way. A max of Integer.MAX_VALUE overflows to a negative number and
     * is reset to 1.
     */
    public static int getNextId(Class clazz, @NonNull Realm realm)
    {
        int nextId = 1;
        try
            {
            nextId = realm.where(clazz).max("id").intValue() + 1;

            if(nextId <= 0)
                nextId = 1;
        }
        catch (Exception ex)
        {
            Log.w("Realm Utils Ex", "Exception in generating id for " + clazz.toString());
        }

        return nextId;
    }

    /**
     * Returns realm when it is open, otherwise a new default instance, so the caller cannot tell
     * from the result whether it got a fresh instance.
     */
    public static Realm getRealm(Realm realm)
    {
        if(realm == null || realm.isClosed())
            realm = Realm.getDefaultInstance();

        return realm;
    }
}
