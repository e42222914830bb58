/*
 * Hosts the app's three main tabs (home, tools, more) in a ViewPager and keeps a bottom navigation
 * bar, a sliding tab indicator and a toolbar icon in step with the current page. Navigation taps
 * move the pager, and page changes select the matching nav item. Page changes also time a deferred
 * ad and refresh the options menu. Incoming intents carrying "smartlock_args" are routed to
 * feature screens. On back press, on some day counts, it picks one not-yet-enabled feature through
 * updateGuide and offers it in a dialog before finishing.
 */
package com.jalvavo.newcleaner.UI.activity

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.support.design.internal.BottomNavigationItemView
import android.support.design.internal.BottomNavigationMenuView
import android.support.design.widget.BottomNavigationView
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.baron.MPSharedPreferences.e
import com.jalvavo.basemodule.stat.EventLogger
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.font.FontProvider
import com.jalvavo.newcleaner.UI.antivirus.HomeFragment
import com.jalvavo.newcleaner.UI.antivirus.MoreFragment
import com.jalvavo.newcleaner.UI.antivirus.ToolsFragment
import com.jalvavo.newcleaner.ViewMode.VirusStateMode
import com.jalvavo.newcleaner.adsdk.AdSdk
import com.jalvavo.newcleaner.applock.AppLockHelper
import com.jalvavo.newcleaner.applock.common.PasswordManager
import com.jalvavo.newcleaner.applock.common.analytics.AnalyticsSource
import com.jalvavo.newcleaner.applock.module.fingerprint.PermissionChecker
import com.jalvavo.newcleaner.boost.autoboost.BoostGuideState
import com.jalvavo.newcleaner.junk.utils.system.SystemCacheManager
import com.jalvavo.newcleaner.notifyclean.modle.CommonSettingValues
import com.jalvavo.newcleaner.notifyclean.util.AppUtils
import com.jalvavo.newcleaner.notifyclean.util.DensityUtil
import com.jalvavo.newcleaner.notifyclean.util.NotifyCleanChecker
import com.jalvavo.newcleaner.util.PreferenceHelper

/**
 * Also handles clicks itself through onClick, which reacts only to the toolbar's applock icon.
 */
