package com.lordavia.core.config;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * What the app does on its distribution channel, e.g. "cn_pro", "facebook", "xiaomi" or "qq". A
 * channel ending in "_pro" is the paid build: no ads.
 */
public class AppConfig {

    /**
     * Null until init runs, so getInstance returns null before then. A second init replaces the
     * instance.
     */
    private static AppConfig instance;

    private final String channel;
    private final String adConfig;

    private AppConfig(String channel, String adConfig) {
        this.channel = channel;
        this.adConfig = adConfig;
    }

    public static void init(String channel, String adConfig) {
        instance = new AppConfig(channel, adConfig);
    }

    public static AppConfig getInstance() {
        return instance;
    }

    public String getChannel() {
        return channel;
    }

    public String getAdConfig() {
        return adConfig;
    }

    public boolean isProVersion() {
        // Only the suffix counts: "cn_pro" is pro, "pro_cn" is not. A null channel throws here.
        return channel.endsWith("_pro");
    }

    public boolean isAdRemoved() {
        return isProVersion();
    }

    public boolean isAdEnabled() {
        return !isAdRemoved();
    }

    /**
     * Ads of the channel's own network: Facebook, Xiaomi or QQ.
     */
    public boolean isCustomAd() {
        // The matches are exact and case-sensitive, so "Facebook" falls to the default network.
        return isFacebook() || isXiaomi() || isQq();
    }

    /**
     * Ads of the default network, on every other channel.
     */
    public boolean isDefaultAd() {
        // This is also true on pro channels. isAdEnabled alone decides whether ads show at all.
        return !isCustomAd();
    }

    /**
     * QQ ads go into a list row's inner ad_container, as ModelPagerAdapter does for its ad page.
     */
    public boolean isAdInline() {
        return isQq();
    }

    public boolean isFacebook() {
        return "facebook".equals(channel);
    }

    public boolean isXiaomi() {
        return "xiaomi".equals(channel);
    }

    public boolean isQq() {
        return "qq".equals(channel);
    }

    /**
     * The helper video, the rate prompt and the comment prompt are on for every channel.
     */
    public boolean isHelperEnabled() {
        return true;
    }

    public boolean isRateEnabled() {
        return true;
    }

    public boolean isCommentEnabled() {
        return true;
    }

    /**
     * Opens the package's page in a market app, or the Google Play web page when no app takes the
     * market link.
     */
    public void openMarket(Context context, String packageName) {
        try {
            // Throws ActivityNotFoundException when no installed app handles market: links.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // If nothing handles the web link either, this second call throws to the caller.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
