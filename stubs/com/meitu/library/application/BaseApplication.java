/*
 * Stand-in for the maker's library class com.meitu.library.application.BaseApplication, which
 * cannot be had: the manifest's application, handing out the process's Application.
 */
package com.meitu.library.application;

import android.app.Application;

public class BaseApplication extends Application {
    private static Application application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }

    public static Application getApplication() {
        return application;
    }
}
