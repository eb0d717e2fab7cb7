// Stand-in for the Firebase Realtime Database client class ValueEventListener: the callback a
// query delivers its data to, once on registration and again after every change under its path.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
