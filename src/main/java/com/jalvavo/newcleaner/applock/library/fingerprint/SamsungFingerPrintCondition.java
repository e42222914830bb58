/*
 * Probes fingerprint support once through a_2 and caches the answer in LockPreferences as two
 * flags, queried and detected. isFingerPrintDetected runs the probe only while the queried flag is
 * unset, so later calls just read the cache. isFingerPrintUsable combines that cached answer with
 * a fresh enrolled check through b_2 on every call.
 */
package com.jalvavo.newcleaner.applock.library.fingerprint;

import android.content.Context;

import com.a.a.a.a.a_2;
import com.a.a.a.a.b_2;
import com.jalvavo.basemodule.log.Logger;
import com.jalvavo.newcleaner.applock.library.window.LockPreferences;

public class SamsungFingerPrintCondition {

    /**
     * Returns null instead of throwing when a(context) raises b_2 or
     * UnsupportedOperationException, and callers treat null as no support.
     */
    private static a_2 initSpass(Context context) {

        a_2 spass = new a_2();
        try {
            spass.a(context);
        } catch (com.a.a.a.b_2 spassException) {
            Logger.error("SumsungFingerPrintCondition", "initialSpass ---> " + spassException.getMessage());
            spass = null;
        } catch (UnsupportedOperationException uoe) {
            Logger.error("SumsungFingerPrintCondition", "initialSpass ---> " + uoe.getMessage());
            spass = null;

        }
        return spass;
    }

    public static void queryFingerPrint(Context context) {
        a_2 spass = initSpass(context);
        // A null from initSpass short-circuits to false without calling a(0). The detected flag is
        // only ever written as true here and is never cleared, while the queried flag is set
        // whatever the result.
        boolean result = spass != null && spass.a(0);
        if (result) {
            LockPreferences.getInstance(context).setSamsungFingerDetected(true);
        }
        LockPreferences.getInstance(context).setSamsungFingerQueried(true);
    }

    public static boolean isFingerPrintDetected(Context context) {
        if (!LockPreferences.getInstance(context).isSamsungFingerQueried()) {
            queryFingerPrint(context);
        }
        return LockPreferences.getInstance(context).isSamsungFingerDetected();
    }

    public static boolean isFingerPrintUsable(Context context) {
        return isFingerPrintDetected(context) && hasEnrolledFingerPrints(context);
    }

    /**
     * Any exception while building b_2 or calling c() yields false, and the result is not cached.
     */
    public static boolean hasEnrolledFingerPrints(Context context){
        boolean exist =false;
        try {
            b_2 spassInfo = new b_2(context);
            exist = spassInfo.c();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error("SumsungFingerPrintCondition", "hasEnrolledFingerPrints ---> " + e.getMessage());

        }
        return  exist;
    }


}
