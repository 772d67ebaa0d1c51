package com.syvotec.woreply;

import android.app.Application;

/**
 * The application object.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
