/*
 * Abstract BaseActivity subclass that keeps its own view cache map. Its persistent-state onCreate
 * only forwards both bundles.
 */
package com.jalvavo.newcleaner.UI.activity

import android.os.Bundle
import android.os.PersistableBundle
import android.view.View

abstract class BaseScanActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        super.onCreate(savedInstanceState, persistentState)
    }


    private var viewCache18:HashMap<Int,View>? = null
    /**
     * This method behaves like the base cache but keeps its entries in viewCache18.
     */
    override fun findCachedView(resId: Int):View?{
        if (viewCache18 == null) {
            viewCache18 = HashMap()
        }
        var target = viewCache18!![resId]
        if (target == null) {
            target = findViewById(resId)
            viewCache18!![resId] = target
        }
        return target
    }

    override fun clearViewCache(){
        viewCache18?.clear()
    }

}
