/*
 * Two independent checks. isAvailable asks only whether the screen is on. isBusy first treats any
 * ringing or active call as busy, then counts an active music stream only when includeMusic is
 * true.
 */
package com.jalvavo.basemodule.util;

import android.content.Context;
import android.media.AudioManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

/**
 * Whether the user can be shown a prompt now: the screen is on (available) and no call, or music
 * when asked, is going on (busy).
 */
public class DeviceState {

    public static boolean isAvailable(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isScreenOn();
    }

    public static boolean isBusy(Context context, boolean includeMusic) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                return true;
            }
        } catch (Exception ignore) {
        }
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return includeMusic && am != null && am.isMusicActive();
    }
}
