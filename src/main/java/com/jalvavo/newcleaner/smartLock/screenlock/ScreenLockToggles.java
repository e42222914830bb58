/*
 * Builds the quick-toggle row of a lock-screen module: flashlight, Wi-Fi, mobile data, Bluetooth
 * and airplane mode, plus cleaner, CPU and booster shortcuts that open MainActivity with a tag.
 * initViews must run first. It looks up the views and system services, then wires the listeners
 * and registers four broadcast receivers that repaint each icon when its system state changes.
 * onShow repaints every icon from the current state, and onClick dispatches by view id to a toggle
 * or a settings screen. release unregisters the receivers and frees any legacy camera held for the
 * torch.
 */
package com.jalvavo.newcleaner.smartLock.screenlock;

import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvavo.newcleaner.MyApplication;
import com.jalvavo.newcleaner.R;
import com.jalvavo.newcleaner.UI.activity.MainActivity;
import com.jalvavo.newcleaner.UI.widget.CircleProgressBar;
import com.jalvavo.newcleaner.boost.BoostInfoUtil;
import com.jalvavo.newcleaner.util.RomUtils;

import java.lang.reflect.Method;

/**
 * 手机锁屏创建的控件
 */

public class ScreenLockToggles extends ScreenLockModule {

    /**
     * Touch feedback: a pressed icon grows to 110% of its size and returns to 100% when the finger
     * lifts.
     */
    private static final float SCALE_PRESSED = 1.1f; //按下的放大倍数
    private static final float SCALE_NORMAL = 1.0f; //正常状态的放大倍数


    /**
     * Receivers are created in registerReceivers and unregistered in release; each one repaints
     * only its own icon.
     */
    private BroadcastReceiver bluetoothReceiver;
    private BroadcastReceiver wifiReceiver;
    private BroadcastReceiver airplaneReceiver;
    private BroadcastReceiver dataReceiver;
    /**
     * Legacy camera held open only while the torch is on below API 23; null otherwise, and
     * released in toggleTorch or release.
     */
    private Camera camera = null;

    public ScreenLockToggles(Context context, ViewGroup holder) {
        super(context, holder);
    }

    private RelativeLayout boosterLayout;
    private ImageView cleanerIcon;
    private ImageView cpuIcon;
    private ImageView flashlightIcon;
    private ImageView wifiIcon;
    private ImageView dataIcon;
    private ImageView bluetoothIcon;
    private ImageView airplaneIcon;


    private LinearLayout flashlightLayout;
    private LinearLayout wifiLayout;
    private LinearLayout bluetoothLayout;
    private LinearLayout dataLayout;
    private LinearLayout airplaneLayout;

    /**
     * hasFlash stays false if the feature check throws, so the flashlight tile then shows a toast
     * instead of toggling.
     */
    private boolean hasFlash;
    /**
     * Tracks the torch state this class last set; it is never read back from the hardware.
     */
    private boolean torchOn;

    private BluetoothManager bluetoothManager;
    private WifiManager wifiManager;
    private CameraManager cameraManager;

    private CircleProgressBar memProgress;
    private CircleProgressBar boosterView;

    private TextView wifiNameText;

    @Override
    public void initViews() {
        try {
            hasFlash = context.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH);
        } catch (Exception e) {
        }
        boosterLayout = (RelativeLayout) rootView.findViewById(R.id.screenlock_booster_layout);
        cleanerIcon = (ImageView) rootView.findViewById(R.id.locker_bottom_cleaner);
        cpuIcon = (ImageView) rootView.findViewById(R.id.locker_bottom_cpu);
        flashlightIcon = (ImageView) rootView.findViewById(R.id.locker_flashligth);
        dataIcon = (ImageView) rootView.findViewById(R.id.locker_mobile_data);
        wifiIcon = (ImageView) rootView.findViewById(R.id.locker_wifi);
        bluetoothIcon = (ImageView) rootView.findViewById(R.id.locker_bluetooth);
        airplaneIcon = (ImageView) rootView.findViewById(R.id.locker_airplane);

