package com.bravaren.bayanstube;

import android.app.Application;

import com.google.firebase.FirebaseApp;

import io.realm.Realm;

/**
 * Starts Realm and Firebase before any screen, receiver or service of the app runs.
 */
public class BayansTubeApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Realm.init(this);
        FirebaseApp.initializeApp(this);
    }
}
