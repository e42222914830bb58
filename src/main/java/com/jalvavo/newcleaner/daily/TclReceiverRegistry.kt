package com.jalvavo.newcleaner.daily

import com.jalvavo.newcleaner.util.PreferenceHelper

object TclReceiverRegistry {
    private val receivers: ArrayList<TclReceiver> = ArrayList()
    fun init(){}

    fun register(receiver: TclReceiver){
        synchronized(TclReceiverRegistry::class.java){
            receivers.add(receiver)
        }
    }

    /**
     * Nothing runs until isAgreed() is true. onReceive must not register a receiver, since the
     * list is being iterated.
     */
    fun dispatchAll(){
        if(!PreferenceHelper.isAgreed()) return
        synchronized(TclReceiverRegistry::class.java){
            for(receiver in receivers){
                receiver.onReceive()
            }
        }
    }
}
