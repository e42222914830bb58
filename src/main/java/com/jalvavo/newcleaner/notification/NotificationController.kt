/*
 * Builds app notifications and shows them by routing them through NotificationService.
 * NotificationBuilder fills a NotificationBean, then show() starts the service with stopCode as
 * the type, the bean and a click Intent. handleIntent reads those extras back and branches on the
 * type code. Id 10000 is the ongoing toolbar notification: it is posted with startForeground and
 * removed by sending beanCode back to the service. Other ids go straight through a
 * NotificationManager that is looked up lazily and cached in the companion.
 */
package com.jalvavo.newcleaner.notification

import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.support.v4.app.NotificationCompat
import com.jalvavo.basemodule.log.Logger
import com.jalvavo.basemodule.stat.EventLogger
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.adsdk.loader.AdKey
import com.jalvavo.newcleaner.applock.library.window.LockPreferences
import com.jalvavo.newcleaner.remoteconfig.UltraRemoteConfigHelper
import com.jalvavo.newcleaner.daily.TclReceiverRegistry
import com.jalvavo.newcleaner.util.PreferenceHelper
import com.google.android.gms.g.b_2
import com.google.android.gms.g.g
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class NotificationController
{
    // Fluent builder: each with* call changes the shared bean and returns the same instance, so
    // calls chain and the last value set for a field wins. Nothing is posted until show().
    class NotificationBuilder( var context: Context )
    {
        var bean : NotificationBean = NotificationBean()
        var clickIntent : Intent = Intent()
        var cancelIntent : Intent = Intent()

        fun withIcon( icon : Int ) : NotificationBuilder
        {
            bean.icon = icon
            return this
        }

        fun withType( type : Int ) : NotificationBuilder
        {
            bean.type = type
            return this
        }

        fun withTitle( title : CharSequence ) : NotificationBuilder
        {
            bean.title = title
            return this
        }

        fun withText( text : CharSequence ) : NotificationBuilder
        {
            bean.text = text
            return this
        }

        fun withTicker( tickerText : CharSequence ) : NotificationBuilder
        {
            bean.tickerText = tickerText
            return this
        }

        fun  withNotifyId( notifyId : Int ) : NotificationBuilder
        {
            bean.notifyId = notifyId
            return this
        }

        fun withClickIntent( intent : Intent ) : NotificationBuilder
        {
            clickIntent = intent
            // Sets the action on the Intent the caller passed in, not on a copy, so the broadcast
            // carries the action notification_clicked.
            clickIntent.action = "notification_clicked"
            return this
        }

        fun withCancelIntent( intent : Intent ) : NotificationBuilder
        {
            cancelIntent = intent
            cancelIntent.action = "notification_cancelled"
            return this
        }

        fun withButtonText( buttonText : CharSequence) : NotificationBuilder
        {
            bean.buttonText = buttonText
            return this
        }

        fun withLevel( level : Int ) : NotificationBuilder
        {
            bean.level = level
            return this
        }

        fun withBoostValue( boost : Int ) : NotificationBuilder
        {
            bean.boostValue = boost
            // Besides filling the bean, the value is saved in LockPreferences as notifyBoost. The
            // cpu and clean setters below do the same with their own keys.
            val keyValue = LockPreferences.getInstance( this.context )
            keyValue.notifyBoost = boost
            return this
        }

        fun withCpuValue( cpu : Int ) : NotificationBuilder
        {
            bean.cpuValue = cpu
            val keyValue = LockPreferences.getInstance( this.context )
            keyValue.notifyCpu = cpu
            return this
        }

        fun withCleanValue( clean : Int ) : NotificationBuilder
        {
            bean.cleanValue = clean
            val keyValue = LockPreferences.getInstance( this.context )
            keyValue.notifyClean = clean
            return this
        }

        fun withPriority( priority : Int ) : NotificationBuilder
        {
            bean.priority = priority
            return this
        }

        fun withAutoCancel( autoCancel : Boolean ) : NotificationBuilder
        {
            // Stored as 1 or 0 because buildNotification tests these flags with == 1. The ongoing
            // and vibrate setters use the same encoding.
            bean.autoCancel = if (autoCancel) 1 else 0
            return this
        }

        fun withOngoing( ongoing : Boolean ) : NotificationBuilder
        {
            bean.ongoing = if (ongoing) 1 else 0
            return this
        }
        fun withVibrate( vibrate : Boolean ) : NotificationBuilder
        {
            bean.vibrate = if (vibrate) 1 else 0
            return this
        }

        fun show()
        {
            try{
                // Posting happens in NotificationService: the intent carries stopCode as its type,
                // which handleIntent treats as a request to display the bean.
                val intent = Intent(context,NotificationService::class.java)
                intent.putExtra(typeKey,stopCode)
                intent.putExtra(dataKey,bean)
                if (clickIntent != null) {
                    intent.putExtra(skipIntentKey,clickIntent)
                }
                // Any exception from starting the service is only logged.
                context.startService(intent)

            }catch (e:Exception){Logger.logStackTrace(e)}
        }
    }


    companion object
    {
        // Extra keys shared between show(), cancelNotification and handleIntent; both sides must
        // use the same strings.
        var typeKey = "notify_type"
        var dataKey = "notify_data"
        var skipIntentKey = "notify_skip_intent"
        var manager : NotificationManager? = null

        // Type codes read from typeKey in handleIntent: notifyCode dispatches registered
        // receivers, stopCode posts a bean, beanCode stops the foreground notification and adCode
        // refreshes remote config.
        var notifyCode = 0
        var beanCode = 1
        var stopCode = 2
        var adCode = 3
        // Android reads this pattern as alternating off and on times: wait 1000 ms, vibrate 30 ms,
        // wait 3000 ms, vibrate 30 ms.
        var vibratePattern = longArrayOf( 1000, 30, 3000, 30 )
        // Set once when the companion loads. Each built notification adds sequenceId to it: with a
        // base of 5000, the first three PendingIntents use request codes 5000, 5001 and 5002.
        private val baseRequestCode =  SystemClock.uptimeMillis().toInt()
        private var sequenceId = 0

        fun sendOngoingNotify(context: Context){
            try{
                // Missing consent is only logged here; the condition on the next line is what
                // blocks sending.
                if(!PreferenceHelper.isAgreed()) Logger.forTag("nc_dev").error("========隐私协议没通过，无法发送常驻通知栏")
                // Posts only when the toolbar preference (default true) is on and consent is
                // given. Id 10000 makes notifyOrForeground start the notification in the
                // foreground, and type 20002 travels inside the bean.
                if(PreferenceHelper.get("notification_toolbar_enable", true) as Boolean && PreferenceHelper.isAgreed()) {
                    Logger.forTag("nc_dev").debug("=====sendOngoingNotify")
                    NotificationBuilder(context)
                            .withNotifyId(10000)
                            .withOngoing(true)
                            .withAutoCancel(false)
                            .withVibrate(false)
                            .withType(20002)
                            .show()
                }
            }catch (e:Exception){
                Logger.logStackTrace(e)
            }
        }

        fun handleAsync( context: Context, intent: Intent? )
        {

            // Runs the intent handling on the computation scheduler instead of the caller's
            // thread. Results and errors go to NotificationIntentSuccess and
            // NotificationIntentError.
            Observable.create( NotificationIntentSubscriber( context, intent ) )
                    .subscribeOn( Schedulers.computation() )
                    .subscribe( NotificationIntentSuccess, NotificationIntentError )
        }

        fun handleIntent(context: Context, intent: Intent?)
        {
            Logger.forTag("nc_dev").info("====handleintent")
            // The manager is cached before the null-intent check, so even a call with no intent
            // sets it up for later cancelNotification calls.
            if (manager == null)
            {
                manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
            }

            if (intent == null)
            {
                return
            }

            // -1 matches no type code, so an intent without a type does nothing more.
            val type : Int = intent.getIntExtra( typeKey, -1 )

            if( type == notifyCode)
            {
                Logger.forTag("nc_dev").debug("=== notify")
                TclReceiverRegistry.dispatchAll()
            } else if ( type == stopCode )
            {
                // 显示通知类型
                val notificationBean = intent.getParcelableExtra<NotificationBean>( dataKey )
                Logger.forTag("nc_dev").warn("===NotificationBean = %s",notificationBean.toString())
                // A bean with notifyId -1 is dropped before the click Intent is read.
                if(notificationBean.notifyId == -1) return
                // Uses a non-null assertion and a hard cast, so an intent without the click Intent
                // extra throws here. show() always adds one.
                val skipIntent = intent.extras!!.get(skipIntentKey) as Intent
                Logger.forTag("nc_dev").info("====%s",notificationBean.toString())
                notifyOrForeground(context,notificationBean.notifyId,buildNotification(context,notificationBean,skipIntent))
            } else if(type == beanCode)
            {
                try{
                    // In this branch dataKey holds an Int id, not a bean. Only 10000, as sent by
                    // cancelNotification, stops the foreground notification. A context that is not
                    // a Service throws, and the error is logged.
                    if(intent.getIntExtra(dataKey,-1) == 10000) {
                        (context as Service).stopForeground(true)
                    }
                }catch (e: Throwable) {
                    Logger.logStackTrace(e)
                }
            } else if (type == adCode)
            {
                val now = System.currentTimeMillis()

                // Fetches only when the last successful fetch is older than the cache expiry. For
                // example, a stored time of 0 makes any current time trigger a fetch. The time is
                // written only on success, so a failed fetch is retried on the next adCode intent.
                if (now - LockPreferences.getInstance(context).appLockProcessRemoteConfigTime > UltraRemoteConfigHelper.cacheExpirationMillis) {
                    UltraRemoteConfigHelper.remoteConfig.a(0L).a(RemoteConfigListener(now,context))
                }

             }
        }

        // Completion callback for the remote config request. It keeps the time the request
        // started, and that time is what gets stored.
        class RemoteConfigListener( private val now :Long, private val context: Context) : b_2<Void> {
            override fun a(task: g<Void>) {
                // When task.b() returns true, it calls remoteConfig.b(), reloads ad ids for the
                // stored media source, logs the fetched limits and records the fetch time.
                // Otherwise it only logs an error.
                if (task.b()) {

                    UltraRemoteConfigHelper.remoteConfig.b()
                    AdKey.loadAdIds(PreferenceHelper.get("agency_media_source", "") as String, true)
                    Logger.forTag(UltraRemoteConfigHelper.logTag).debug("Fetch Remote Config Succeeded")
                    Logger.forTag(UltraRemoteConfigHelper.logTag).warn("new size = %d",UltraRemoteConfigHelper.getLong(UltraRemoteConfigHelper.RemoteConfigKeys.junkSizeMbKey))
                    Logger.forTag(UltraRemoteConfigHelper.logTag).warn("NO_RESULT_PRE_IAD_COUNT size = %d",UltraRemoteConfigHelper.getLong(UltraRemoteConfigHelper.RemoteConfigKeys.preIadResultsAfterKey))
                    Logger.forTag(UltraRemoteConfigHelper.logTag).warn("NO_RESULT_POST_IAD_COUNT size = %d",UltraRemoteConfigHelper.getLong(UltraRemoteConfigHelper.RemoteConfigKeys.postIadResultsAfterKey))

                    val keyValue = LockPreferences.getInstance(this.context)
                    keyValue.appLockProcessRemoteConfigTime = now

                } else {
                    Logger.forTag(UltraRemoteConfigHelper.logTag).error("Fetch Remote Config Failed")
                }
            }
        }

        fun notifyOrForeground(context: Context,notifyId: Int,builder:NotificationCompat.Builder){
            try {
                // The toolbar id must be started as foreground, which needs the context to be the
                // Service. Any other id is counted through EventLogger with the id as content,
                // then posted via the cached manager; posting is skipped if the manager is still
                // null. Exceptions here are dropped without logging.
                if(notifyId == 10000){
                    (context as Service).startForeground(notifyId,builder.build())

                }else{
                    val map = HashMap<String, String>()
                    map["content"] = notifyId.toString()
                    EventLogger.logEvent("notification_num", map)
                    manager?.notify(notifyId,builder.build())
                }
            }catch (e:Exception){
            }
        }
        fun buildNotification( context: Context, bean: NotificationBean , skipIntent : Intent) : NotificationCompat.Builder
        {

            var builder = NotificationCompat.Builder(context)
            // Each call takes a new request code, so a later PendingIntent does not overwrite the
            // extras of an earlier one under FLAG_UPDATE_CURRENT.
            val requestCode = baseRequestCode + sequenceId
            val clickPendingIntent =  PendingIntent.getBroadcast( context, requestCode, skipIntent, PendingIntent.FLAG_UPDATE_CURRENT )
            builder.setTicker(bean.tickerText)
            builder.setSmallIcon(R.drawable.notificaiton_app_icon)
            builder.setAutoCancel(bean.autoCancel == 1)
            builder.setOngoing((bean.ongoing == 1))
            // Priority is fixed here; bean.priority is not read.
            builder.setPriority( NotificationCompat.PRIORITY_MAX )

            sequenceId++ // distinct request code for each PendingIntent


            builder.setContentTitle(bean.title)
            builder.setContentText(bean.text)

            // The RemoteViews from NotificationAdHelper supply the custom layout. The title and
            // text set above stay on the builder, and the same PendingIntent is passed in for
            // clicks.
            builder.setContent(NotificationAdHelper.buildRemoteViews(context, bean, clickPendingIntent));
            builder.setContentIntent(clickPendingIntent)

            if (bean.vibrate == 1)
            {
                builder.setVibrate(vibratePattern)
            }

            return builder


        }

        fun cancelNotification(context: Context?,notifyId: Int){
            try{

                // The foreground notification is removed by sending a beanCode intent to
                // NotificationService, which stops the foreground state. A null context simply
                // returns.
                if(notifyId == 10000){
                    if(context == null) return
                    val intent = Intent(context,NotificationService::class.java)
                    intent.putExtra(typeKey,beanCode)
                    intent.putExtra(dataKey,notifyId)
                    context.startService(intent)
                } else{
                    if (manager == null)
                    {
                        // With a null context and no cached manager, the manager stays null and
                        // cancel is skipped.
                        manager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                    }
                    manager?.cancel(notifyId)
                }
            } catch (e:Exception){
                Logger.logStackTrace(e)
            }
        }

        fun cancelMainNotifications(context: Context){
            try{
                // Each helper below cancels a fixed set of ids. cancelNotification already catches
                // its own exceptions.
                cancelNotification(context,10005)
                cancelNotification(context,10004)
            }catch (e:Exception){
                Logger.logStackTrace(e)
            }
        }

        fun cancelUpdateNotify(context: Context){
            try{
                cancelNotification(context,10003)
            }catch (e:Exception){
                Logger.logStackTrace(e)
            }
        }

        fun cancelCleanNotify(context: Context){
            try{
                cancelNotification(context,10002)
                cancelNotification(context,10001)
            }catch (e:Exception){
                Logger.logStackTrace(e)
            }
        }
    }


}
