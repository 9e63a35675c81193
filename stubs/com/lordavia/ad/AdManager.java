/*
 * Stand-in for AdManager of the com.lordavia.ad SDK (the ad service). This stand-in serves no ads:
 * ads are off, no ad is counted, every unit id is empty and the native ads it creates load and
 * show nothing.
 */
package com.lordavia.ad;

import android.content.Context;

import com.lordavia.ad.loader.NativeAd;

public class AdManager {

    private static AdManager instance;

    private final Config config = new Config();
    private final Settings settings = new Settings();

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    // The provider, thresholds and configuration below decide when and which ads would show; no ad
    // ever shows here, so none of them is kept.
    public void setAdProvider(DefaultAdProvider provider) {
    }

    public void setLaunchThreshold(int launches) {
    }

    public void setShowThreshold(int shows) {
    }

    public void setAdConfig(String adConfig) {
    }

    public void setConfigFile(String fileName) {
    }

    public void init(Context context, String appId) {
    }

    public boolean isAdEnabled() {
        return false;
    }

    public int getNativeAdCount() {
        return 0;
    }

    public int getAdCount() {
        return 0;
    }

    public Config getConfig(String platform) {
        return config;
    }

    public Config getDefaultConfig() {
        return config;
    }

    public Config getAdConfig(String platform) {
        return config;
    }

    public Settings getSettings() {
        return settings;
    }

    public NativeAd createNativeAd(String platform, Context context, String unitId) {
        return new NativeAd();
    }

    public NativeAd createNativeAd(Context context, String unitId) {
        return new NativeAd();
    }

    public NativeAd createDefaultNativeAd(Context context, String unitId) {
        return new NativeAd();
    }

    /**
     * An ad platform's configuration; it holds no ad units, so every id and value is empty.
     */
    public static class Config {

        public String getUnitId(String placement) {
            return "";
        }

        public String getDefaultUnitId() {
            return "";
        }

        public String getString(String key) {
            return "";
        }
    }

    /**
     * The ad settings; no ad platform is in use.
     */
    public static class Settings {

        public String getPlatformName() {
            return "";
        }
    }
}
