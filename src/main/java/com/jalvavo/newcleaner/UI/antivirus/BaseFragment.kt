/*
 * Gives fragments null-tolerant access to their host activity. It offers a finished-or-detached
 * check, the application context while the host is alive, and action bar title setters that do
 * nothing unless the host is an AppCompatActivity with an action bar. It also has a status bar
 * color helper that acts only on API 21 and above.
 */
package com.jalvavo.newcleaner.UI.antivirus

import android.content.Context
import android.os.Build
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity

open class BaseFragment : Fragment() {

    /**
     * A detached fragment (null activity) counts as finished, so callers that stop on true also
     * skip work after detach.
     */
    val isActivityFinished: Boolean
        get() = if (activity != null) {
            activity!!.isFinishing
        } else true

    val appContext: Context?
        get() = if (activity != null && !isActivityFinished) {
            activity!!.applicationContext
        } else null


    fun setTitleRes(resId: Int) {
        val activity = activity ?: return
        if (activity is AppCompatActivity) {

            val actionBar = activity.supportActionBar
            actionBar?.setTitle(resId)

        }

    }

    fun setTitle(title: String) {
        try {
            val activity = activity ?: return
            if (activity is AppCompatActivity) {
                val actionBar = activity.supportActionBar
                actionBar?.title = title
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    companion object {



        fun setStatusBarColor(fragment: Fragment?, color: Int) {
            if (Build.VERSION.SDK_INT >= 21 && fragment != null && fragment.activity != null && !fragment.activity!!.isFinishing) {
                fragment.activity!!.window.statusBarColor = color
            }
        }
    }
}
