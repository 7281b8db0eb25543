/*
 * Shows the About settings screen. The back button closes it, the apps section is hidden, and the
 * version label reads "v" followed by the version name that DeviceInfo reports for this context.
 */
package com.liulishuo.block.config.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.block.config.R;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;

import app.lesson.DeviceInfo;

public class AboutActivity extends BaseFragmentActivity {

    private ViewGroup rootView;
    private ViewGroup appsRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about);
        rootView = (ViewGroup) findViewById(R.id.setting_about_root);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutActivity.this.finish();
            }
        });

        appsRoot = (ViewGroup) findViewById(R.id.setting_about_apps_root);
        // Hidden unconditionally, so nothing in this activity ever shows the apps section.
        appsRoot.setVisibility(View.GONE);

        ((TextView) findViewById(R.id.config_about_version)).setText("v" + DeviceInfo.getVersionName(this));
    }

}
