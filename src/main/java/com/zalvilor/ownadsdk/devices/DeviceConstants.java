package com.zalvilor.ownadsdk.devices;

/**
 * Mutable static values shared by the whole process. Most are filled by the DeviceInfos
 * constructor. sdkType and v are fixed at 1.
 */
public class DeviceConstants {

    //sdk key
    public static int appkey = 1;
    //fuse app版本号
    public static String fuseAppVer ;
    //android id
    public static String androidId ;
    //广告id
    public static String gaid ;
    //手机品牌
    public static String phoneBrand;
    //手机型号
    public static String phoneModel ;
    //语言
    public static String language ;
    //国家
    public static String country ;
    //时区
    public static String timezone ;
    //网络连接类型
    public static int network ;
    public static String brand ;
    //手机os
    public static String osVer ;
    //系统类型
    public static final int sdkType = 1;
    //版本号
    public static final int v = 1;
    /**
     * Cached instance returned by DeviceInfos.getDevices.
     */
    public static DeviceInfos deviceInfos;
    public static String lv ;
}
