/*
 * Implementations do their whole periodic job in onReceive, which takes no input.
 */
package com.jalvavo.newcleaner.daily

/** A periodic task run by TclReceiverRegistry.dispatchAll on each alarm. */
interface TclReceiver {
    fun onReceive()
}
