/*
 * Static wrappers around android.util.Log that log only while enabled is true, plus helpers that
 * split long messages and turn throwables into text.
 */
package com.jalvavo.basemodule.log;

import android.support.annotation.NonNull;
import android.util.Log;

import com.jalvavo.basemodule.util.AppConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class LogUtils {

    /**
     * Read on every call, so changing it at run time takes effect at once.
     */
    public static boolean enabled = AppConfig.DEBUG;
    private static int MAX_LENGTH = 2000;

    public static void i(String tag, @NonNull String msg) {
        if (enabled){
            Log.i(tag, msg);
        }
    }

    public static void d2(String tag, @NonNull String msg) {
        if (enabled){
            Log.d(tag, msg);
        }
    }

    public static void log(String tag, @NonNull String msg) {
        d2(tag, msg);
    }

    public static void e2(String tag, @NonNull String msg) {
        if (enabled){
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, @NonNull String msg) {
        if (enabled){
            Log.w(tag, msg);
        }
    }

    public static void eWithThrowable(String tag, @NonNull String msg, @NonNull Throwable ex) {
        if (enabled){
            Log.e(tag, msg, ex);
        }
    }

    /**
     * The first argument is used as the tag.
     */
    public static void logInfo(String msg, @NonNull String info) {
        if (enabled){
            Log.i(msg, info);
        }
    }

    public static void logLong(String logTag, String msg) {
        if (enabled){
            // Splits msg into MAX_LENGTH pieces logged at warn level: 4,500 characters give the
            // pieces 0-2000, 2000-4000 and 4000-4500, while exactly 2,000 characters are logged
            // whole; the loop stops after 100 pieces, so text past 200,000 characters is not
            // logged.
            int strLength = msg.length();
            int start = 0;
            int end = MAX_LENGTH;
            for (int i = 0; i < 100; i++) {
                //剩下的文本还是大于规定长度则继续重复截取并输出
                if (strLength > end) {
                    w(logTag, msg.substring(start, end));
                    start = end;
                    end = end + MAX_LENGTH;
                } else {
                    w(logTag, msg.substring(start, strLength));
                    break;
                }
            }
        }
    }

    public static void logThrowable(Throwable t) {
        if (enabled){
            // Logged with an empty tag; a cause chain holding an UnknownHostException gives an
            // empty message.
            Log.e("", throwableToString(t));
        }
    }

    public static String throwableToString(Throwable t) {
        // Unlike the same method in CommonLogger, any failure while rendering is caught here and
        // becomes an empty string.
        try {
            //异常链中含有UnknownHostException时不输出堆栈
            if (t == null) {
                return "";
            }
            for (Throwable iThrowable = t; iThrowable != null; iThrowable = iThrowable.getCause()) {
                if (iThrowable instanceof UnknownHostException) {
                    return "";
                }
            }
            StringWriter sw = new StringWriter();
            PrintWriter w = new PrintWriter(sw);
            t.printStackTrace(w);
            w.flush();
            return sw.toString();
        } catch (Exception e) {
            if (enabled){
                e.printStackTrace();
            }
            return "";
        }
    }
}
