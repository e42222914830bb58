/*
 * Asks whether to enable beta news, then moves on to AppListActivity. onCreate records the guide
 * as seen. The yes and no buttons each log a beta_news event with the choice, store it in
 * AppLockSettings and open the app list. Back and the toolbar back button open the app list
 * without storing any choice.
 */
package com.jalvavo.newcleaner.applock.module.launch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvavo.basemodule.stat.UltraAnalytics;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.applock.module.base.BaseApplockActivity;
import com.jalvavo.newcleaner.applock.config.AppLockSettings;

public class NewsGuideActivity extends BaseApplockActivity implements View.OnClickListener
{

    private TextView yesView;
    private TextView noView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_guide);
        setupToolbar();
        // Marked as seen as soon as the screen is created, before any choice is made.
        AppLockSettings.getInstance(getBaseContext()).setNewsGuideSeen(true);
    }

    private void setupToolbar()
    {
        if (getBackView() != null)
        {
            getBackView().setTitleBackClickedListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    openAppList();
                }
            });
        }

        yesView = (TextView) findViewById(R.id.news_guide_yes_tv);
        noView = (TextView) findViewById(R.id.news_guide_no_tv);

        yesView.setOnClickListener(this);
        noView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.news_guide_yes_tv)
        {
            UltraAnalytics.newEvent("beta_news")
                .put("status", "yes")
                .send();
            AppLockSettings.getInstance(getApplicationContext()).setBetaNewsEnabled(true);
            openAppList();
        }
        else if (v.getId() == R.id.news_guide_no_tv)
        {
            UltraAnalytics.newEvent("beta_news")
                .put("status", "no")
                .send();
            AppLockSettings.getInstance(getApplicationContext()).setBetaNewsEnabled(false);
            openAppList();
        }
    }

    /**
     * Every exit path comes through here: it starts AppListActivity and closes this screen.
     */
    public void openAppList()
    {
        startActivity(new Intent(this, AppListActivity.class));
        super.finish();
    }

    @Override
    public void onBackPressed()
    {
        openAppList();
    }
}
