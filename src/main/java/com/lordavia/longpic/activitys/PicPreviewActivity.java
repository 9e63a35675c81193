package com.lordavia.longpic.activitys;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lordavia.longpic.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows a saved work: its title and all its images one under another, full width, scrolling.
 */
public class PicPreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pic_preview);

        ((TextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra("_title"));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        LinearLayout container = findViewById(R.id.image_container);
        // The extra must be present. A null list makes the loop below throw.
        ArrayList<String> paths = getIntent().getStringArrayListExtra("image_list");
        for (String path : paths) {
            ImageView imageView = new ImageView(this);
            // With adjustViewBounds and a wrap_content height, each view takes the height its
            // image's aspect ratio needs at full width.
            imageView.setAdjustViewBounds(true);
            container.addView(imageView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Not fitted to the screen height: a long slice keeps its pixels and the view scales
            // it to the full width.
            Glide.with(this).load(new File(path)).dontTransform().into(imageView);
        }
    }
}
