package com.misavan;

import android.app.Application;

/**
 * Application class; getInstance gives the app context to the scan tasks on worker threads.
 */
public class MyApplication extends Application {

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
