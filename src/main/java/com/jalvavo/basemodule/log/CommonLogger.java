/*
 * Formats Android log lines and can also append them to a text file. A tag set with tag() is kept
 * per thread and used by the next enabled logging call on that thread, after which the default TAG
 * applies again. Each message is formatted with String.format and prefixed with the thread name
 * and id, and with the first calling class and method outside the logging classes. saveToFile
 * builds a dated line in a shared StringBuffer and appends it to a file on external storage.
 */
package com.jalvavo.basemodule.log;

import android.content.Context;
import android.util.Log;

import com.jalvavo.basemodule.util.AppConfig;
import com.jalvavo.basemodule.util.SystemUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CommonLogger {
    /**
     * Public and static, so it can be switched at run time; while it is false nothing is logged,
     * and a pending tag stays set.
     */
    public static boolean enabled = AppConfig.DEBUG; //true，打印log；false，不打印log。
    public static String TAG = "CommonLog";
    /**
     * Per-thread tag, so a tag set on one thread is not picked up by logging on another.
     */
    ThreadLocal<String> tagHolder = new ThreadLocal<>();
    private StringBuffer buffer = new StringBuffer();

    public CommonLogger tag(String localTag) {
        if (localTag != null) {
            tagHolder.set(localTag);
        }
        return this;
    }

    private String consumeTag() {
        String tagValue = tagHolder.get();
        if (tagValue != null) {
            tagHolder.remove();
            return tagValue;
        }
        return TAG;
    }

    public void verbose(String msg, Object... args) {
        if (enabled) {
            Log.v(consumeTag(), formatMessage(msg, args));
        }
    }

    public void info(String msg, Object... args) {
        if (enabled) {
            Log.i(consumeTag(), formatMessage(msg, args));
        }
    }

    public void debug(String msg, Object... args) {
        if (enabled) {
            Log.d(consumeTag(), formatMessage(msg, args));
        }
    }

    public void error(String msg, Object... args) {
        if (enabled) {
            Log.e(consumeTag(), formatMessage(msg, args));
        }
    }

    public void errorWithThrowable(Throwable tr, String msg, Object... args) {
        if (enabled) {
            Log.e(consumeTag(), formatMessage(msg, args), tr);
        }
    }

    public void warn(String msg, Object... args) {
        if (enabled) {
            Log.w(consumeTag(), formatMessage(msg, args));
        }
    }

    public void warnWithThrowable(Throwable tr, String msg, Object... args) {
        if (enabled) {
            Log.w(consumeTag(), formatMessage(msg, args), tr);
        }
    }

    //打印堆栈信息
    public void logStackTrace(Throwable ex) {
        // The first line consumes any pending tag, so the trace line below is logged under the
        // default TAG.
        error("---------------------Caught Error--------------------------");
        error("%s", throwableToString(ex));
    }

    private String formatMessage(String msg, Object... args) {
        String formatMsg = "";
        try {
            // A call with no extra arguments passes an empty array, not null, so msg still goes
            // through String.format; a '%' without a matching argument throws, and the catch below
            // then makes the result an empty string.
            if (args != null) {
                formatMsg = String.format(Locale.US, msg, args);
            } else {
                formatMsg = msg;
            }
            Throwable localThrowable = new Throwable();
            localThrowable.fillInStackTrace();
            StackTraceElement[] arrayOfStackTraceElement = localThrowable.getStackTrace();
            String tempTag = "<unknown>";
            // Frames 0 and 1 are formatMessage and the CommonLogger method that called it, so the
            // search starts at 2; frames of the static Logger front and of CommonLogger are skipped.
            for (int i = 2; i < arrayOfStackTraceElement.length; i++) {
                String className = arrayOfStackTraceElement[i].getClassName();
                if (!className.equals(Logger.class.getName()) && !className.equals(CommonLogger.class.getName())) {
                    // Example: class com.x.ui.Main$Inner in method onClick gives Main$Inner, then
                    // Inner, and the tag Inner.onClick; a name without '$' is kept whole.
                    className = className.substring(className.lastIndexOf('.') + 1);
                    tempTag = className.substring(className.lastIndexOf('$') + 1) + "." + arrayOfStackTraceElement[i].getMethodName();
                    break;
                }
            }
            // The result looks like [worker-12] Inner.onClick: text, with the thread name and id
            // joined by a dash.
            return String.format(Locale.US, "[%s] %s: %s",
                    new Object[]{Thread.currentThread().getName() + "-" + Thread.currentThread().getId(), tempTag, formatMsg});
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    public String throwableToString(Throwable t) {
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
    }

    /**
     * 用于保存log的对外接口
     */
    public void saveToFile(Context context, String msg, Object... args) {
        if (enabled) {
            try {
                //1.打印log
                warn(msg, args);
                //2.清空之前的buffer
                buffer.setLength(0);
                //3.组装log
                String formatMsg = formatMessage(msg, args);
                // warn() above writes to Logcat and consumes any pending tag; the file line is
                // formatted separately, and any failure in these steps is swallowed.
                String buildLine = buildLine(context, formatMsg);
                //4.输出file
                writeToFile(buildLine);
            } catch (Throwable err) {
            }
        }
    }

    private String buildLine(Context context, String msg) {
        Calendar cal = Calendar.getInstance();
        int pid = android.os.Process.myPid();
        String processName = "null";
        if (context != null) {
            processName = SystemUtils.getProcessName(context);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd HH:mm:ss");//设置日期格式
        String date = sdf.format(cal.getTime());
        // The buffer must be emptied before this call (saveToFile does so), or the previous line
        // would be written again in front of the new one. The line holds the date, pid, process
        // name (the text null when there is no context) and message, separated by tabs.
        buffer.append(date)
                .append('\t').append(pid).append('\t').append(processName).append('\t').append(msg);
        return buffer.toString();
    }

    private void writeToFile(String msg) {
        File file = new File("/sdcard/app_log/");
        BufferedOutputStream os = null;
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
            File newFile = new File("/sdcard/app_log/", "log_file.txt");
            if (!newFile.exists()) {
                newFile.createNewFile();
            }

            // Opened in append mode, so each call adds one line, ended by a newline, to the same
            // file.
            os = new BufferedOutputStream(new FileOutputStream(
                    newFile, true));
            os.write(msg.getBytes());
            os.write('\n');
            os.flush();
            os.close();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            SystemUtils.closeQuietly(os);
        }
    }

}
