package com.lordavia.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class CoreApplication extends Application {

    /**
     * Starts on until a subclass calls setSplashAdEnabled.
     */
    private boolean splashAdEnabled = true;

    /**
     * Posts initChannelAds to the main looper, so it runs after the subclass's onCreate has
     * finished and AppConfig has been set.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The ad setup runs once per process, on the main thread, through the initChannelAds
        // override.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                initChannelAds();
            }
        });
    }

    public void setSplashAdEnabled(boolean splashAdEnabled) {
        this.splashAdEnabled = splashAdEnabled;
    }

    /**
     * Sets up the ads of the app's channel; the base has none.
     */
    public void initChannelAds() {
    }
}
