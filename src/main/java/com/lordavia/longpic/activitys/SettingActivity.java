/*
 * Settings screen: inflates activity_setting, sends the back icon to the normal back handling and
 * sends the rate_app entry to RateHelper.goToMarket.
 */
package com.lordavia.longpic.activitys;

import android.os.Bundle;
import android.view.View;

import com.lordavia.core.helper.RateHelper;
import com.lordavia.longpic.R;

/**
 * Settings: a back button and an entry that opens the app's market page to rate it.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.rate_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SettingActivity.this is needed here, since a plain this would be the anonymous
                // listener and not the activity.
                RateHelper.goToMarket(SettingActivity.this);
            }
        });
    }
}
