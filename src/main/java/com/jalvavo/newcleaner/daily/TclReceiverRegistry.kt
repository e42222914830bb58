/*
 * Keeps the process-wide list of periodic tasks. init constructs the three tasks, which add
 * themselves through register, and dispatchAll runs each one in order on the calling thread once
 * the user has agreed.
 */
package com.jalvavo.newcleaner.daily

import com.jalvavo.newcleaner.util.PreferenceHelper

object TclReceiverRegistry {
    private val receivers: ArrayList<TclReceiver> = ArrayList()
    /** Creates the periodic tasks once per process; each registers itself on construction. */
    fun init(){
        synchronized(TclReceiverRegistry::class.java){
            if(receivers.isNotEmpty()) return
        }
        DailyNotifyTask()
        DailyDialogReceiver()
        SettingsReporter()
    }

    fun register(receiver: TclReceiver){
        synchronized(TclReceiverRegistry::class.java){
            receivers.add(receiver)
        }
    }

    fun dispatchAll(){
        if(!PreferenceHelper.isAgreed()) return
        synchronized(TclReceiverRegistry::class.java){
            for(receiver in receivers){
                receiver.onReceive()
            }
        }
    }
}
