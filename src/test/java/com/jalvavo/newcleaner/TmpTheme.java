package com.jalvavo.newcleaner;
import android.app.Application;
import android.content.ComponentName;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
@RunWith(RobolectricTestRunner.class)
public class TmpTheme {
    @Test
    public void t() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("THEME app=" + Integer.toHexString(app.getApplicationInfo().theme) + " R=" + Integer.toHexString(R.style.AppTheme)
          + " splash=" + Integer.toHexString(app.getPackageManager().getActivityInfo(new ComponentName(app, "com.jalvavo.newcleaner.UI.activity.SplashActivity"), 0).theme) + " R=" + Integer.toHexString(R.style.AppTheme_NoActionBar));
    }
}
