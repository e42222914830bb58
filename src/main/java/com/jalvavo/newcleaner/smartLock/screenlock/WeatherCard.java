package com.jalvavo.newcleaner.smartLock.screenlock;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Date;

/**
 * The clock card above the weather: the time and the date, refreshed each time the page shows.
 */
public class WeatherCard extends ScreenLockModule {

    private TextView timeText;
    private TextView dateText;

    public WeatherCard(Context context, ViewGroup holder) {
        super(context, holder);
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
        dateText.setText(DateFormat.format("EEEE, MMM d", now));
    }

    @Override
    public void onShow() {
        loadData();
    }

    @Override
    public void release() {
    }

    @Override
    public void onClick(View v) {
    }
}
