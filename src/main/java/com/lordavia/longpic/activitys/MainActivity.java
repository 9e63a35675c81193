/*
 * Drives the home screen: a horizontal pager of ten template previews, buttons that open the
 * template, cookbook, draft and settings screens, an optional ad button and helper-video button,
 * and an exit dialog on Back. onCreate counts the launch for the rate prompt, builds the pager and
 * wires the clicks. initViewPager picks a native ad loader for the ad channel and hands it to the
 * pager adapter. onResume loads that ad into the pager each time the screen returns, and onDestroy
 * releases the adapter.
 */
package com.lordavia.longpic.activitys;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.lordavia.ad.AdManager;
import com.lordavia.ad.loader.BaseAd;
import com.lordavia.ad.loader.NativeAd;
import com.lordavia.core.config.AppConfig;
import com.lordavia.core.helper.RateHelper;
import com.lordavia.longpic.R;
import com.lordavia.longpic.adapter.ModelPagerAdapter;
import com.lordavia.longpic.constant.ResourceIds;
import com.lordavia.longpic.ui.ScalePageTransformer;
import com.lordavia.longpic.entity.Model;
import com.tmall.ultraviewpager.UltraViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private UltraViewPager viewPager;
    private ModelPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lays content behind a transparent status bar on API 21 and later; older versions
            // keep the default bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_main);

        // Counts each creation of this screen as a start-up for the rate helper.
        RateHelper.increaseStartUpTimes(this);


        viewPager = findViewById(R.id.ultra_viewpager);
        // Keeps up to five pages on each side of the current one alive instead of rebuilding them.
        viewPager.setOffscreenPageLimit(5);
        initViewPager();
        findViewById(R.id.more_template).setOnClickListener(this);
        findViewById(R.id.my_cookbook).setOnClickListener(this);
        findViewById(R.id.draft).setOnClickListener(this);
        findViewById(R.id.iv_setting).setOnClickListener(this);
        View ad = findViewById(R.id.ad);

        // The ad button shows only when ads are enabled and the build uses a custom or default ad;
        // otherwise it is hidden.
        if (!AppConfig.getInstance().isAdEnabled() || !(AppConfig.getInstance().isCustomAd() || AppConfig.getInstance().isDefaultAd())) {
            ad.setVisibility(View.GONE);
        } else {
            ad.setVisibility(View.VISIBLE);
            findViewById(R.id.ad).setOnClickListener(this);
        }
        findViewById(R.id.ad).setOnClickListener(this);
        View helper = findViewById(R.id.helper);
        // Visibility follows the config flag, and the button gets a click listener only when it is
        // shown.
        if (AppConfig.getInstance().isHelperEnabled()) {
            helper.setVisibility(View.VISIBLE);
            helper.setOnClickListener(this);
        } else {
            helper.setVisibility(View.GONE);
        }
    }

    private void initViewPager() {
        viewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        pagerAdapter = new ModelPagerAdapter(false, createModels());
        final AdManager adManager = AdManager.getInstance();
        // An ad page is added only when ads are enabled, at least one native ad is configured, ads
        // were not removed, and the channel is not facebook.
        if (adManager.isAdEnabled() && adManager.getNativeAdCount() != 0 && !AppConfig.getInstance().isAdRemoved() && !AppConfig.getInstance().isFacebook()) {
            Model adBean = new Model();
            adBean.setAdName("_AD_1");
            adBean.setAd(true);
            pagerAdapter.addModel(adBean);
        }

        // Only xiaomi and qq get their own loaders; every other channel, facebook included, uses
        // the default config's unit id.
        NativeAd loader;
        if (AppConfig.getInstance().isXiaomi()) {
            String unitId = AdManager.getInstance().getConfig("xiaomi").getUnitId("item_list");
            loader = adManager.createNativeAd("xiaomi", this, unitId);
            loader.setAutoLoad(true);
        } else if (AppConfig.getInstance().isQq()) {
            String unitId = AdManager.getInstance().getConfig("qq").getUnitId("item_list");
            loader = adManager.createNativeAd("qq", this, unitId);
            loader.setAdStyle(1);
            loader.setAdHeight(240);
            loader.setAdStyle(5);
        } else {
            String unitId = adManager.getDefaultConfig().getDefaultUnitId();
            loader = adManager.createDefaultNativeAd(this, unitId);
        }
        // The loader is handed over even when no ad page was added, so onResume can still load it
        // through getAdLoader.
        pagerAdapter.setAdLoader(loader);
        loader.setAdListener(new BaseAd.AdListener() {

        });
        viewPager.setAdapter(pagerAdapter);
        // Each page takes 70% of the pager width so its neighbours show at the sides, pages use an
        // item ratio of 0.65, and the pager opens on the second page.
        viewPager.setMultiScreen(0.7F);
        viewPager.setItemRatio(0.65F);
        viewPager.setCurrentItem(1);
        viewPager.setPageTransformer(false, new ScalePageTransformer());
    }

    private List<Model> createModels() {
        List<Model> list = new ArrayList<>();
        // Ten models are built, so ResourceIds.previewIds must have at least ten entries; the other
        // two arrays may be shorter, and models past their length keep default layout ids.
        for (int i = 0; i < 10; i++) {
            Model model = new Model(ResourceIds.previewIds[i]);
            if (ResourceIds.itemIds.length > i) {
                model.setTemplateLayoutId(ResourceIds.itemIds[i]);
            }
            if (ResourceIds.tabIds.length > i) {
                model.setItemLayoutId(ResourceIds.tabIds[i]);
            }
            list.add(model);
        }
        return list;
    }

    @Override
    protected void showRateDialog() {
        RateHelper.showRateDialogIfNeeded(new WeakReference<Context>(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so the ad is requested again each time, with a span
        // count of 1.
        if (pagerAdapter != null && pagerAdapter.getAdLoader() != null) {
            pagerAdapter.getAdLoader().loadAd(viewPager, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed and opens the exit dialog instead of finishing. Its unit id is
            // chosen in the order facebook, xiaomi, qq, default config, and an empty string is
            // passed when ads are disabled.
            RateHelper.showBottomExitDialog(this, AdManager.getInstance().isAdEnabled() ? AppConfig.getInstance().isFacebook() ? AdManager.getInstance().getConfig("facebook").getUnitId("exit_menu") : AppConfig.getInstance().isXiaomi() ? AdManager.getInstance().getConfig("xiaomi").getUnitId("exit_menu") : AppConfig.getInstance().isQq() ? AdManager.getInstance().getConfig("qq").getUnitId("exit_menu") : AdManager.getInstance().getDefaultConfig().getDefaultUnitId() : "");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onClick(View view) {
        // One listener serves every button on this screen, dispatched by view id; ids without a
        // case do nothing.
        switch (view.getId()) {
            case R.id.more_template:
                startActivity(new Intent(this, TemplateActivity.class));
                break;
            case R.id.my_cookbook:
                startActivity(new Intent(this, CooksActivity.class));
                break;
            case R.id.draft:
                startActivity(new Intent(this, DraftListActivity.class));
                break;
            case R.id.iv_setting:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.ad:
                showAdPage();
                break;
            case R.id.helper:
                openHelperVideo();
                break;
        }
    }

    private void openHelperVideo() {
        // Tries the YouTube app through its URI scheme first and falls back to the same video in a
        // browser. If nothing handles the web intent either, the second startActivity throws.
        Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + "ccEkAqcDguk"));
        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://www.youtube.com/watch?v=" + "ccEkAqcDguk"));
        try {
            startActivity(appIntent);
        } catch (ActivityNotFoundException ex) {
            startActivity(webIntent);
        }
    }

}
