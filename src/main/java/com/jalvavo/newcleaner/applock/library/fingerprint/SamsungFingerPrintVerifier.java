/*
 * Adapts b_2 to the FingerprintHelper interface by registering itself as the b_2.a_2 callback.
 * startVerify clears the success flag and hands this object to spassManager.a. b(int) counts the
 * attempt and marks either success or a retry, and d() reads those flags to post a retry 200 ms
 * later or to report failure and stop. Listener notifications are posted to a Handler, so they run
 * later on the looper of the thread that built this object rather than inside the callback.
 */
package com.jalvavo.newcleaner.applock.library.fingerprint;

import android.content.Context;
import android.os.Handler;

import com.a.a.a.a.b_2;
import com.jalvavo.basemodule.log.Logger;

public class SamsungFingerPrintVerifier implements b_2.a_2, FingerprintHelper{
    private static final String LOG_TAG = "SamsungFingerPrint";
    private static final int RETRY_DELAY_MS = 200;

    /**
     * Set by b(int) for status 12 and for every status not handled explicitly, and cleared by d()
     * when it schedules a retry.
     */
    private boolean needRetryIdentify;
    private final b_2 spassManager;
    private FingerprintCallback listener;
    /**
     * Cleared by each startVerify and set only on status 0, so d() does not report failure after a
     * success.
     */
    private boolean identifySucceeded;
    private Handler handler = new Handler();

    private ErrorCounter errorCounter;

    public SamsungFingerPrintVerifier(Context context, FingerprintCallback listener) {
        spassManager = new b_2(context);
        this.listener = listener;
        this.errorCounter = new ErrorCounter();
    }

    @Override
    public boolean startVerify(Context context) {
        identifySucceeded = false;
        // The context argument is not used, which lets scheduleRetry pass null. If registration
        // throws, a failure with code -100 is posted and false is returned.
        try {
            spassManager.a(this);
            return true;
        }catch (Exception e) {
            Logger.error(LOG_TAG, "startVerify failed : " + e.getMessage());
            notifyFailed(true);
        }
        return false;
    }

    @Override
    public void stopVerify() {
        try {
            spassManager.b();
        }catch (Exception e) {
            Logger.error(LOG_TAG, "stopVerify failed : " + e.getMessage());
            e.printStackTrace();
        }

        // Resetting here gives the next session a fresh attempt count, including after d() gives
        // up.
        errorCounter.reset();
    }

    @Override
    public void recordError(int errorCode) {
        errorCounter.recordError(errorCode);
    }

    @Override
    public void b(int status) {
        Logger.debug(LOG_TAG, "onFinished : " + status + " ---> " + statusName(status) +
                "\n mErrorCounter :" + errorCounter.getCount());
        // Every finished attempt is counted, success included, before the status is examined.
        errorCounter.increment();
        int FingerprintIndex = 0;
        String FingerprintGuideText = null;
        try {
            // An IllegalStateException here is logged and leaves the index at 0, and the index
            // only appears in the success log.
            FingerprintIndex = spassManager.d();
        } catch (IllegalStateException ise) {
            Logger.debug(LOG_TAG, ise.getMessage());
        }

        // Status codes as reported by the fingerprint library, see statusName()
        if (status == 0) {
            Logger.debug(LOG_TAG, "onFinished() : Identify authentification Success with FingerprintIndex : " + FingerprintIndex);
            identifySucceeded = true;
            notifySuccess();
        } else if (status == 100) {
            Logger.debug(LOG_TAG, "onFinished() : Password authentification Success");
        } else if (status == 51) {
            Logger.debug(LOG_TAG, "onFinished() : Authentification is blocked because of fingerprint service internally.");
        } else if (status == 8) {
            Logger.debug(LOG_TAG, "onFinished() : User cancel this identify.");
        } else if (status == 4) {
            Logger.debug(LOG_TAG, "onFinished() : The time for identify is finished.");
        } else if (status == 12) {
            needRetryIdentify = true;
            FingerprintGuideText = spassManager.j();
            Logger.debug(LOG_TAG, "onFinished() : Authentification Fail for identify. STATUS_QUALITY_FAILED " + FingerprintGuideText);
        } else {
            Logger.debug(LOG_TAG, "onFinished() : Authentification Fail for identify");
            needRetryIdentify = true;
        }
    }

    @Override
    public void b() {
        Logger.debug(LOG_TAG, "sensor is ready");
    }

    @Override
    public void c() {
        Logger.debug(LOG_TAG, "start verify fingerprint");
    }

    @Override
    public void d() {
        Logger.debug(LOG_TAG, "onCompleted() \uff1a identify request is completed --》" +
                " needRetryIdentify:" + needRetryIdentify + "  isTryCountExceed:" + errorCounter.isTryCountExceed());
        // While tries remain, a retry takes priority: the flag is cleared first, so each failed
        // attempt schedules one retry. Otherwise, if no success was seen, failure is posted with
        // code 0 and verification stops, which resets the counter. For example, status 8 leaves
        // both flags false and ends in failure.
        if (needRetryIdentify && !errorCounter.isTryCountExceed()) {
            needRetryIdentify = false;
            notifyRetry();
            scheduleRetry();
        } else if (!identifySucceeded){
            notifyFailed(false);
            stopVerify();
        }

    }

    /**
     * startVerify(null) runs on the handler after RETRY_DELAY_MS (200 ms) and registers this
     * callback with spassManager again.
     */
    private void scheduleRetry() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startVerify(null);
            }
        }, RETRY_DELAY_MS);

    }


    private void notifySuccess() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess();
                }
            }
        }, 0);
    }

    private void notifyRetry() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            if (listener != null) {
                // The count is read when the runnable runs, not when it is posted.
                listener.onResult("", errorCounter.getCount());
            }
            }
        }, 0);

    }

    private void notifyFailed(final boolean isError) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Code -100 comes from a registration error in startVerify, and 0 from an
                    // attempt that ended without success.
                    listener.onResult("", isError? -100 : 0);
                }
            }
        }, 0);

    }

    /**
     * Used only for logging, and any unlisted code maps to STATUS_AUTHENTIFICATION_FAILED.
     */
    private static String statusName(int status){

        switch(status){
            case 0:
                return "STATUS_AUTHENTIFICATION_SUCCESS";
            case 100:
                return "STATUS_AUTHENTIFICATION_PASSWORD_SUCCESS";
            case 7:
                return "STATUS_SENSOR_ERROR";
            case 4:
                return "STATUS_TIMEOUT";
            case 8:
                return "STATUS_USER_CANCELLED";
            case 13:
                return "STATUS_USER_CANCELLED_BY_TOUCH_OUTSIDE";
            case 12:
                return "STATUS_QUALITY_FAILED";
            case 9:
                return "STATUS_BUTTON_PRESSED";
            case 51:
                return "STATUS_OPERATION_DENIED";
            default:
                return "STATUS_AUTHENTIFICATION_FAILED";
        }
    }

}
