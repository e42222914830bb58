/*
 * Plain mutable record; ClickReporter fills every field except versionName before inserting it.
 */
package com.evdador.sdk;

/**
 * A row of the mt table: the referrer and click link kept for a package.
 */
public class ResultData {
    public String name;
    public String value;
    public String clickUrl;
    public int sendTime;
    public String cacheTime;
    public int flag;
    public String versionName;
    public String transactionId;
}
