/*
 * Configures the application at start-up: it loads app settings, decides whether splash ads run,
 * then gives the shared ad manager its provider, thresholds, ad config and config file before
 * initialising it. initChannelAds applies a channel ad strategy only for two named channels.
 */
package com.lordavia.longpic.application;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.DefaultAdProvider;
import com.lordavia.ad.strategy.ChannelAdStrategy;
import com.lordavia.core.CoreApplication;
import com.lordavia.core.config.AppConfig;

public class MyApp extends CoreApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.init("cn_pro", "");
        // Splash ads are switched off only when the build is neither the pro version nor has ads
        // removed.
        if (!AppConfig.getInstance().isProVersion() && !AppConfig.getInstance().isAdRemoved()) {
            setSplashAdEnabled(false);
        }
        AdManager.getInstance().setAdProvider(new DefaultAdProvider());
        initAdConfig();
    }

    private void initAdConfig() {
        AdManager adManager = AdManager.getInstance();
        adManager.setLaunchThreshold(7);
        adManager.setAdConfig(AppConfig.getInstance().getAdConfig());
        adManager.setShowThreshold(15);
        adManager.setConfigFile("config.json");
        // init comes last so the thresholds, ad config and config file set above are already in
        // place when it runs.
        adManager.init(this, "");
    }

    @Override
    public void initChannelAds() {
        String channel = AppConfig.getInstance().getChannel();
        if ("flyme".equals(channel) || "qihoo360".equals(channel))
            ChannelAdStrategy.apply(this, "v1", channel);
    }
}