        flashlightLayout = (LinearLayout) rootView.findViewById(R.id.screenlock_flashlight_layout);
        wifiLayout = (LinearLayout) rootView.findViewById(R.id.screenlock_wifi_layout);
        bluetoothLayout = (LinearLayout) rootView.findViewById(R.id.screenlock_bluetooth_layout);
        airplaneLayout = (LinearLayout) rootView.findViewById(R.id.screenlock_airplane_layout);
        dataLayout = (LinearLayout) rootView.findViewById(R.id.screenlock_data_layout);

        memProgress = (CircleProgressBar) rootView.findViewById(R.id.locker_mem_progress);
        boosterView = (CircleProgressBar) rootView.findViewById(R.id.locker_boo_icon);
        wifiNameText = (TextView) rootView.findViewById(R.id.locker_wifi_name);


        // CameraManager is fetched only on API 23 and later, the same condition under which
        // toggleTorch uses it; older devices go through the legacy Camera field instead.
        if (Build.VERSION.SDK_INT >= 23)
            cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // The services are fetched before registerReceivers, which dereferences bluetoothManager,
        // and before any refresh reads them.
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Click wiring comes before receiver registration; both depend on the views and managers
        // looked up above.
        bindClickListeners();
        registerReceivers();
    }

    @Override
    public void loadData() {
    }

    /**
     * Each receiver re-reads the live state rather than the intent extras, so the icon matches
     * whatever the system reports when the broadcast is delivered.
     */
    private void registerReceivers() {
        bluetoothReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The adapter is checked again here because getAdapter can return null on a device
                // without Bluetooth.
                if (bluetoothManager.getAdapter() != null) {
                    updateBluetoothIcon(bluetoothManager.getAdapter().isEnabled());
                }
            }
        };

        airplaneReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshAirplaneIcon();
            }
        };
        wifiReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A Wi-Fi radio that is still enabling already counts as on, see isWifiEnabled.
                updateWifiIcon(isWifiEnabled());
            }
        };
        dataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any connectivity change triggers a reflective re-read of the mobile data
                // setting.
                refreshDataIcon();
            }
        };

        // A fresh filter is built for each receiver, so each one is subscribed to a single action.
        IntentFilter filter = new IntentFilter();

        // ACTION_STATE_CHANGED is a static constant; here it is read through the adapter instance
        // returned by getAdapter.
        filter.addAction(bluetoothManager.getAdapter().ACTION_STATE_CHANGED);
        context.registerReceiver(bluetoothReceiver, filter);

        filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        context.registerReceiver(wifiReceiver, filter);

        filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(dataReceiver, filter);

        filter = new IntentFilter(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        context.registerReceiver(airplaneReceiver, filter);

    }

    private void bindClickListeners() {
        // One shared listener gives each toggle icon the grow-on-press effect.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setScaleX(SCALE_PRESSED);
                        v.setScaleY(SCALE_PRESSED);
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setScaleX(SCALE_NORMAL);
                        v.setScaleY(SCALE_NORMAL);
                        break;
                }
                // Returning false leaves the event unconsumed, so the touch can still reach normal
                // click handling.
                return false;
            }
        };
        flashlightIcon.setOnTouchListener(onTouchListener);
        dataIcon.setOnTouchListener(onTouchListener);
        wifiIcon.setOnTouchListener(onTouchListener);
        bluetoothIcon.setOnTouchListener(onTouchListener);
        airplaneIcon.setOnTouchListener(onTouchListener);

        // The layouts and shortcut icons all route their clicks to onClick in this class, which
        // switches on the view id.
        boosterLayout.setOnClickListener(this);
        cleanerIcon.setOnClickListener(this);
        cpuIcon.setOnClickListener(this);
        flashlightLayout.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);
        bluetoothLayout.setOnClickListener(this);
        dataLayout.setOnClickListener(this);
        airplaneLayout.setOnClickListener(this);

        // The data tile is hidden when hasSimCard reports either no SIM or an unknown SIM state.
        if (hasSimCard(context)) {
            dataLayout.setVisibility(View.VISIBLE);
        } else {
            dataLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShow() {
        // The receivers only report changes, so the full state is re-read each time the lock
        // screen appears.
        super.onShow();
        refreshAll();
    }

    /**
     * Both progress rings show the same used-memory percentage from BoostInfoUtil.
     */
    public void updateBoostProgress() {
        boosterView.setProgress(BoostInfoUtil.getUsedPercent());
        memProgress.setProgress(BoostInfoUtil.getUsedPercent());
    }

    private void refreshAll() {
        updateWifiIcon(isWifiEnabled());
        refreshDataIcon();

        // On a device with no Bluetooth adapter this step is skipped and the icon keeps its
        // previous image.
        if (bluetoothManager != null && bluetoothManager.getAdapter() != null) {
            updateBluetoothIcon(bluetoothManager.getAdapter().isEnabled());
        }
        refreshAirplaneIcon();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The cleaner, CPU and booster shortcuts pass a tag to MainActivity and close the lock
        // screen. The data and airplane tiles open system settings instead of switching the state
        // here.
        switch (v.getId()) {
            case R.id.locker_bottom_cleaner:
                launchMainActivity("smartlock_clean");
                break;
            case R.id.locker_bottom_cpu:
                launchMainActivity("smartlock_cpu");
                break;
            case R.id.screenlock_flashlight_layout:
                // Without a flash unit the tap only shows a toast.
                if (hasFlash)
                    toggleTorch();
                else
                    Toast.makeText(MyApplication.Companion.getCurrentInstance(), R.string.locker_bottom_torch, Toast.LENGTH_SHORT).show();
                break;
            case R.id.screenlock_wifi_layout:
                toggleWifi();
                break;
            case R.id.screenlock_data_layout:
                openDataSettings();
                break;
            case R.id.screenlock_bluetooth_layout:
                toggleBluetooth();
                break;
            case R.id.screenlock_airplane_layout:
                openAirplaneSettings();
                break;
            case R.id.screenlock_booster_layout:
                launchMainActivity("smartlock_booster");
                break;
        }
    }

    @Override
    public void release() {
        // Each unregister is wrapped on its own, so a receiver that throws, for example one that
        // was never registered, does not stop the others from being removed.
        try {
            context.unregisterReceiver(bluetoothReceiver);
        } catch (Exception e) {
        }
        try {
            context.unregisterReceiver(wifiReceiver);
        } catch (Exception e) {
        }
        try {
            context.unregisterReceiver(dataReceiver);
        } catch (Exception e) {
        }
        try {
            context.unregisterReceiver(airplaneReceiver);
        } catch (Exception e) {
        }
        // The legacy camera is stopped and released and the torch flag reset, so a later toggle
        // starts from off.
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            camera = null;
            torchOn = false;
        }
    }

    /**
     * The tag goes into the smartlock_args extra, for example smartlock_clean for the cleaner
     * shortcut; the lock screen is dismissed after the activity is started.
     */
    private void launchMainActivity(String s) {
        Intent tent = new Intent(context, MainActivity.class);
        tent.putExtra("smartlock_args", s);
        context.startActivity(tent);
        dismiss();
    }

    /**
     * On API 23 and later the torch is switched through CameraManager on camera id "0". Below that
     * it is lit by opening the legacy camera, setting torch flash mode and starting a preview.
     * Exceptions are only printed; torchOn and the icon flip after the attempt either way.
     */
    private void toggleTorch() {
        if (!torchOn) {
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    cameraManager.setTorchMode("0", true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Opening is skipped when a camera is already held, so the same device is not
                // opened twice.
                if (camera == null) {
                    try {
                        camera = Camera.open();
                        Camera.Parameters p = camera.getParameters();
                        p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        camera.setParameters(p);
                        camera.startPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            torchOn = true;
            flashlightIcon.setImageResource(R.drawable.ic_lock_light);
        } else {
            if (Build.VERSION.SDK_INT >= 23) {
                try {
                    cameraManager.setTorchMode("0", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Stopping the preview and releasing the camera turns the legacy torch off;
                // clearing the field makes the next toggle reopen it.
                if (camera != null) {
                    try {
                        camera.stopPreview();
                        camera.release();
                        camera = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            torchOn = false;
            flashlightIcon.setImageResource(R.drawable.ic_lock_light_close);
        }
    }

    /**
     * The icon is set to the requested state at once; the Wi-Fi receiver repaints it from the real
     * state when the broadcast arrives.
     */
    private void toggleWifi() {
        if (isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
            updateWifiIcon(false);
        } else {
            wifiManager.setWifiEnabled(true);
            updateWifiIcon(true);
        }
    }

    private boolean isWifiEnabled() {
        // ENABLING also counts as on, so a tap during start-up turns Wi-Fi off rather than
        // requesting it on again.
        return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED || wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING;
    }

    private void updateWifiIcon(boolean on) {
        if (on) {
            wifiIcon.setImageResource(R.drawable.ic_lock_wifi);
            // The SSID is read 2000 ms later on the main thread. Each call with on set to true
            // posts its own delayed update.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    RomUtils.refreshWifiInfo(context);
                    wifiNameText.setText(RomUtils.getSsid());
                }
            }, 2000);
        } else {
            wifiIcon.setImageResource(R.drawable.ic_lock_wifi_close);
            // When Wi-Fi is off, the label falls back to the generic Wi-Fi string.
            wifiNameText.setText(context.getResources().getString(R.string.screen_lock_wifi));
        }
    }

    private boolean isAirplaneModeOff() {
        // Any value other than 1, including the default 0 used when the setting is absent, is
        // treated as airplane mode off.
        int isAirplaneModeOff = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        return isAirplaneModeOff != 1;
    }

    private void openDataSettings() {
        try {
            // On the ROM ids sys_emui and sys_miui the plain roaming-settings intent is used;
            // otherwise the same action is pinned to the stock Settings data-usage activity. Both
            // set FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a
            // context that is not an activity.
            if (RomUtils.detectRom().equals("sys_emui")
                    || RomUtils.detectRom().equals("sys_miui")) {
                Intent network = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                network.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(network);
            } else {
                Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                ComponentName cn = new ComponentName("com.android.settings",
                        "com.android.settings.Settings$DataUsageSummaryActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cn);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            // If starting either intent throws, the lock screen is dismissed instead.
            dismiss();
        }
    }

    private void openAirplaneSettings() {
        Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * getMobileDataEnabled is looked up and invoked by reflection with no arguments, passed as
     * null arrays; any failure is printed and reported as disabled.
     */
    private boolean isMobileDataEnabled() {
        boolean iSconnect = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Class<?> cmClass = cm.getClass();
        Class<?>[] argClasses = null;
        Method method = null;
        Object[] argObject = null;
        try {
            method = cmClass.getMethod("getMobileDataEnabled", argClasses);
            iSconnect = (Boolean) method.invoke(cm, argObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iSconnect;
    }

    private void refreshDataIcon() {
        dataIcon.setImageResource(isMobileDataEnabled() ? R.drawable.ic_lock_data : R.drawable.ic_lock_data_close);
    }

    private void toggleBluetooth() {
        // Without an adapter the tap does nothing. Otherwise the icon is set right away, and the
        // state-change broadcast repaints it once the adapter has switched.
        if (bluetoothManager != null && bluetoothManager.getAdapter() != null) {
            if (bluetoothManager.getAdapter().isEnabled()) {
                bluetoothManager.getAdapter().disable();
                updateBluetoothIcon(false);
            } else {
                bluetoothManager.getAdapter().enable();
                updateBluetoothIcon(true);
            }
        }
    }

    private void updateBluetoothIcon(boolean on) {
        bluetoothIcon.setImageResource(on ? R.drawable.ic_lock_bluetooth : R.drawable.ic_lock_bluetooth_close);
    }

    private void refreshAirplaneIcon() {
        // Airplane mode off maps to the ic_lock_flight_close icon, and on maps to ic_lock_flight.
        airplaneIcon.setImageResource(isAirplaneModeOff() ? R.drawable.ic_lock_flight_close : R.drawable.ic_lock_flight);
    }

    /**
     * 判断手机是否安装sim卡。
     */
    public boolean hasSimCard(Context context) {
        // Only SIM_STATE_ABSENT and SIM_STATE_UNKNOWN count as no SIM; every other state, such as
        // ready or PIN required, returns true.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telephonyManager.getSimState();
        boolean result = true;
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // 没有SIM卡
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
        }
        return result;


    }
}
