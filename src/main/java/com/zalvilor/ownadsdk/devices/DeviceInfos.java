/*
 * Collects the device's identifiers and settings once, keeps them in its own fields and copies
 * most of them into the static fields of DeviceConstants, where AdBaseData reads them. getDevices
 * caches the first object in DeviceConstants.deviceInfos. Every later caller therefore sees the
 * values as they were at that first call, so a later change of network or locale is not picked up.
 * toJson and toString render the stored fields, with sdkType and v fixed at 1.
 */
package com.zalvilor.ownadsdk.devices;

import android.content.Context;
import android.os.Build;

import com.zalvilor.ownadsdk.net.NetWorkUtil;
import com.zalvilor.ownadsdk.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfos {

    /**
     * 获取Android id
     */
    private String androidId;

    /**
     * 手机品牌
     */
    private String brand;

    /**
     * 手机型号
     */
    private String model;

    /**
     * Google广告Id
     */
    private String gaid;

    /**
     * 语言
     */
    private String language;

    /**
     * 网络类型
     *
     */
    private int network;


    /**
     * 系统版本
     */
    private String osVer;

    //系统类型
    private int sdkType=1;
    //版本号
    private int v =1;
    //时区
    private String timezone;
    //FUSE版本号
    private String fuseAppVer;
    //当前包名
    private String pkg;

    /**
     * JSONObject.put with a null value removes the key, so a field such as gaid that came back
     * null is left out of the JSON rather than sent as null.
     */
    public JSONObject toJson(){
        JSONObject obj = new JSONObject();
        try {
            obj.put("androidId",androidId);
            obj.put("brand",brand);
            obj.put("model",model);
            obj.put("gaid",gaid);
            obj.put("language",language);
            obj.put("network",network);
            obj.put("osVer",osVer);
            obj.put("sdkType",sdkType);
            obj.put("timezone",timezone);
            obj.put("fuseAppVer",fuseAppVer);
            obj.put("pkg",pkg);
            obj.put("v",v);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * context must be non-null. pkg is not copied to DeviceConstants, and brand goes to phoneBrand
     * rather than to DeviceConstants.brand.
     */
    public DeviceInfos(Context context) {

        androidId = Tools.getAndroidID(context);
        brand = Tools.getBrand();
        model = Tools.getPhoneModel();
        gaid = Tools.getAdvertisingID(context);
        // getLanguage gives only the language code, for example "en" for an English locale in the
        // United States, without the country.
        language = context.getResources().getConfiguration().locale.getLanguage();
        network =NetWorkUtil.getCurrentNetworkType(context);
        osVer =Build.VERSION.RELEASE;
        timezone= Tools.getCurrentTimeZone();
        fuseAppVer = Tools.getVersionName(context);
        pkg=context.getPackageName();

        DeviceConstants.androidId=androidId;
        DeviceConstants.phoneBrand=brand;
        DeviceConstants.phoneModel=model;
        DeviceConstants.gaid=gaid;
        DeviceConstants.language=language;
        DeviceConstants.network=network;
        DeviceConstants.osVer=osVer;
        DeviceConstants.timezone=timezone;
        DeviceConstants.fuseAppVer=fuseAppVer;
    }


    /**
     * Only the first call's context is used; later calls return the cached object whatever context
     * they pass.
     */
    public static DeviceInfos getDevices(Context context) {
        if(DeviceConstants.deviceInfos==null){
            DeviceConstants.deviceInfos = new DeviceInfos(context);
        }
        return DeviceConstants.deviceInfos;
    }


    /**
     * 获取Android id
     */
    public String getAndroidId() {
        return androidId;
    }

    /**
     * 获取Google广告Id
     */
    public String getGaid() {
        return gaid;
    }

    public String getLanguage() {
        return language;
    }


    /**
     * 获取网络连接类型
     */
    public int getNetwork() {
        return network;
    }


    public String getOsVer() {
        return osVer;
    }


    /**
     * 获取手机品牌
     */
    public String getBrand() {
        return brand;
    }

    /**
     * 获取手机型号
     */
    public String getModel() {
        return model;
    }

    //系统平台，常量值1
    public int getSdkType() {
        return sdkType;
    }

    //版本号，常量值1
    public int getV() {
        return v;
    }

    public String getTimezone() {
        return timezone;
    }

    /**
     * Leaves out fuseAppVer and pkg, which toJson does include.
     */
    @Override
    public String toString() {
        return "DeviceInfos{" +
                "androidId='" + androidId + '\'' +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", gaid='" + gaid + '\'' +
                ", language='" + language + '\'' +
                ", network=" + network +
                ", osVer='" + osVer + '\'' +
                ", sdkType=" + sdkType +
                ", timezone='" + timezone + '\'' +
                ", v=" + v +
                '}';
    }

}
