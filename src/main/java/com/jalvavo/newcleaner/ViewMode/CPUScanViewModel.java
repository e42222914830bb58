/*
 * Runs a boost-candidate scan and publishes the resulting JunkItem list through the result
 * LiveData, but not before MIN_SCAN_DURATION_MS has passed since scan was called. The scan
 * callback works out the time still remaining and either posts the publish step to the Handler or
 * runs it at once. onCleared drops any post still waiting.
 */
package com.jalvavo.newcleaner.ViewMode;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.os.Handler;

import com.jalvavo.basemodule.util.ResultCallback;
import com.jalvavo.newcleaner.boost.BoostLoader;
import com.jalvavo.newcleaner.boost.JunkItem;
import com.jalvavo.newcleaner.boost.ProcessCondition;

import java.util.List;

public class CPUScanViewModel extends ViewModel {


    public static final int MIN_SCAN_DURATION_MS = 2500;
    public final MutableLiveData<List<JunkItem>> result = new MutableLiveData<>();

    private final Handler handler = new Handler();

    @Override
    protected void onCleared() {
        super.onCleared();
        handler.removeCallbacksAndMessages(null);
    }

    public void scan(final ProcessCondition condition) {
        final long startTime = System.currentTimeMillis();
        BoostLoader.scanBoostCandidates(new ResultCallback<List<JunkItem>>() {
            @Override
            public void onResult(final List<JunkItem> list) {
                if (!condition.isActive()) return;
                
                // Remaining minimum time: a result arriving after 900 ms gives 2500 - 900 = 1600
                // ms of delay, while one arriving after 3000 ms gives -500 and is published
                // immediately.
                long delay = MIN_SCAN_DURATION_MS - (System.currentTimeMillis() - startTime);
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the condition can turn inactive during the delay.
                        if (!condition.isActive()) return;
                        result.setValue(list);
                    }
                };
                if (delay > 0) {
                    handler.postDelayed(r, delay);
                } else {
                    r.run();
                }
            }
        }, condition);
    }


}
