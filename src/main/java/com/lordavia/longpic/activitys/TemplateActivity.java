package com.lordavia.longpic.activitys;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lordavia.longpic.R;
import com.lordavia.longpic.adapter.ModelPagerAdapter;
import com.lordavia.longpic.constant.ResourceIds;
import com.lordavia.longpic.entity.Model;
import com.lordavia.longpic.ui.FadePageTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * All templates: every template, one page each; a tap on a page opens the maker with it.
 */
public class TemplateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template);

        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new ModelPagerAdapter(false, createModels()));
        // false keeps the normal drawing order. The transformer runs on every scroll step.
        viewPager.setPageTransformer(false, new FadePageTransformer());

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * A new list on each call, in itemIds order, which is also the page order.
     */
    private List<Model> createModels() {
        List<Model> list = new ArrayList<>();
        // Built as MainActivity builds its ten, but for all the templates itemIds holds.
        for (int i = 0; i < ResourceIds.itemIds.length; i++) {
            // previewIds and tabIds must be at least as long as itemIds, or this throws. Index i
            // ties the three arrays to one template.
            Model model = new Model(ResourceIds.previewIds[i]);
            model.setTemplateLayoutId(ResourceIds.itemIds[i]);
            model.setItemLayoutId(ResourceIds.tabIds[i]);
            list.add(model);
        }
        return list;
    }
}
