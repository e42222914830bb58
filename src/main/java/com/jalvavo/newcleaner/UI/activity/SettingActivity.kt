/*
 * Shows a settings screen in which each row's switch only displays a stored setting, and clicking
 * the row changes it. syncSwitchStates reads every value from PreferenceHelper on each onResume,
 * so changes made in the guide, dialog or notification screens appear on return. onClick
 * dispatches by row id: the toolbar, smart lock and auto-boost rows mostly hand off to other
 * activities, while the shortcut and protect rows flip their switch in place. The temperature row
 * opens a two-option dialog, and its callback writes "temperture_unit_c".
 */
package com.jalvavo.newcleaner.UI.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.antivirus.NotificationListFragment
import com.jalvavo.newcleaner.UI.widget.SlideSwitch
import com.jalvavo.newcleaner.notification.NotificationController
import com.jalvavo.newcleaner.notification.OngoningCancelDailogActivity
import com.jalvavo.newcleaner.notifyclean.modle.CleanPreferences
import com.jalvavo.newcleaner.util.PreferenceHelper
import com.jalvavo.newcleaner.util.ShortcutHelper
import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : AppCompatActivity(),View.OnClickListener{

     // Bound in onCreate; being lateinit, reading any of them earlier throws
     // UninitializedPropertyAccessException.
     lateinit var smartLockSwitch: SlideSwitch
     lateinit var autoBoostSwitch: SlideSwitch
     lateinit var shotCutsSwitch: SlideSwitch
     lateinit var notificationToolbarSwitch: SlideSwitch
     lateinit var protectSwitch: SlideSwitch

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        setSupportActionBar(setting_toolbar)
        // The !! throws if no action bar exists, so setSupportActionBar must come first.
        supportActionBar!!.setTitle(getString(R.string.activity_toolbar_title_setting))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The temperature row has no switch; its current unit is shown as text by syncSwitchStates
        // instead.
        var temperture = findViewById<RelativeLayout>(R.id.setting_item_temperture)
        notificationToolbarSwitch = findViewById(R.id.setting_notificaton_toolbar_switch)
        smartLockSwitch = findViewById(R.id.setting_smart_lock_switch)
        autoBoostSwitch = findViewById(R.id.setting_automatically_boost_switch)
        shotCutsSwitch = findViewById(R.id.setting_create_shortcuts_switch)
        protectSwitch = findViewById(R.id.setting_protect_switch)

        val notificationCleaner = findViewById<RelativeLayout>(R.id.setting_item_notification_cleaner)
        val notificationToolbar = findViewById<RelativeLayout>(R.id.setting_item_notification_toolbar)
        val smartLock = findViewById<RelativeLayout>(R.id.setting_item_smartlock)
        val autoBoost = findViewById<RelativeLayout>(R.id.setting_item_automatically_booster)
        val shortcuts = findViewById<RelativeLayout>(R.id.setting_item_shortcuts)
        val protect = findViewById<RelativeLayout>(R.id.setting_item_protect)

        // Every row reports to this activity's onClick, which picks the action from the clicked
        // view's id.
        notificationCleaner.setOnClickListener(this)
        notificationToolbar.setOnClickListener(this)
        smartLock.setOnClickListener(this)
        autoBoost.setOnClickListener(this)
        shortcuts.setOnClickListener(this)
        temperture.setOnClickListener(this)
        protect.setOnClickListener(this)

        // The rows handle the clicks; the switches themselves cannot be slid
        notificationToolbarSwitch.setSlideable(false)
        smartLockSwitch.setSlideable(false)
        autoBoostSwitch.setSlideable(false)
        shotCutsSwitch.setSlideable(false)
        protectSwitch.setSlideable(false)

    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, not only at creation, so settings changed by
        // launched activities are shown afresh.
        syncSwitchStates()
    }

    fun syncSwitchStates(){
        // Defaults are true for the toolbar and false for the rest; each `as Boolean` throws
        // ClassCastException if the stored value is not a Boolean.
        notificationToolbarSwitch.setState(PreferenceHelper.get("notification_toolbar_enable",true) as Boolean)
        smartLockSwitch.setState(PreferenceHelper.get("smart_lock_enable",false) as Boolean)
        autoBoostSwitch.setState(PreferenceHelper.get("automatically_boost_enable",false) as Boolean)
        shotCutsSwitch.setState(PreferenceHelper.get("shotcuts_enable",false) as Boolean)
        protectSwitch.setState(PreferenceHelper.get("real_time_protect_enable",false) as Boolean)

        val tempertureUnitTextView = findViewById<TextView>(R.id.setting_item_temperture_unit)
        // Example: stored true gives the Celsius string; an absent key falls back to false and
        // shows Fahrenheit.
        tempertureUnitTextView.text =  getString(
                when (PreferenceHelper.get("temperture_unit_c",false) as Boolean) {
                    true -> R.string.setting_temperture_unit_c
                    else -> R.string.setting_temperture_unit_f
                }
        )
    }

    override fun onClick(v: View?) {
        // A null view yields a null id, which matches no branch, so nothing happens.
        when(v?.id){
            R.id.setting_item_temperture -> {
                showTemperatureUnitDialog()
            }
            R.id.setting_item_notification_cleaner -> {
                enableNotificationCleaner()
            }
            R.id.setting_item_notification_toolbar -> {
                // isOpen reflects the state last set here or by syncSwitchStates. When it is on, a
                // separate dialog activity handles turning it off; when it is off, it is enabled
                // directly.
                when (findViewById<SlideSwitch>(R.id.setting_notificaton_toolbar_switch).isOpen) {
                    true -> {
                        openNotificationToolbarGuide()
                    }
                    else -> {
                        enableNotificationToolbar()
                    }
                }
            }
            R.id.setting_item_smartlock -> {
                // Both branches start the same guide with isFromSplash false, and the guide reads
                // "smart_lock_enable" itself to offer enable or disable.
                when (findViewById<SlideSwitch>(R.id.setting_smart_lock_switch).isOpen) {
                    true -> {
                        openSmartLockGuideFromSwitch()
                    }
                    else -> {
                        openSmartLockGuide()
                    }
                }
            }
            R.id.setting_item_automatically_booster -> {
                // Like smart lock, both branches open the auto-boost guide with isFromSplash
                // false.
                when (findViewById<SlideSwitch>(R.id.setting_automatically_boost_switch).isOpen) {
                    true -> {
                        openAutoBoostGuideFromSwitch()
                    }
                    else -> {
                        openAutoBoostGuide()
                    }
                }
            }
            R.id.setting_item_shortcuts -> {
                // Shortcuts toggle in place, with the switch state deciding whether to remove or
                // add.
                when (findViewById<SlideSwitch>(R.id.setting_create_shortcuts_switch).isOpen) {
                    true -> {
                        disableShortcuts()
                    }
                    else -> {
                        enableShortcuts()
                    }
                }
            }
            R.id.setting_item_protect -> {
                when (findViewById<SlideSwitch>(R.id.setting_protect_switch).isOpen) {
                    true -> {
                        disableProtect()
                    }
                    else -> {
                        enableProtect()
                    }
                }
            }
        }
    }

    // A nested, not inner, class, so it holds no reference to the activity. The first option maps
    // to Fahrenheit (false) and the second to Celsius (true), matching the text order set in
    // showTemperatureUnitDialog.
    class TemperatureUnitCallback: SelectDialogActivity.SelectDialogCallback{
        override fun onFirstSelected() {
            PreferenceHelper.put("temperture_unit_c", false)
        }

        override fun onSecondSelected() {
            PreferenceHelper.put("temperture_unit_c", true)
        }
    }

    // Sets the switch, stores the flag, then posts the ongoing notification.
    fun enableNotificationToolbar(){
        findViewById<SlideSwitch>(R.id.setting_notificaton_toolbar_switch).setState(true)
        PreferenceHelper.put("notification_toolbar_enable", true)
        NotificationController.sendOngoingNotify(this)
    }

    fun openNotificationToolbarGuide(){
        OngoningCancelDailogActivity.start(this)
    }

    // Turns cleaning on in CleanPreferences before opening the guide animation, which receives
    // NotificationListFragment.sLastSource.
    fun enableNotificationCleaner(){
        CleanPreferences.setNotificationCleanEnabled(this@SettingActivity, true)
        NtGuideAnimActivity.start(this@SettingActivity, NotificationListFragment.sLastSource)
    }

    fun openSmartLockGuide(){
        SmartLockGuideActivity.start(this@SettingActivity,false)
    }

    fun openSmartLockGuideFromSwitch(){
        SmartLockGuideActivity.start(this@SettingActivity,false)
    }

    fun openAutoBoostGuide(){
        AutomaticallyBoostGuideActivity.start(this@SettingActivity,false)
    }

    fun openAutoBoostGuideFromSwitch(){
        AutomaticallyBoostGuideActivity.start(this@SettingActivity,false)
    }

    fun enableProtect(){
        // Switch and preference are set together, so the next syncSwitchStates shows the same
        // state.
        findViewById<SlideSwitch>(R.id.setting_protect_switch).setState(true)
        PreferenceHelper.put("real_time_protect_enable", true)
    }

    fun disableProtect(){
        findViewById<SlideSwitch>(R.id.setting_protect_switch).setState(false)
        PreferenceHelper.put("real_time_protect_enable", false)
    }

    fun enableShortcuts(){
        findViewById<SlideSwitch>(R.id.setting_create_shortcuts_switch).setState(true)
        // Only the switch and ShortcutHelper are touched here; no PreferenceHelper key is written.
        ShortcutHelper.getInstance().addShortcut(this)
    }

    fun disableShortcuts(){
        findViewById<SlideSwitch>(R.id.setting_create_shortcuts_switch).setState(false)
        ShortcutHelper.getInstance().removeShortcut(this)
    }
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar's up arrow acts as back; the superclass result is still returned for every
        // item.
        if(item!!.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    fun showTemperatureUnitDialog() {
        val dialogBuilder = SelectDialogActivity.SelectDialogBuilder(this)
        // The selected option is 201 when Celsius is stored and 200 otherwise, paired with the
        // first text being Fahrenheit and the second Celsius.
        dialogBuilder.setSelectedOption(when (PreferenceHelper.get("temperture_unit_c",false) as Boolean) {
            true -> 201
            else -> 200
        })
        dialogBuilder.setFirstText(resources.getString(R.string.setting_temperture_unit_f))
        dialogBuilder.setSecondText(resources.getString(R.string.setting_temperture_unit_c))
        dialogBuilder.setTitle(resources.getString(R.string.setting_temperture_unit_title))
        // The callback only writes the preference; the unit label on this screen is refreshed by
        // syncSwitchStates when onResume runs.
        dialogBuilder.setCallback(TemperatureUnitCallback())
        dialogBuilder.show()
    }

    companion object {

        /**
         * Launches with no extras.
         */
        fun start(caller: Activity) {
            val intent = Intent(caller, SettingActivity::class.java)
            caller.startActivity(intent)
        }
    }
}