class MainActivity:BaseActivity(),
        View.OnClickListener {

    /**
     * Assigned in onCreate after setContentView, so it must not be read before onCreate runs.
     */
    lateinit var barTitle:TextView

    /**
     * One third of the screen width, set in onCreate; onPageScrolled multiplies it by the page
     * position to move the tab slider.
     */
    private var tabWidth:Int = 0

    /**
     * Set on arriving at page 1, then consumed the first time page 0 or 2 is selected, so one
     * utilities ad is shown per visit to page 1.
     */
    private var pendingAdShow = false

    /**
     * Filled by onBackPressed just before updateGuide reads them; a false value makes that feature
     * a guide candidate.
     */
    var autoBoostOn = false
    var smartLockEnabled = false
    var notiCleanerEnabled = false
    var appLockEnabled = false

    /**
     * Looked up with contains in the homeTask string, so any tag already present there is skipped
     * by updateGuide.
     */
    val autoBoostTag = "autoBoost"
    val smartLockTag = "smartLock"
    val notiCleanerTag = "notiCleaner"
    val appLockTag = "appLock"
    /**
     * Bundle key for the current page index, written by onSaveInstanceState and read by
     * onRestoreInstanceState.
     */
    private val indexKey = "index"

    /**
     * -1 means no guide has been chosen yet; updateGuide sets 0 auto boost, 1 smart lock, 2
     * notification cleaner, 3 app lock. Nothing shown here resets it to -1, so one activity
     * instance offers the guide at most once.
     */
    var guideType = -1

    /**
     * Dialog content filled by updateGuide alongside guideType and read when onBackPressed builds
     * the dialog.
     */
    var guideIconRes = R.drawable.ic_noti_clean_big
    var guideTitle = ""
    var guideContent = ""
    var guideButton = ""

    /**
     * Holds the value read from CommonSettingValues.getHomeTask in onBackPressed; updateGuide
     * skips features whose tag it contains.
     */
    var homeTask = ""

    /**
     * Maps each bottom item to pager page 0, 1 or 2 and only calls setCurrentItem when the pager
     * is elsewhere, so reselecting the current tab does nothing.
     */
    private val navListener = object:BottomNavigationView.OnNavigationItemSelectedListener{
        override fun onNavigationItemSelected(item:MenuItem):Boolean{
            when(item.itemId){
                R.id.navigation_home -> {
                    val container = (findViewById(R.id.tabContainer) as ViewPager)
                    if (container.currentItem != 0) {
                        (findViewById(R.id.tabContainer) as ViewPager).setCurrentItem(0)
                    }
                    return true
                }
                R.id.navigation_dashboard -> {
                    val container = (findViewById(R.id.tabContainer) as ViewPager)
                    if (container.currentItem != 1) {
                        (findViewById(R.id.tabContainer) as ViewPager).setCurrentItem(1)
                    }
                    return true
                }
                R.id.navigation_notifications -> {
                    val container = (findViewById(R.id.tabContainer) as ViewPager)
                    if (container.currentItem != 2) {
                        (findViewById(R.id.tabContainer) as ViewPager).setCurrentItem(2)
                    }
                    return true
                }
            }
            // Any other item id is reported as not handled, so the bar does not mark it selected.
            return false
        }
    }

    override fun onCreate(savedInstanceState:Bundle?){
        super.onCreate(savedInstanceState)
        // Asks the window to dismiss a non-secure keyguard while this activity is shown.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)

        setContentView(R.layout.activity_main)

        val toolbar = findViewById(R.id.toolbar) as Toolbar
        setupToolbar(toolbar)

        AdSdk.setSource("")
        val navView:BottomNavigationView = findViewById(R.id.navigation) as BottomNavigationView
        navView.setOnNavigationItemSelectedListener(navListener)


        // The ViewModel is scoped to this activity, so fragments asking for VirusStateMode from
        // the same activity share the refreshed state.
        val viewMode = ViewModelProviders.of(this).get(VirusStateMode::class.java)
        viewMode.refreshState()

        //init tab width

        tabWidth = DensityUtil.screenWidth / 3

        // Turn off shifting mode so every item keeps its label and a fixed icon size
        try{
            // Reaches into the design library's private mShiftingMode field by reflection; if the
            // structure or field differs, the exception is caught and printed, and the bar keeps
            // its default look.
            val view = navView.getChildAt(0)
            val menuView = view as BottomNavigationMenuView
            val shiftingMode = menuView.javaClass.getDeclaredField("mShiftingMode")
            shiftingMode.setAccessible(true)
            shiftingMode.setBoolean(menuView, false)
            shiftingMode.setAccessible(false)
            val count = menuView.childCount
            // For each item, turns off shifting, reapplies its checked state and forces the icon
            // to 22dp square, e.g. 66 px at a density of 3.0.
            for(i in 0..count - 1){
                val item = menuView.getChildAt(i) as BottomNavigationItemView
                item.setShifting(false)
                val itemView = item.getItemData()

                item.setChecked(itemView.isChecked)

                val imageView = item.findViewById<View>(android.support.design.R.id.icon)
                val layoutParams = imageView.getLayoutParams()
                layoutParams.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        22f, resources.displayMetrics).toInt()
                layoutParams.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        22f, resources.displayMetrics).toInt()
                imageView.layoutParams = layoutParams
            }
        }catch(e:Exception){
            e.printStackTrace()
        }
        val ni = (findViewById(R.id.navigation) as BottomNavigationView)
        // The same selector drives text and icon tint, so labels and icons change colour together
        // with the checked state.
        ni.setItemTextColor(resources.getColorStateList(R.color.bottom_navigation_view_selector))
        val ni2 = (findViewById(R.id.navigation) as BottomNavigationView)
        ni2.setItemIconTintList(resources.getColorStateList(R.color.bottom_navigation_view_selector))



        // offscreenPageLimit 3 covers both other pages of this three-page adapter, so the adapter
        // keeps all three fragments attached rather than recreating them on swipes.
        val container:ViewPager = findViewById(R.id.tabContainer) as ViewPager
        container.adapter = TabPagerAdapter()
        (findViewById(R.id.tabContainer) as ViewPager).offscreenPageLimit = 3

        (findViewById(R.id.tabContainer) as ViewPager).addOnPageChangeListener(object:ViewPager.OnPageChangeListener{
            // Moves the slider smoothly with the swipe: with a 1080 px screen, tabWidth is 360,
            // and position 0 at offset 0.5 gives 180 px.
            override fun onPageScrolled(position:Int, positionOffset:Float, positionOffsetPixels:Int){

                // Both branches give tabWidth times the position; the else branch just drops the
                // zero offset.
                if (positionOffset != 0f) {
                    (findViewById(R.id.tabSlider) as View).translationX = tabWidth * (position + positionOffset)
                } else {
                    (findViewById(R.id.tabSlider) as View).translationX = tabWidth * position * 1f
                }

            }

            // Keeps the bottom bar in step when the page changes by swipe; setting selectedItemId
            // runs navListener, which sees the pager already on that page and does nothing.
            override fun onPageSelected(position:Int){
                (findViewById(R.id.navigation) as BottomNavigationView).setOnNavigationItemReselectedListener(null)
                // Leaving page 1 for page 0 or page 2 shows the pending utilities ad once.
                if (position == 0) {
                    (findViewById(R.id.navigation) as BottomNavigationView).selectedItemId = R.id.navigation_home
                    if (pendingAdShow) {
                        pendingAdShow = false
                        AdSdk.showAdInSlot(AdSdk.TYPE_UTILITIES, 1, "")
                    }
                } else if (position == 1) {
                    // Arms the ad for the next move away from the tools page and logs the page
                    // visit.
                    pendingAdShow = true
                    (findViewById(R.id.navigation) as BottomNavigationView).selectedItemId = R.id.navigation_dashboard
                    EventLogger.log("Utilities_page")
                } else if (position == 2) {
                    (findViewById(R.id.navigation) as BottomNavigationView).selectedItemId = R.id.navigation_notifications
                    if (pendingAdShow) {
                        pendingAdShow = false
                        AdSdk.showAdInSlot(AdSdk.TYPE_UTILITIES, 1, "")
                    }
                }
                (findViewById(R.id.navigation) as BottomNavigationView).setOnNavigationItemSelectedListener(navListener)
                // Triggers onPrepareOptionsMenu so the applock icon shows only on page 0.
                invalidateOptionsMenu()
            }

            override fun onPageScrollStateChanged(state:Int){}
        })

        (findViewById(R.id.applock) as ImageView).setOnClickListener(this)
        // Applies the custom typeface from FontProvider to the toolbar title.
        barTitle = findViewById(R.id.barTitle) as TextView
        barTitle.typeface = FontProvider.FontHolder.getTypeface()

        // The flag defaults to true, so on first launch the feature guide screen opens once, then
        // the flag is stored as false.
        val red = PreferenceHelper.get("tools_has_red_point_smart_locker", true) as Boolean
        if (red) {
            FeatureGuideActivity.launch(this)
            PreferenceHelper.put("tools_has_red_point_smart_locker", false)
        }
        // Runs after the UI is built, so a shortcut or notification launch can open its target
        // screen straight away.
        handleIntent(intent)
        EventLogger.log("MainPageStart")
    }

    /**
     * Routes intents delivered to an already running instance the same way onCreate does.
     */
    override fun onNewIntent(intent:Intent){
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * On returning from the stopped state, stamps the refresh time with uptime and asks
     * SystemCacheManager to clear its cache.
     */
    override fun onRestart(){
        super.onRestart()
        refreshCache()
    }

    fun refreshCache(){
        SystemCacheManager.lastRefreshTime = SystemClock.uptimeMillis()
        SystemCacheManager.clearCache()
    }

    /**
     * Releases CommonSettingValues before the base teardown.
     */
    override fun onDestroy(){
        CommonSettingValues.release()
        super.onDestroy()
    }


    /**
     * Finishes straight away unless no guide has been chosen yet and the day count fits the
     * schedule; otherwise picks a feature guide and shows it in a dialog.
     */
    override fun onBackPressed(){

        // The check passes when the day count is 3, 8, 13 and so on: for 8, (8 - 3) % 5 is 0, and
        // for 4 it is 1. Below 3, Kotlin's remainder is negative or nonzero, e.g. (0 - 3) % 5 is
        // -3, so the activity just finishes.
        if (guideType < 0 && ((CommonSettingValues.getDayCount() - 3) % 5 == 0)) {

            homeTask = CommonSettingValues.getHomeTask()

            autoBoostOn = BoostGuideState.isEnabled()
            smartLockEnabled = PreferenceHelper.get("smart_lock_enable", false) as Boolean

            // Counts as enabled when NotifyCleanChecker reports it off, or when it reports it on
            // and the notification listener permission is granted; only on-without-permission
            // makes it a candidate.
            notiCleanerEnabled = !NotifyCleanChecker.isEnabled()
                    || (NotifyCleanChecker.isEnabled()
                    && AppUtils.isNotificationListenerEnabled(applicationContext))

            // App lock counts as enabled only when a password exists and PermissionChecker grants
            // access.
            appLockEnabled = PasswordManager.getInstance(this).havePwd() && PermissionChecker.isGranted(this)

            // First pass: picks the first feature that is off and whose tag is not yet in
            // homeTask.
            updateGuide()

            // If every off feature was already offered, clears the stored and local task list and
            // runs a second pass, so the cycle starts over. With all four tags stored and smart
            // lock off, the second pass picks smart lock, or auto boost first if that is also off.
            if (guideType < 0) {
                if (!autoBoostOn || !smartLockEnabled || !notiCleanerEnabled || !appLockEnabled) {
                    CommonSettingValues.setHomeTask("")
                    homeTask = ""
                }
                updateGuide()
            }
            // Any chosen guide is shown in a dialog; leaving, pressing back or tapping outside all
            // end the activity.
            if(guideType != -1) {
                NotificationDialogActivity.DialogBuilder(this)
                        .setStyle(102)
                        .setIconRes(guideIconRes)
                        .setTitle(guideTitle)
                        .setContent(guideContent)
                        .setPositiveText(guideButton)
                        .setNegativeText(getString(R.string.LEAVE))
                        .setCallback(object : NotificationDialogActivity.ButtonListener {
                            override fun onNegative() {
                                // Defers finish by posting it to the main looper instead of
                                // finishing inside the dialog callback.
                                Handler().postDelayed({ this@MainActivity.finish() }, 1)
                            }

                            override fun onPositive() {
                                // Acts on the feature the dialog offered: 0 and 1 write the enable
                                // setting and show a toast, 2 opens the notification cleaner
                                // guide, 3 opens the app lock screen and clears its red point
                                // flag.
                                when (guideType) {
                                    0 -> {
                                        e.a("ultra_cleaner", 0).a()
                                                .a("automatically_boost_enable", true)
                                                .b()
                                        Toast.makeText(MyApplication.getCurrentInstance(),
                                                getString(R.string.guide_auto_boost_enable_tips),
                                                Toast.LENGTH_LONG).show()
                                    }
                                    1 -> {
                                        e.a("ultra_cleaner", 0).a()
                                                .a("smart_lock_enable", true)
                                                .b()
                                        Toast.makeText(MyApplication.getCurrentInstance(),
                                                getString(R.string.guide_smart_locker_enable_tips),
                                                Toast.LENGTH_LONG).show()
                                    }
                                    2 -> {
                                        NtGuideAnimActivity.start(this@MainActivity, 0)
                                    }
                                    3 -> {
                                        AppLockHelper.startLockActivity(this@MainActivity, AnalyticsSource.MAIN)
                                        PreferenceHelper.put("tools_has_red_point_applock", false)
                                    }
                                }
                            }
                        })
                        .setBackPressedListener(object : NotificationDialogActivity.BackPressListener {
                            override fun onBack() {
                                Handler().postDelayed({ this@MainActivity.finish() }, 1)
                            }
                        })
                        .setRootClickListener(object : NotificationDialogActivity.RootClickListener {
                            override fun onRootClick() {
                                Handler().postDelayed({ this@MainActivity.finish() }, 1)
                            }
                        })
                        .show()
            } else {
                // A chosen guide with nothing to show is not possible here; any other path just
                // finishes.
                finish()
            }
        } else {
            finish()
        }
    }

    /**
     * Checks the features in a fixed order (auto boost, smart lock, notification cleaner, app
     * lock) and stops at the first match. It fills the dialog fields, stores that feature's tag
     * through setHomeTask and sets guideType. When nothing matches, it leaves all fields
     * unchanged.
     */
    fun updateGuide() {
        // A feature is chosen only when its tag is absent from homeTask and its enabled flag is
        // false.
        if (!homeTask.contains(autoBoostTag) && !autoBoostOn) {
            guideIconRes = R.drawable.ic_feature_guide_autoboost_icon
            guideTitle = getString(R.string.home_guide_auto_boost_title)
            guideContent = getString(R.string.home_guide_auto_boost_content)
            guideButton = getString(R.string.ENABLE)
            CommonSettingValues.setHomeTask(autoBoostTag)

            guideType = 0
        } else if (!homeTask.contains(smartLockTag) && !smartLockEnabled) {

            guideIconRes = R.drawable.ic_feature_guide_smartlock_icon
            guideTitle = getString(R.string.home_guide_auto_smartlock_title)
            guideContent = getString(R.string.home_guide_auto_smartlock_content)
            guideButton = getString(R.string.ENABLE)
            CommonSettingValues.setHomeTask(smartLockTag)

            guideType = 1
        } else if (!homeTask.contains(notiCleanerTag) && !notiCleanerEnabled) {

            guideIconRes = R.drawable.ic_noti_clean_big
            guideTitle = getString(R.string.notify_guide_anim_title)
            guideContent = getString(R.string.noti_what_new_title)
            guideButton = getString(R.string.noti_list_right_btn)
            CommonSettingValues.setHomeTask(notiCleanerTag)

            guideType = 2
        } else if (!homeTask.contains(appLockTag) && !appLockEnabled) {

            guideIconRes = R.drawable.ic_feature_guide_applock_icon
            guideTitle = getString(R.string.privacy_in_danger)
            guideContent = getString(R.string.home_guide_auto_applock_content)
            guideButton = getString(R.string.protect_now)
            CommonSettingValues.setHomeTask(appLockTag)

            guideType = 3
        }
    }

    /**
     * Only the applock icon is handled; it opens the app lock screen with MAIN as the analytics
     * source.
     */
    override fun onClick(v:View?){
        when (v?.id) {
            R.id.applock -> {
                val showApplockRedPoint = PreferenceHelper.get("tools_has_red_point_applock", true) as Boolean
                AppLockHelper.startLockActivity(this, AnalyticsSource.MAIN)
            }
        }
    }

    /**
     * Clears the title so only the custom barTitle view shows text on the action bar.
     */
    private fun setupToolbar(toolbar:Toolbar){
        toolbar.setTitle("")
        setSupportActionBar(toolbar)

    }


    /**
     * A state adapter, so fragments for pages that are removed can be destroyed with their state
     * saved; offscreenPageLimit keeps all three here.
     */
    inner class TabPagerAdapter:FragmentStatePagerAdapter(supportFragmentManager){
        override fun getItem(position:Int):Fragment{
            var frag:Fragment? = null
            when (position) {
                0 -> frag = HomeFragment.newInstance()
                1 -> frag = ToolsFragment.newInstance("param1", "param2")
                2 -> frag = MoreFragment.newInstance("param1", "param2")
            }
            // Positions outside 0 to 2 leave frag null and throw; getCount returning 3 keeps the
            // pager within range.
            return frag!!
        }

        override fun getCount():Int{
            return 3
        }
    }

    /**
     * Does nothing when the "smartlock_args" extra is absent; otherwise compares it against fixed
     * values and opens the matching screen, ignoring unknown values.
     */
    fun handleIntent(intent:Intent){
        val from = intent.getStringExtra("smartlock_args") ?: return
        if (from == "smartlock_clean") {
            CleanerActivity.launch(this)
        } else if (from == "smartlock_cpu") {
            CpuCoolerActivity.launch(this)
        } else if (from == "smartlock_booster") {
            BoostActvity.launch(this)
            EventLogger.log("ShortCut_boost")
        } else if (from == "smartlock_setting") {
            SettingActivity.start(this)
        } else if (from == "smartlock_antivirus") {
            AntivriusActivity.start(this)
        } else if (from == "notification_cleaner") {
            // Sends the user to the guide animation until CommonSettingValues reports the
            // notification cleaner ready, and to the list after that.
            val i = if (!CommonSettingValues.isNotifyCleanReady(this)) {
                Intent(this, NtGuideAnimActivity::class.java)
            } else {
                Intent(this, NotificationListActivity::class.java).apply {
                    // Forwards "entrance" only when the incoming intent has it, so the -1 default
                    // is never sent on its own.
                    if (intent.hasExtra("entrance")) {
                        putExtra("entrance", intent.getIntExtra("entrance", -1))
                    }
                }
            }
            startActivity(i)
        }
    }

    /**
     * Restores the saved page, defaulting to 0 when the key is missing.
     */
    override fun onRestoreInstanceState(savedInstanceState:Bundle?){
        val index = savedInstanceState?.getInt(indexKey, 0) as Int
        (findViewById(R.id.tabContainer) as ViewPager).setCurrentItem(index)
    }

    /**
     * Stores the current page before the base class saves its own state.
     */
    override fun onSaveInstanceState(outState:Bundle?){
        outState?.putInt(indexKey, (findViewById(R.id.tabContainer) as ViewPager).currentItem)
        super.onSaveInstanceState(outState)
    }

    /**
     * Runs after invalidateOptionsMenu from onPageSelected; the applock icon is visible on the
     * home page and gone elsewhere.
     */
    override fun onPrepareOptionsMenu(menu:Menu?):Boolean{
        if ((findViewById(R.id.tabContainer) as ViewPager).currentItem == 0) {
            (findViewById(R.id.applock) as ImageView).visibility = View.VISIBLE
        } else {
            (findViewById(R.id.applock) as ImageView).visibility = View.GONE
        }

        return super.onPrepareOptionsMenu(menu)
    }

    companion object {

        /**
         * Adds FLAG_ACTIVITY_NEW_TASK so a non-activity Context, such as a service or the
         * application, can start this screen.
         */
        fun start(context:Context){
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
