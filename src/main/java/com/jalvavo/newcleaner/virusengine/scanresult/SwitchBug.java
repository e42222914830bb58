/*
 * Reports which protections are switched off: detect returns a status-1 BugInfo whose details name
 * a missing app-lock password and disabled real-time protection.
 */
package com.jalvavo.newcleaner.virusengine.scanresult;

import com.jalvavo.newcleaner.applock.common.PasswordManager;
import com.jalvavo.newcleaner.util.PreferenceHelper;
import com.jalvavo.newcleaner.virusengine.VirusEngine2;
import com.jalvavo.newcleaner.virusengine.entry.BugInfo;

import java.util.ArrayList;

public class SwitchBug extends BugCheck {
    @Override
    public BugInfo detect() {
        BugInfo info = new BugInfo(1, "SwitchBug", "", "", "");
        ArrayList<String> resultList = new ArrayList<>();

        if (!PasswordManager.getInstance(VirusEngine2.getInstance().getContext()).havePwd()) {
            resultList.add("applock_no_use");
        }
        // The preference defaults to false, so an unset value counts as disabled and adds the
        // entry.
        if (!((Boolean) PreferenceHelper.get("real_time_protect_enable", Boolean.valueOf(false)))) {
            resultList.add("real_time_no_use");
        }
        info.details = resultList;
        return info;
    }
}
