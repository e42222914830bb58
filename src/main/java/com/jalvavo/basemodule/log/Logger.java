/*
 * Static front for a single shared CommonLogger. The ...Tag methods, d and logStackTrace(String,
 * Throwable) set a thread-local tag on it and log at once, so the tag lasts for that one call.
 * forTag returns the same shared logger, so its tag applies to the next logging call made on that
 * thread. CommonLogger skips this class when naming the caller, so log lines point at the code
 * that called Logger.
 */
package com.jalvavo.basemodule.log;

import android.content.Context;

public class Logger {


    /**
     * One instance for all callers; its only per-call state is the thread-local tag and the file
     * buffer.
     */
    private static CommonLogger logger = new CommonLogger();

    public static CommonLogger forTag(String tag) {
        return logger.tag(tag);
    }

    public static void verbose(String msg, Object... args) {
        logger.verbose(msg, args);
    }

    public static void info(String msg, Object... args) {
        logger.info(msg, args);
    }

    public static void debug(String msg, Object... args) {
        logger.debug(msg, args);
    }

    public static void error(String msg, Object... args) {
        logger.error(msg, args);
    }
    public static void errorWithThrowable(Throwable tr, String msg, Object... args) {
        logger.errorWithThrowable(tr,msg, args);
    }
    public static void warn(String msg, Object... args) {
        logger.warn(msg, args);
    }
    public static void warnWithThrowable(Throwable tr, String msg, Object... args) {
        logger.warnWithThrowable(tr,msg, args);
    }

    /**
     * 打印堆栈信息
     */
    public static void logStackTrace(Throwable ex) {
        logger.logStackTrace(ex);
    }

    /**
     * 用于保存log的对外接口
     */
    public static void saveToFile(Context context, String msg, Object... args) {
        logger.saveToFile(context,msg,args);
    }
    //---------------------------tag,msg------------------------------------------

    public static void verboseTag(String tag, String Msg) {
        // With no arguments the message still goes through String.format, so a '%' in Msg can make
        // the logged text empty.
        logger.tag(tag).verbose(Msg);
    }

    public static void infoTag(String tag, String Msg) {
        logger.tag(tag).info(Msg);
    }

    public static void debugTag(String tag, String Msg) {
        logger.tag(tag).debug(Msg);
    }

    public static void errorTag(String tag, String Msg) {
        logger.tag(tag).error(Msg);
    }

    public static void warnTag(String tag, String Msg) {
        logger.tag(tag).warn(Msg);
    }

    public static void d(String tag, String msg, Object... args) {
        logger.tag(tag).debug(msg, args);
    }

    public static void logStackTrace(String tag, Throwable ex) {
        logger.tag(tag).logStackTrace(ex);
    }
}
