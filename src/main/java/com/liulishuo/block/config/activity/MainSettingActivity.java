/*
 * Hosts the main settings list and routes each row to a screen or action through protected hooks
 * that subclasses can override. onCreate only wires the click handlers. onResume re-reads the
 * colour scheme, the auto-stop flag and the reminder settings each time the screen comes to the
 * front, so changes made in ColorActivity or ReminderActivity show on return.
 */
package com.liulishuo.block.config.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.liulishuo.block.config.R;
import com.liulishuo.block.llsframe.activity.SubscriptionBaseFragmentActivity;
import com.liulishuo.block.llsframe.util.DateTimeHelper;

import java.util.Calendar;
import java.util.Date;

import app.ReminderConfig;
import app.SettingsManager;

public class MainSettingActivity extends SubscriptionBaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainSettingActivity.this.finish();
            }
        });
        findViewById(R.id.config_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAbout();
            }
        });
        findViewById(R.id.config_colour).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openColor();
            }
        });
        findViewById(R.id.config_reminder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openReminder();
            }
        });
        findViewById(R.id.config_clean).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clean();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        final ImageView badColorView = (ImageView) findViewById(R.id.config_colour_bad_color);
        final ImageView goodColorView = (ImageView) findViewById(R.id.config_colour_good_color);
        final ReminderConfig reminderConfig = ReminderConfig.getInstance();
        if (SettingsManager.getInstance().getColorScheme() == 2) {
            // Scheme 2 uses the grade2 colours and any other value uses grade1, the same split
            // ColorActivity uses.
            badColorView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.grade2_bad)));
            goodColorView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.grade2_good)));
        } else {
            badColorView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.grade1_bad)));
            goodColorView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.grade1_good)));
        }
        final Switch autostopSwitch = (Switch) findViewById(R.id.config_autostop_switch);
        // The listener is attached before the initial setChecked, so if the stored value differs
        // from the switch's current state, that call also fires it and writes the same value back
        // through setAutoStop.
        autostopSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autostopSwitch.setChecked(isChecked);
                reminderConfig.setAutoStop(isChecked);
            }
        });
        autostopSwitch.setChecked(reminderConfig.isAutoStop(false));

        final TextView reminderTime = (TextView) findViewById(R.id.config_reminder_time);
        Date date = reminderConfig.getReminderTime();
        // With no stored reminder time, the current time is shown instead, for example 09:07 when
        // the screen opens at 9:07.
        final Calendar c = DateTimeHelper.toCalendar(date != null ? date : new Date());
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        // Zero-padded 24-hour format, the same one ReminderActivity uses for its label.
        reminderTime.setText(String.format("%02d:%02d", h, m));
        ((TextView) findViewById(R.id.config_reminder_switch)).setText(reminderConfig.isReminderOn(true) ? "ON" : "OFF");
    }

    protected void openAbout() {
        launchActivity(AboutActivity.class);
    }

    protected void openColor() {
        launchActivity(ColorActivity.class);
    }

    protected void openReminder() {
        launchActivity(ReminderActivity.class);
    }

    /**
     * Left empty, so the clean row does nothing unless a subclass overrides this.
     */
    protected void clean() {
        // DO NOTHING.
    }
}
