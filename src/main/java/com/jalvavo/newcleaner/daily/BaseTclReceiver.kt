/*
 * Every subclass instance logs its class name and registers itself with TclReceiverRegistry when
 * it is constructed.
 */
package com.jalvavo.newcleaner.daily

import com.jalvavo.basemodule.log.Logger

abstract class BaseTclReceiver: TclReceiver{

    init {
        Logger.forTag("BaseTclReciver").debug("name== %s", javaClass.name)
        TclReceiverRegistry.register(this)
    }
}
