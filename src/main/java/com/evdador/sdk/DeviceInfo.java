/*
 * Serializable bag of device properties with setters only. With no getters, the values are read
 * only by whole-object means such as the Java serialization that CacheStore uses. Every field is
 * written in that form, so the field set is effectively the cached file's format.
 */
package com.evdador.sdk;

import java.io.Serializable;

/**
 * The device's properties as DeviceInfoCollector gathers them; cached as "mobi_device".
 */
public class DeviceInfo implements Serializable {
    /**
     * The fixed serialVersionUID keeps earlier files readable after fields are added; changing a
     * field's type can still make CacheStore.readObject fail and return null.
     */
    private static final long serialVersionUID = 1L;

    private String abi;
    private String abi2;
    private String androidAdid;
    private String androidId;
    private int apkVersion;
    private String apkVersionName;
    private String arch;
    private String buildDate;
    private String buildName;
    private String cpuabi;
    /**
     * deviceType and device_Type are separate fields, each serialized on its own; serialization
     * matches fields by name, so renaming either one loses its stored value on the next read.
     */
    private String device;
    private String deviceType;
    private String device_Type;
    private String display_id;
    private String fingerPrint;
    private String imei;
    private String imsi;
    private String ip;
    private String kernelVersion;
    private String lanDisplay;
    /**
     * Latitude and longitude stay 0.0 until set, so an unset location cannot be told apart from
     * the point 0,0.
     */
    private double latitude;
    private double longitude;
    private String mac;
    private String manufacturer;
    /**
     * mcc and mnc are ints, so leading zeros are lost: a network code of 01 is stored the same as
     * 1.
     */
    private int mcc;
    private String memoryTotal;
    private int mnc;
    private int osVersion;
    private String osVersionName;
    private int otaVersion;
    private String productBrand;
    private String productModel;
    private String productName;
    private String screenDensity;
    private String screenFormat;
    private int screenHeight;
    private String screenSize;
    private int screenWidth;
    private int sdkInit;
    private String serialNumber;
    private long timestap;
    private String userAgent;

    /**
     * Setters store values exactly as given; none of them checks, trims or converts.
     */
    public void setAbi(String abi) { this.abi = abi; }
    public void setAbi2(String abi2) { this.abi2 = abi2; }
    public void setAndroidAdid(String androidAdid) { this.androidAdid = androidAdid; }
    public void setAndroidId(String androidId) { this.androidId = androidId; }
    public void setApkVersion(int apkVersion) { this.apkVersion = apkVersion; }
    public void setApkVersionName(String apkVersionName) { this.apkVersionName = apkVersionName; }
    public void setArch(String arch) { this.arch = arch; }
    public void setBuildDate(String buildDate) { this.buildDate = buildDate; }
    public void setBuildName(String buildName) { this.buildName = buildName; }
    public void setCpuabi(String cpuabi) { this.cpuabi = cpuabi; }
    public void setDevice(String device) { this.device = device; }
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    public void setDevice_Type(String device_Type) { this.device_Type = device_Type; }
    public void setDisplay_id(String display_id) { this.display_id = display_id; }
    public void setFingerPrint(String fingerPrint) { this.fingerPrint = fingerPrint; }
    public void setImei(String imei) { this.imei = imei; }
    public void setImsi(String imsi) { this.imsi = imsi; }
    public void setIp(String ip) { this.ip = ip; }
    public void setKernelVersion(String kernelVersion) { this.kernelVersion = kernelVersion; }
    public void setLanDisplay(String lanDisplay) { this.lanDisplay = lanDisplay; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public void setMac(String mac) { this.mac = mac; }
    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }
    public void setMcc(int mcc) { this.mcc = mcc; }
    public void setMemoryTotal(String memoryTotal) { this.memoryTotal = memoryTotal; }
    public void setMnc(int mnc) { this.mnc = mnc; }
    public void setOsVersion(int osVersion) { this.osVersion = osVersion; }
    public void setOsVersionName(String osVersionName) { this.osVersionName = osVersionName; }
    public void setOtaVersion(int otaVersion) { this.otaVersion = otaVersion; }
    public void setProductBrand(String productBrand) { this.productBrand = productBrand; }
    public void setProductModel(String productModel) { this.productModel = productModel; }
    public void setProductName(String productName) { this.productName = productName; }
    public void setScreenDensity(String screenDensity) { this.screenDensity = screenDensity; }
    public void setScreenFormat(String screenFormat) { this.screenFormat = screenFormat; }
    public void setScreenHeight(int screenHeight) { this.screenHeight = screenHeight; }
    public void setScreenSize(String screenSize) { this.screenSize = screenSize; }
    public void setScreenWidth(int screenWidth) { this.screenWidth = screenWidth; }
    public void setSdkInit(int sdkInit) { this.sdkInit = sdkInit; }
    public void setSerialNumber(String serialNumber) { this.serialNumber = serialNumber; }
    public void setTimestap(long timestap) { this.timestap = timestap; }
    public void setUserAgent(String userAgent) { this.userAgent = userAgent; }
}
