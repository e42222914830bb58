package com.jalvavo.newcleaner.notification

import android.content.Context
import android.content.Intent
import com.jalvavo.basemodule.log.Logger
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Consumer

/** Handles one notification request when subscribed, then completes. */
class NotificationIntentSubscriber(private val context: Context, private val intent: Intent?) : ObservableOnSubscribe<Any> {
    override fun subscribe(emitter: ObservableEmitter<Any>) {
        NotificationController.handleIntent(context, intent)
        emitter.onComplete()
    }
}

object NotificationIntentSuccess : Consumer<Any> {
    override fun accept(result: Any) {
    }
}

/** A failed request is logged; the service keeps running. */
object NotificationIntentError : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        Logger.logStackTrace(error)
    }
}
