/*
 * Two fixed pages built through the fragments' factories; any position other than 0 yields the PIN
 * page.
 */
package com.jalvavo.newcleaner.applock.module.launch.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalvavo.newcleaner.applock.module.launch.setup.SetPatternFragment;
import com.jalvavo.newcleaner.applock.module.launch.setup.SetPinFragment;

/**
 * The two ways to set a code: page 0 the pattern, page 1 the PIN.
 */
public class PasswordPagerAdapter extends FragmentPagerAdapter {

    public PasswordPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when a page is first needed and keeps that
        // fragment afterwards, so each factory normally runs once per page.
        return position == 0 ? SetPatternFragment.newInstance() : SetPinFragment.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }
}
