/*
 * Serves the template preview pages to a ViewPager, where a model flagged as an ad becomes a
 * native ad page. Template pages show ResourceIds.previewIds[position], and a tap opens
 * MakerActivity with that model's template and item layout ids. The ad page's view is kept in a
 * WeakReference. When the page is created again the same view is re-added and the ad rebound,
 * instead of inflating and loading anew. release frees the loader and drops that cached view.
 */
package com.lordavia.longpic.adapter;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lordavia.ad.loader.NativeAd;
import com.lordavia.core.config.AppConfig;
import com.lordavia.longpic.R;
import com.lordavia.longpic.activitys.MakerActivity;
import com.lordavia.longpic.constant.ResourceIds;
import com.lordavia.longpic.entity.Model;
import com.lordavia.longpic.entity.NativeAdItem;
import com.lordavia.longpic.utils.ScreenUtils;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 1. 适配模板预览
 * 2. 可以嵌入原生广告
 *
 */
public class ModelPagerAdapter extends PagerAdapter {
    /**
     * A weak reference, so the cache does not keep the view alive on its own. If the view has been
     * collected, the next ad page is inflated and loaded again.
     */
    private WeakReference<ViewGroup> adViewRef = null; // 缓存的广告视图
    private List<Model> models;
    private boolean adsEnabled;
    private NativeAd adLoader;

    public ModelPagerAdapter(boolean enabled,List<Model> models) {
        adsEnabled = enabled;
        this.models = models;
    }

    // 添加模板数据
    public void addModel(Model model){
        models.add(model);
    }

    // 获取模板的类型：其中广告Item要单独处理
    private int getItemType(int position){
        // Storing a Model in a NativeAdItem variable means Model is a NativeAdItem type. A null
        // entry gives type 2, which instantiateItem handles like a template page.
        NativeAdItem model = getModel(position);

        if(model == null){
            return 2;
        }

        if(model.isAd()){
            return 1; // 广告
        }

        return 0;
    }

    // 获取某个位置的模板布局信息
    public Model getModel(int position){
        return models.get(position);
    }

    @Override
    public int getCount() {
        // A null model list yields zero pages instead of failing.
        return models != null ? models.size() : 0;
    }

    public void setAdLoader(NativeAd loader){
        this.adLoader = loader;
    }

    public NativeAd getAdLoader(){
        return this.adLoader;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position) {
        int itemType = getItemType(position);       // 获取模板的类型
        View v = null;
        if(itemType == 1){                          // 原生广告处理
            // The cached view is added to the container again, so it must already have been
            // detached by destroyItem; addView throws IllegalStateException for a view that still
            // has a parent.
            if (adViewRef != null && adViewRef.get() != null) {
                v = adViewRef.get();
                container.addView(v);
                ViewGroup adContainer = (ViewGroup)v;
                setupAdContainer(adContainer);
            } else {
                v = LayoutInflater.from(container.getContext()).inflate(R.layout.item_native_ad, container, false);
                // The 30dp padding, 90px at 3x density, is set on the pager container itself and
                // stays there after this page is destroyed.
                if(!AppConfig.getInstance().isQq()) {
                    int padding = ScreenUtils.dpToPx(container.getContext(), 30);
                    container.setPadding(0, padding, 0, padding);
                }
                container.addView(v);
                ViewGroup adContainer = (ViewGroup)v;
                adViewRef = new WeakReference<>(adContainer);
                // On QQ builds the ad is loaded into the inner ad_container child when that child
                // exists, and otherwise into the inflated root.
                if(AppConfig.getInstance().isQq()){
                    View child = adContainer.findViewById(R.id.ad_container);
                    if(child!=null){
                        adContainer = (ViewGroup) child;
                    }
                }
                // The ad is loaded only into an empty container with a loader set, so a container
                // that already holds ad views is not loaded a second time.
                if(adContainer.getChildCount()==0&&getAdLoader()!=null) {
                    getAdLoader().loadAd(adContainer, 1);
                }
            }
        }
        else{
            v = LayoutInflater.from(container.getContext()).inflate(R.layout.item_custom_imageview, container, false);
            if (v instanceof ImageView) {
                ImageView imageView = (ImageView) v;
                // The image is taken from previewIds by page position, so that array must have an
                // entry for every model position.
                imageView.setImageResource(ResourceIds.previewIds[position]);
                // The listener captures the page position and looks up the model only when tapped.
                imageView.setOnClickListener(new ModelClickListener(position));
            }
            container.addView(v);
        }
        return v;
    }

    /**
     * Used only when the cached ad view is reused. It resets the background for the build type,
     * then rebinds the ad with bindAd at index 0. On QQ builds without the inner ad_container,
     * bindAd receives null.
     */
    private void setupAdContainer(ViewGroup adContainer) {
        if (AppConfig.getInstance().isQq()) {
            ViewCompat.setBackground(adContainer, null);
        } else {
            adContainer.setBackgroundResource(R.drawable.corner_transparent_white_shape);
        }
        if (getAdLoader() != null) {
            ViewGroup contentContainer = adContainer;
            if (AppConfig.getInstance().isQq()) {
                View child = adContainer.findViewById(R.id.ad_container);
                if (child != null) {
                    contentContainer = (ViewGroup) child;
                } else {
                    contentContainer = null;
                }
            }
            getAdLoader().bindAd(contentContainer, 0);
        }
    }

    private class ModelClickListener implements View.OnClickListener {
        private int position = 0;

        ModelClickListener(int position){
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Reads the model at click time, so it follows whatever the shared models list holds
            // at that index.
            Model model = models.get(position);
            Intent intent = new Intent(v.getContext(), MakerActivity.class);
            intent.putExtra("template_layout_id", model.getTemplateLayoutId());
            intent.putExtra("child_layout_id", model.getItemLayoutId());
            v.getContext().startActivity(intent);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int itemType = getItemType(position);
        // Only detaches the view. The ad view itself stays in the weak cache for reuse.
        container.removeView((View) object);
    }

    /**
     * Releases the ad loader if one is set and clears the cached ad view, so a later ad page is
     * inflated fresh.
     */
    public void release(){
        if(getAdLoader() != null){
            getAdLoader().release();
        }
        if (adViewRef != null) {
            adViewRef.clear();
            adViewRef = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page is keyed by its own view, since instantiateItem returns the view as the page
        // object.
        return view == o;
    }
}
