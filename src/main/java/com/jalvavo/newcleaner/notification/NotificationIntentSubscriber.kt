/*
 * Adapts NotificationController.handleIntent to RxJava. The work runs on the subscribing scheduler
 * and completes without emitting items, so the success consumer never fires.
 */
package com.jalvavo.newcleaner.notification

import android.content.Context
import android.content.Intent
import com.jalvavo.basemodule.log.Logger
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer

/** Handles one NotificationService intent off the main thread. */
class NotificationIntentSubscriber(private val context: Context, private val intent: Intent?) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        NotificationController.handleIntent(context, intent)
        emitter.onComplete()
    }
}

object NotificationIntentSuccess : Consumer<Any> {
    override fun accept(t: Any) {}
}

object NotificationIntentError : Consumer<Throwable> {
    /**
     * RxJava routes exceptions thrown in subscribe to onError, so an intent that fails ends here
     * as a logged stack trace.
     */
    override fun accept(t: Throwable) {
        Logger.logStackTrace(t)
    }
}
