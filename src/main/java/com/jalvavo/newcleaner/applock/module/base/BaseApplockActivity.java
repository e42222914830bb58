/*
 * Base activity for the app-lock screens. Each instance adds itself to AppLockHelper's
 * foreground-activity collection in onCreate and removes itself in onDestroy. Every setContentView
 * overload then makes the status bar translucent and installs the layout's toolbar as the action
 * bar with an up arrow; tapping that arrow finishes the activity. requestPermission stores a
 * callback in a shared field, and the callback receives the answer either at once or later through
 * onRequestPermissionsResult.
 */
package com.jalvavo.newcleaner.applock.module.base;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.jalvavo.newcleaner.UI.activity.BaseActivity;
import com.jalvavo.newcleaner.applock.AppLockHelper;
import com.jalvavo.newcleaner.applock.module.view.BackView;
import com.facebook.ads.R;

/**
 * Base Activity, which adopt these features:
 * < Contains a Toolbar
 * < Transparent Status Bar
 */
public class BaseApplockActivity extends BaseActivity {
    /**
     * Holds whatever view setupToolbar found in the current layout; it is null when the layout has
     * no such view.
     */
    protected Toolbar toolbar;

    /**
     * Only the callback from the most recent requestPermission call is kept, so a second request
     * made before the first is answered takes over both results.
     */
    private PermissionCallback callback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate, and the matching removal in onDestroy limits the
        // collection to activities that have not been destroyed.
        AppLockHelper.getForegroundActivities().add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLockHelper.getForegroundActivities().remove(this);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload reruns the setup after inflation so that the toolbar lookup sees the new
        // views.
        setupViews();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setupViews();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setupViews();
    }

    /**
     * Lets subclasses that build their views without setContentView run the same status-bar and
     * toolbar setup.
     */
    protected void initBaseViews() {
        setupViews();
    }

    private void setupViews() {
        setTranslucentStatus();
        setupToolbar();
    }

    private void setupToolbar() {
        // Any exception here, for example from a layout without a toolbar, is printed and ignored,
        // and the screen is left without an up arrow.
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);

            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void hideToolbarShadow() {
        // Relies on setupToolbar having installed an action bar; otherwise getSupportActionBar()
        // has nothing to return.
        getSupportActionBar().setElevation(0.0F);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every item is reported as handled, but only the home arrow has an effect.
        return true;
    }

    protected void setTranslucentStatus() {
        final Window window = getWindow();
        // FLAG_TRANSLUCENT_STATUS exists from KitKat on, so older systems keep their normal status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 用于单个权限申请
     */
    public void requestPermission(String[] permissions, int requestCode, PermissionCallback callback) {
        try {
            this.callback = callback;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only permissions[0] is checked. If it is already granted, the callback fires
                // immediately with a one-element GRANTED array, even when more permissions were
                // passed.
                if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(permissions, requestCode);
                } else {
                    this.callback.onPermissionResult(requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
                }
            } else {
                // Below Marshmallow, permissions are granted at install time, so GRANTED is
                // reported without prompting.
                this.callback.onPermissionResult(requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
            }
        } catch (Exception e) {
            // Any exception, such as indexing an empty permissions array, is reported to the
            // callback as a single DENIED result.
            this.callback.onPermissionResult(requestCode, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (callback != null) {
            // An empty result array, which happens when the request is interrupted, becomes one
            // DENIED entry, so callers can always read grantResults[0].
            if (grantResults.length == 0) {
                grantResults = new int[]{PackageManager.PERMISSION_DENIED};
            }
            callback.onPermissionResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 获取返回按钮
     */
    public BackView getBackView() {
        // Returns null when the current layout has no back_view.
        return (BackView) findViewById(com.jalvavo.newcleaner.R.id.back_view);
    }

}
