/*
 * Initializes Firebase when the application process starts, before any of its activities run.
 */
package com.brabevik.hilastudio;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;

public class MyApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }
}
