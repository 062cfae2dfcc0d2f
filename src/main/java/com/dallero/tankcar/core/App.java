/*
 * Application subclass whose onCreate only runs the framework's own startup.
 */
package com.dallero.tankcar.core;

import android.app.Application;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
