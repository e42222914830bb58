package com.evdador.sdk;

/**
 * 广告超类
 */
public abstract class BaseAd {


    /**
     * 获取广告源表示
     *
     * @return 广告源表示
     */
    public abstract AdSource getAdSource();

    /**
     * 获取广告的包名
     *
     * @return 广告的包名
     */
    public abstract String getPackageName();

    /**
     * 返回继承的广告
     *
     * @return 继承的广告
     */
    public abstract AD convert();
}
