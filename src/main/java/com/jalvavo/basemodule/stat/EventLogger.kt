/*
 * Static wrapper that forwards analytics calls to UltraAnalytics. Every overload and alias (log,
 * logEvent, reportEvent) reduces to one of three calls: a bare event name, a name with a string
 * map, or a name with one integer parameter.
 */
package com.jalvavo.basemodule.stat

import android.content.Context

class EventLogger {
    companion object {

        fun initialize(context: Context) {
            // Hands on the application context rather than the one given, so a caller may pass an
            // Activity without that Activity being what the library keeps.
            UltraAnalytics.init(context.applicationContext)
        }

        fun logEvent(eventName : String){
            UltraAnalytics.logEvent(eventName)

        }

        fun log(eventName : String) = logEvent(eventName)

        fun logEvent(eventName: String, key: String, value: Int) = logEventWithIntParam(eventName, key, value)

        fun logEvent(eventName : String, eventParams : Map<String, String>) = logEventWithParams(eventName, eventParams)

        fun reportEvent(eventName : String, eventParams : Map<String, String>) = logEventWithParams(eventName, eventParams)

        fun logEventWithParams(eventName : String  , eventParams : Map<String, String>){
            UltraAnalytics.logEvent(eventName,eventParams)
        }

        fun logEventWithIntParam(eventName: String,key:String,value:Int){
            UltraAnalytics.logEventWithValue(eventName,key,value)
        }
    }


}
