/*
 * Hands the selected items and the condition to BoostTaskRunner.cleanAsync. In its completion
 * callback it publishes a fresh CPU temperature reading to stateLiveData for the page to observe.
 */
package com.jalvavo.newcleaner.ViewMode;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.boost.BoostTaskRunner;
import com.jalvavo.newcleaner.boost.JunkItem;
import com.jalvavo.newcleaner.boost.ProcessCondition;
import com.jalvavo.newcleaner.cpu.CpuDataUtils;

import java.util.List;

/**
 * Stops the apps chosen on the CPU cooler page, then gives the temperature read after that in
 * stateLiveData (degrees Celsius). The page answers with doneLiveData once it has saved the record.
 */
public class CPUCoolingViewModel extends ViewModel {
    public final MutableLiveData<String> doneLiveData = new MutableLiveData<>();
    public final MutableLiveData<Integer> stateLiveData = new MutableLiveData<>();

    public void startCooling(List<JunkItem> items, final ProcessCondition condition) {
        BoostTaskRunner.cleanAsync(MyApplication.Companion.getCurrentInstance(), items, new Runnable() {
            @Override
            public void run() {
                // LiveData.setValue must be called on the main thread, so this callback relies on
                // cleanAsync running it there.
                stateLiveData.setValue(CpuDataUtils.getTemperature());
            }
        }, condition);
    }
}
