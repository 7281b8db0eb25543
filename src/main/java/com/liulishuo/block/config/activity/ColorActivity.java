/*
 * Lets the user pick one of two colour schemes for score highlighting. On creation, the stored
 * scheme decides which checkmark is visible, which HTML description is shown and which swatch is
 * drawn. Each option's click handler updates the marks, writes the scheme to SettingsManager, then
 * refreshes the description and swatch. Any stored scheme value other than 2 is shown as scheme 1.
 */
package com.liulishuo.block.config.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.liulishuo.block.config.R;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;

import app.SettingsManager;

public class ColorActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_color);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ColorActivity.this.finish();
            }
        });

        final TextView descText = (TextView) findViewById(R.id.config_colour_desc);
        // Both descriptions are parsed from HTML once here, so the click handlers can swap between
        // them without parsing again.
        final Spanned desc1Spanned = Html.fromHtml(getString(R.string.config_colour_desc_1));
        final Spanned desc2Spanned = Html.fromHtml(getString(R.string.config_colour_desc_2));
        descText.setText(SettingsManager.getInstance().getColorScheme() == 2 ? desc2Spanned : desc1Spanned);

        final ImageView swatchImage = (ImageView) findViewById(R.id.config_color_image);
        if (SettingsManager.getInstance().getColorScheme() == 2) {
            findViewById(R.id.config_colour_1_mark).setVisibility(View.GONE);
            findViewById(R.id.config_colour_2_mark).setVisibility(View.VISIBLE);
            swatchImage.setImageDrawable(createSwatch(2));
        } else {
            findViewById(R.id.config_colour_1_mark).setVisibility(View.VISIBLE);
            findViewById(R.id.config_colour_2_mark).setVisibility(View.GONE);
            swatchImage.setImageDrawable(createSwatch(1));
        }
        findViewById(R.id.config_colour_1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.config_colour_1_mark).setVisibility(View.VISIBLE);
                findViewById(R.id.config_colour_2_mark).setVisibility(View.GONE);
                SettingsManager.getInstance().setColorScheme(1);
                // The scheme is read back after being set, so the text follows what
                // SettingsManager actually holds.
                descText.setText(SettingsManager.getInstance().getColorScheme() == 2 ? desc2Spanned : desc1Spanned);
                swatchImage.setImageDrawable(createSwatch(1));
            }
        });
        findViewById(R.id.config_colour_2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.config_colour_1_mark).setVisibility(View.GONE);
                findViewById(R.id.config_colour_2_mark).setVisibility(View.VISIBLE);
                SettingsManager.getInstance().setColorScheme(2);
                descText.setText(SettingsManager.getInstance().getColorScheme() == 2 ? desc2Spanned : desc1Spanned);
                swatchImage.setImageDrawable(createSwatch(2));
            }
        });
    }

    /**
     * Returns a transparent drawable whatever the scheme; because it is protected, a subclass can
     * override it to draw real swatches.
     */
    protected Drawable createSwatch(int scheme) {
        return new ColorDrawable(Color.TRANSPARENT);
    }
}
