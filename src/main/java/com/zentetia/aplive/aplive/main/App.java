package com.zentetia.aplive.aplive.main;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps the application context that Utils reads for every preference call.
 */
public class App extends Application {

    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
