/*
 * A settings-style screen that shows two figures, the days elapsed since a stored timestamp and
 * the total cleaned size, above a list of rows that open other screens. onCreateView inflates the
 * layout, keeps the three text views that refreshStats writes, and registers the fragment as the
 * click listener for five rows. onResume calls refreshStats each time the screen becomes visible,
 * so the figures are redrawn on every return. Because the text views are lateinit, refreshStats
 * must run only after onCreateView has assigned them.
 */
package com.jalvavo.newcleaner.UI.antivirus

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalvavo.basemodule.util.ByteFormatUtils
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.activity.AboutActivity
import com.jalvavo.newcleaner.UI.activity.PrivacyPolicyActivity
import com.jalvavo.newcleaner.UI.activity.RateDialogActivity
import com.jalvavo.newcleaner.UI.activity.SettingActivity
import com.jalvavo.newcleaner.util.PreferenceHelper
import com.jalvavo.newcleaner.junk.scan.JunkConfig
import com.jalvavo.newcleaner.notifyclean.util.AppUtils

class MoreFragment : Fragment(), View.OnClickListener {

    private var param1: String? = null
    private var param2: String? = null

    lateinit var useDay: TextView
    lateinit var spaceSize: TextView
    lateinit var more_space_size_unit: TextView

    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 fits in Int before widening to Long.
     */
    val dayMillis = (1000 * 60 * 60 * 24).toLong()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are null when the fragment is built without newInstance, leaving both params
        // null.
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_more, null)
        val itemSetting = view?.findViewById<RelativeLayout>(R.id.more_item_setting) as RelativeLayout
        val itemAbout = view?.findViewById<RelativeLayout>(R.id.more_item_about) as RelativeLayout
        val itemPolicy = view?.findViewById<RelativeLayout>(R.id.more_item_policy) as RelativeLayout
        val itemRate = view?.findViewById<RelativeLayout>(R.id.more_item_rate) as RelativeLayout
        val itemUpdate = view?.findViewById<RelativeLayout>(R.id.more_item_update) as RelativeLayout
        useDay = view?.findViewById<TextView>(R.id.more_use_day) as TextView
        spaceSize = view?.findViewById<TextView>(R.id.more_space_size) as TextView
        more_space_size_unit = view?.findViewById<TextView>(R.id.more_space_size_unit) as TextView

        itemSetting.setOnClickListener(this)
        itemAbout.setOnClickListener(this)
        itemPolicy.setOnClickListener(this)
        itemRate.setOnClickListener(this)
        itemUpdate.setOnClickListener(this)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just once, so the numbers pick up cleanings done on other
        // screens.
        refreshStats()
    }

    fun refreshStats() {
        //How long use
        val currentTimeMillis = System.currentTimeMillis()
        // If nothing was stored, the default 0 makes the count run from the epoch.
        val installTime = PreferenceHelper.get("more_use_day", 0L) as Long
        // Integer division truncates, so 36 hours gives 1 day.
        val days = (currentTimeMillis - installTime) / dayMillis
        // A negative result, from a stored time later than the device clock, is shown as 0.
        if (days >= 0) {
            useDay.text = days.toString() + ""
        } else {
            useDay.text = "0"
        }

        //Save space
        val unit = arrayOf("", "")
        val spaceSizeKB = JunkConfig.getCleanedSize(MyApplication.getInstance())
        // splitSizePartsKb fills the two-element array, whose index 0 is read as the number text
        // and index 1 as the unit text.
        ByteFormatUtils.splitSizePartsKb(spaceSizeKB, unit)
        spaceSize.text = unit[0]
        more_space_size_unit.text = unit[1]
    }

    override fun onClick(view: View?) {
        // A null view or an unlisted id matches no branch and does nothing.
        when (view?.id) {
            // activity!! throws if a click arrives while the fragment is detached.
            R.id.more_item_setting -> SettingActivity.start(activity!!)
            R.id.more_item_about -> AboutActivity.start(activity!!)
            R.id.more_item_rate -> RateDialogActivity.start(activity!!)
            R.id.more_item_policy -> PrivacyPolicyActivity.start(activity!!, true)
            R.id.more_item_update -> AppUtils.openInPlayStoreFallback(activity, "https://play.google.com/store/apps/details?id=com.example.app")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Lets Java callers use MoreFragment.newInstance, and the arguments bundle is read back in
         * onCreate.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                MoreFragment().apply {
                    arguments = Bundle().apply {
                        putString("param1", param1)
                        putString("param2", param2)
                    }
                }

    }
}
