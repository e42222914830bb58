/*
 * Base screen whose onCreate every subclass runs through. It drops saved fragment state, sets the
 * task description, and stops the clean service once when a saved type is pending. Subclasses can
 * call its helpers after setContentView: toolbar tinting, status bar colouring and a per-id view
 * cache.
 */
package com.jalvavo.newcleaner.UI.activity

import android.app.ActivityManager
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import com.appsflyer.AppsFlyerLib
import com.jalvavo.basemodule.util.ViewFinder
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.notifyclean.pref.GlobalPref
import com.jalvavo.newcleaner.notifyclean.util.CleanServiceUtil

open class BaseActivity : AppCompatActivity() {

    private var toolbar2: Toolbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // With this key nulled before super.onCreate, the support library finds no saved fragment
        // state, so it recreates no fragments on restore.
        savedInstanceState?.putParcelable("android:support:fragments", null)
        super.onCreate(savedInstanceState)
        applyTaskDescription()
        AppsFlyerLib.c().a(this.application)
        // -1 means nothing is pending. Any other value stops the service and resets the pref to
        // -1, so later screens skip the stop.
        val itemType = GlobalPref.getIns(this).savedType
        if (itemType != -1) {
            CleanServiceUtil.stop()
            GlobalPref.getIns(this).savedType = -1
        }
    }


    fun tintToolbarIcons(color: Int) {
        if (isFinishing) return
        // Icons and title are tinted only when the toolbar is first looked up
        if (toolbar2 == null) {
            // The toolbar is found by class, not id. The cast throws when the window has no
            // Toolbar, so call this only after the content view is set.
            toolbar2 = ViewFinder.findViewByClass(window.decorView as ViewGroup, Toolbar::class.java) as Toolbar
            toolbar2!!.navigationIcon?.let {
                DrawableCompat.setTint(it, color)
            }
            toolbar2!!.title?.let {
                val styledTitle = SpannableString(it)
                val colorSpan = ForegroundColorSpan(color)
                styledTitle.setSpan(colorSpan, 0, it.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                toolbar2!!.title = styledTitle
            }
            toolbar2!!.overflowIcon?.let {
                DrawableCompat.setTint(it, color)
            }
        }
    }

    /** The title a screen reports for itself; screens override it. */
    open fun getScreenTitle(): String = ""

    fun setStatusBarColor(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) window.statusBarColor = color
    }

    protected fun applyTaskDescription() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val title = getString(R.string.app_name)
            val icon: Bitmap? = null
            val color = resources.getColor(R.color.home_click_bg)
            val td = ActivityManager.TaskDescription(title, icon, color)
            setTaskDescription(td)
        }
    }

    private var viewCache:HashMap<Int,View>? = null
    open fun findCachedView(resId: Int):View?{
        if (viewCache == null) {
            viewCache = HashMap()
        }
        // A miss is looked up and stored, so a repeat call for the same id skips the search. A
        // null result is stored but searched again next time.
        var target = viewCache!![resId]
        if (target == null) {
            target = findViewById(resId)
            viewCache!![resId] = target
        }
        return target
    }

    /**
     * Call after replacing the content view, or stored views stay those of the old layout.
     */
    open fun clearViewCache(){
        viewCache?.clear()
    }
}
