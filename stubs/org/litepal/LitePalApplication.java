/*
 * A small stand-in for the LitePal library, written from the app's calls, over
 * android.database.sqlite. The application class keeps the application context for LitePal.
 */
package org.litepal;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context from the moment the application is created.
 */
public class LitePalApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
