/*
 * The clock card. The super call finds the views and fills them once, then the constructor
 * registers for the system's minute tick, which calls loadData again, and onShow refreshes the
 * card on every resume. release unregisters the receiver, so it must run exactly once per
 * constructed card.
 */
package com.jalvavo.newcleaner.smartLock.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

/**
 * The clock card above the weather: the time and the date, refreshed each minute while the page
 * lives and each time it shows.
 */
public class WeatherCard extends ScreenLockModule {

    private TextView timeText;
    private TextView dateText;
    private final BroadcastReceiver minuteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadData();
        }
    };

    public WeatherCard(Context context, ViewGroup holder) {
        super(context, holder);
        // Registered after super, because the receiver field is only initialized once the super
        // constructor has returned.
        context.registerReceiver(minuteReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
    }

    @Override
    public void initViews() {
        timeText = (TextView) rootView.findViewById(com.jalvavo.newcleaner.R.id.screenlock_time);
        dateText = (TextView) rootView.findViewById(com.jalvavo.newcleaner.R.id.screenlock_date);
    }

    @Override
    public void loadData() {
        Date now = new Date();
        timeText.setText(DateFormat.getTimeFormat(context).format(now));
        // The pattern gives the weekday, short month and day of month, with names from the device
        // locale, while the time line follows the user's 12/24-hour setting.
        dateText.setText(DateFormat.format("EEEE, MMM d", now));
    }

    @Override
    public void onShow() {
        loadData();
    }

    @Override
    public void release() {
        context.unregisterReceiver(minuteReceiver);
    }

    @Override
    public void onClick(View v) {
    }
}
