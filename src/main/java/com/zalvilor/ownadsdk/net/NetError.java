/*
 * Holds integer error codes 5 to 9. HttpPostRequest reports NET_RESPOND_ERROR when reading a reply
 * fails.
 */
package com.zalvilor.ownadsdk.net;

public final class NetError {

    public static final int NETWORK_TIMEOUT = 5;
    /**非法参数*/
    public static final int NET_ILLEGAL_ERROR = 6;
    /**网络连接错误*/
    public static final int NET_CONNECTION_ERROR = 7;
    /**网络请求异常*/
    public static final int NET_REUEST_ERROR = 8;
    /**返回内容异常*/
    public static final int NET_RESPOND_ERROR = 9;

}
