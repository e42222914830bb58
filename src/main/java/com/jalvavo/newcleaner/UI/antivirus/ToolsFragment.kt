/*
 * Builds a tools screen: a RecyclerView of feature entries shown through ToolsAdapter, plus an ad
 * container. onViewCreated creates each ItemModel once, builds the list and attaches the adapter,
 * and then requests an ad. onResume calls refreshItems, which reuses those same models, rereads
 * their red-point flags from PreferenceHelper and hands a fresh list to the adapter. The
 * notification cleaner entry is added only when NotifyCleanChecker.isSupported() is true. The ad
 * container stays hidden until adListener gets an ad view from AdSdk.
 */
package com.jalvavo.newcleaner.UI.antivirus

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalvavo.basemodule.adpater.AdapterItem
import com.jalvavo.basemodule.adpater.SafeLinearLayoutManager
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.adapter.ToolsAdapter
import com.jalvavo.newcleaner.UI.adapter.item.ItemModel
import com.jalvavo.newcleaner.adsdk.AdSdk
import com.jalvavo.newcleaner.adsdk.AdSdk.AdCallback
import com.jalvavo.newcleaner.notifyclean.util.NotifyCleanChecker
import com.jalvavo.newcleaner.util.PreferenceHelper
import kotlinx.android.synthetic.main.fragment_tools.*

/**
 * A simple [Fragment] subclass.
 * Use the [ToolsFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class ToolsFragment : Fragment() {

    /**
     * Filled from the fragment arguments in onCreate; both stay null when the arguments bundle or
     * a key is absent.
     */
    private var param1: String? = null
    private var param2: String? = null

    /**
     * These models are created in onViewCreated and reused by refreshItems, so refreshItems must
     * not run before onViewCreated; onResume always follows view creation, which keeps that order.
     */
    lateinit var applock:ItemModel
    lateinit var smartlocker: ItemModel
    lateinit var autoBoost: ItemModel
    lateinit var notifcationCleaner:ItemModel
    lateinit var adpater: ToolsAdapter
    lateinit var list: MutableList<AdapterItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_tools, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applock = ItemModel(ItemModel.AppLockType).apply {
            title = R.string.fragment_tools_applock_title
            description = R.string.fragment_tools_applock_des
            icon = R.drawable.ic_tools_applock
            // The preference defaults to true, so the red point shows until something stores false
            // under this key; the cast expects a Boolean value there.
            isNeedRedPoint = PreferenceHelper.get("tools_has_red_point_applock",true) as Boolean
        }

        smartlocker = ItemModel(ItemModel.SmartLockerType).apply {
            title = R.string.fragment_tools_smartlocker_title
            description = R.string.fragment_tools_smartlocker_content
            icon = R.drawable.ic_tools_smart_locker
            isNeedRedPoint = false
        }

        autoBoost = ItemModel(ItemModel.AutoBoostType).apply {
            title = R.string.fragment_tools_autoboost_title
            description = R.string.fragment_tools_autoboost_content
            icon = R.drawable.ic_tools_auto_boost
            isNeedRedPoint = false
        }
        


        if( NotifyCleanChecker.isSupported() ){
            notifcationCleaner = ItemModel(ItemModel.NotificationCleanerType).apply {
                title = R.string.fragment_tools_notifi_title
                description = R.string.fragment_tools_notifi_content
                icon = R.drawable.ic_tools_notification_cleaner
                isNeedRedPoint = PreferenceHelper.get("tools_has_red_point_notification_cleaner",true) as Boolean
            }
            // Order matters for display: app lock first, then notification cleaner, then smart
            // locker and auto boost, giving four entries here and three in the else branch.
            list = mutableListOf(applock,notifcationCleaner,smartlocker,autoBoost)
        }else{
            list = mutableListOf(applock,smartlocker,autoBoost)
        }

        // activity!! throws if the fragment is not attached, which does not happen during
        // onViewCreated.
        adpater = ToolsAdapter(activity!!, list)

        val layoutManager: SafeLinearLayoutManager = SafeLinearLayoutManager(context)
        // Hidden from the start so an empty container takes no space until onAdLoaded adds a view.
        tools_ad_layout.visibility = View.GONE
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adpater

        // The callback registered here is removed in onDestroyView, with the view it fills.
        AdSdk.addCallback(adListener)
        // The result arrives asynchronously through adListener, which is why the callback is
        // registered on the line before.
        AdSdk.showAdInSlot(AdSdk.TYPE_UTILITIES,1,"")



    }

    override fun onResume() {
        super.onResume()
        refreshItems()
    }

    /**
     * Clears and rebuilds the list so red points changed elsewhere, such as after the user opens a
     * feature, show up on return to this screen.
     */
    fun refreshItems(){
        list.clear()
        applock.isNeedRedPoint = PreferenceHelper.get("tools_has_red_point_applock",true) as Boolean
        smartlocker.isNeedRedPoint = false
        autoBoost.isNeedRedPoint = false
        if( NotifyCleanChecker.isSupported() ){
            // notifcationCleaner is read only under the same isSupported() check that guarded its
            // creation in onViewCreated.
            notifcationCleaner.isNeedRedPoint = PreferenceHelper.get("tools_has_red_point_notification_cleaner",true) as Boolean
            list = mutableListOf(applock,notifcationCleaner,smartlocker,autoBoost)
        }else{
            list = mutableListOf(applock,smartlocker,autoBoost)
        }
        adpater.setItems(list)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after onDestroyView, which has already removed the same callback.
        AdSdk.removeCallback(adListener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        AdSdk.removeCallback(adListener)
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ToolsFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
                ToolsFragment().apply {
                    // Arguments are stored in a Bundle rather than in fields so the framework can
                    // restore them when it recreates the fragment.
                    arguments = Bundle().apply {
                        putString(ARG_PARAM1, param1)
                        putString(ARG_PARAM2, param2)
                    }
                }
    }

    // Shows the ad of slot 5 in tools_ad_layout once it is loaded
    val adListener: AdCallback = object : AdCallback {
        override fun onAdLoaded(adType: Int) {
            // Only ad type 5 fills the container; for other types, or when getAdView returns null,
            // it keeps its current state.
            if (5 == adType) {
                val adView: View? = AdSdk.getAdView(AdSdk.TYPE_UTILITIES,"")
                if(adView!=null){
                    // Old views are removed first so a repeated load replaces the ad instead of
                    // stacking a second one.
                    tools_ad_layout.removeAllViews()
                    tools_ad_layout.addView(adView)
                    tools_ad_layout.visibility = View.VISIBLE
                }

            }
        }

        override fun onAdLoadedWithId(adType: Int, params: String?) {
            // Hides the container for every ad type, including one already shown by onAdLoaded.
            tools_ad_layout.visibility = View.GONE
        }

        override fun onAdClick(adType: Int) {

        }
    }
}
