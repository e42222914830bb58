package com.jalvavo.newcleaner.boost;

import android.app.Application;
import android.content.Context;

import com.jalvavo.basemodule.util.ActivityTracker;
import com.jalvavo.basemodule.util.SystemUtils;
import com.jalvavo.newcleaner.boost.autoboost.AutoBoostReadyManager;
import com.jalvavo.newcleaner.cpu.CpuDataUtils;

public class AppInitializer {
    
    /**
     * CpuDataUtils is set up in every process. The filter unpack, screen receiver and activity
     * tracking happen only in the main (UI) process, whose name SystemUtils gives as EMPTY. Other
     * processes reach FilterDatabase.getInstance without initDBAsync, so it throws there until the
     * filter file exists.
     */
    public static void init(Context context) {
        CpuDataUtils.init(context);
        
        String processName = SystemUtils.getProcessName(context);
        if (SystemUtils.EMPTY.equals(processName)) {
            FilterDatabase.initDBAsync(context);
            AutoBoostReadyManager.registerScreenReceiver(context);
            ActivityTracker.getInstance().register((Application) context.getApplicationContext());
        }
    }
}
