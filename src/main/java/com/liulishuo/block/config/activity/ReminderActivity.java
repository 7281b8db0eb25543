/*
 * Lets the user set the reminder time with a time picker. The label and picker start from the
 * stored time, or from the current time if none is stored. Every picker change is saved to
 * ReminderConfig at once and echoed in the label.
 */
package com.liulishuo.block.config.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import com.liulishuo.block.config.R;
import com.liulishuo.block.llsframe.activity.BaseFragmentActivity;
import com.liulishuo.block.llsframe.util.DateTimeHelper;

import java.util.Calendar;
import java.util.Date;

import app.ReminderConfig;

public class ReminderActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_remind);

        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReminderActivity.this.finish();
            }
        });

        final ReminderConfig reminderConfig = ReminderConfig.getInstance();

        final TextView reminderTime = (TextView) findViewById(R.id.config_reminder_time);
        Date date = reminderConfig.getReminderTime();
        final Calendar calendar = DateTimeHelper.toCalendar(date != null ? date : new Date());
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        reminderTime.setText(String.format("%02d:%02d", h, m));

        final TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);
        timePicker.setCurrentHour(h);
        timePicker.setCurrentMinute(m);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                // The shared calendar is reset to now before the hour and minute are set, so the
                // saved Date is today at the chosen time, with seconds and milliseconds taken from
                // the current moment. Picking 07:05 stores today at 07:05.
                calendar.setTimeInMillis(System.currentTimeMillis());
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                ReminderConfig.getInstance().setReminderTime(calendar.getTime());
                reminderTime.setText(String.format("%02d:%02d", hour, minute));
            }
        });
    }
}
