package com.evdador.sdk;

/**
 * 设备属性监听
 */
public interface DeviceInfoListener {


    /**
     * 当前设备属性加载完成后，回调这个方法
     *
     * @param deviceInfo the canonical Device info for this device.
     */
    void onDeviceInfoLoaded(DeviceInfo deviceInfo);

}
