/*
 * Settings screen for the app lock, where three rows open dialogs: change the password through the
 * pattern or PIN reset screens, set a recovery answer, or choose a relock delay. Values live in
 * LockPreferences and AppLockSettings. The screen reads them in onCreate and onResume, and each
 * dialog writes its choice straight back and then updates its own row caption. The relock delay is
 * stored as a time from lock_screen_mode_time, and relockModeIndex maps it back to a position
 * shared by that array, lock_screen_mode_value and the six radio buttons.
 */
package com.jalvavo.newcleaner.applock.module.setting.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.jalvavo.basemodule.util.DialogUtils
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.applock.config.AppLockSettings
import com.jalvavo.newcleaner.applock.library.window.LockPreferences
import com.jalvavo.newcleaner.applock.module.base.BaseApplockActivity
import com.jalvavo.newcleaner.applock.utils.AppLockInitializer

class ApplockSettingActivity : BaseApplockActivity(), View.OnClickListener {
    companion object {
        /**
         * Set to true on both reset-screen intents; getExtraKey returns the same string so other
         * code can read it.
         */
        private val CRATE_FROM_SETTING_KEY = "to_create_from_setting"
        /**
         * Needs an Activity caller, so no new-task flag is added.
         */
        fun start(caller: Activity) {
            val intent = Intent(caller, ApplockSettingActivity::class.java)
            caller.startActivity(intent)
        }
        fun getExtraKey(): String {
            return CRATE_FROM_SETTING_KEY
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_applock_setting)
        toolbar.setTitleTextColor(Color.WHITE)
        tintToolbarIcons(Color.WHITE)
        setTitle(R.string.advanced)
        findViewById<RelativeLayout>(R.id.setting_item_change_passsword).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.setting_item_password_recover).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.setting_item_automatically_lock).setOnClickListener(this)

        var byTV = findViewById<TextView>(R.id.setting_automatically_lock_desp)
        // getOrNull keeps the layout's default caption when relockModeIndex is past the end, as it
        // is for a stored time that matches no entry.
        resources.getStringArray(R.array.lock_screen_mode_value).getOrNull(relockModeIndex)?.let { byTV.setText(it) }
        var questionTV = findViewById<TextView>(R.id.setting_password_recover_desp)
        var lockPreferences = LockPreferences.getInstance(this)
        // A stored answer of "-1" counts as no recovery answer; any other stored value counts as
        // set.
        if (lockPreferences.passwordRecoveryAnswer.equals("-1")) {
            questionTV.setText(getString(R.string.security_question_has_not_been_set))
        } else {
            questionTV.setText(getString(R.string.security_question_has_been_set))
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-read each time the screen returns to the front, for example after a reset screen
        // closes, so both captions match the stored values.
        var byTV = findViewById<TextView>(R.id.settting_change_little_title)
        // Unlock type 2 shows the pattern caption; every other value shows PIN.
        byTV.setText(if(AppLockSettings.getInstance(this).getUnlockType() == 2) getString(R.string.pattern) else getString(R.string.pin))
        var questionTV = findViewById<TextView>(R.id.setting_password_recover_desp)
        var lockPreferences = LockPreferences.getInstance(this)
        if (lockPreferences.passwordRecoveryAnswer.equals("-1")) {
            questionTV.setText(getString(R.string.security_question_has_not_been_set))
        } else {
            questionTV.setText(getString(R.string.security_question_has_been_set))
        }
    }

    override fun onClick(v: View?) {
        // A null view or an unknown id falls through to the empty branch.
        when(v?.id) {
            R.id.setting_item_change_passsword -> setupViews()
            R.id.setting_item_password_recover -> showRecoverPasswordDialog()
            R.id.setting_item_automatically_lock -> showRelockDialog()
            else -> {}
        }
    }

    // Index of the stored relock time in lock_screen_mode_time, or the array size when none matches
    private val relockModeIndex: Int
        get() {
            val pref = LockPreferences.getInstance(applicationContext)
            val relockMode = pref.exitTime
            val timeValues = resources.getIntArray(R.array.lock_screen_mode_time)

            var index = timeValues.size

            // Each Int entry is widened to Long to compare with exitTime; the loop breaks at the
            // first match, so a time equal to entries 2 and 4 gives 2.
            for (i in timeValues.indices) {
                if (relockMode == timeValues[i].toLong()) {
                    index = i
                    break
                }
            }

            return index
        }

    /**
     * Entry point for the change-password row; it only forwards to the dialog.
     */
    fun setupViews() {
        showChangePasswordDialog()
    }

    /**
     * Opens ResetPatternLockActivity with the settings extra; called when the pattern option is
     * picked.
     */
    fun setupToolbar() {
        val intent = Intent(this,
                ResetPatternLockActivity::class.java)
        intent.putExtra(CRATE_FROM_SETTING_KEY, true)
        startActivity(intent)
    }

    fun openResetPinLock() {
        val intent = Intent(this,
                ResetPinLockActivity::class.java)
        intent.putExtra(CRATE_FROM_SETTING_KEY, true)
        startActivity(intent)
    }
    fun  showChangePasswordDialog() {
        var view = layoutInflater.inflate(R.layout.dailog_change_pwd, null)
        var builder = AlertDialog.Builder(this, R.style.MyAlertDialogStyleL)
        var changePwdGroup = view.findViewById<RadioGroup>(R.id.change_pwd_group)
        var changePwdCancel = view.findViewById<TextView>(R.id.pwd_cancel)
        var changeByPatternRb = view.findViewById<RadioButton>(R.id.change_by_pattern)
        var changeByPinRb = view.findViewById<RadioButton>(R.id.change_by_pin)
        styleRadioButton(changeByPatternRb)
        styleRadioButton(changeByPinRb)
        builder.setView(view)
        var aler = builder.create()
        // Picking either option launches its reset screen at once and closes the dialog after 200
        // ms, so the checked state shows briefly; there is no confirm button.
        changePwdGroup.setOnCheckedChangeListener(object: RadioGroup.OnCheckedChangeListener  {
            override fun onCheckedChanged(p0: RadioGroup?, p1: Int) {
                    when (p1) {
                        R.id.change_by_pattern -> setupToolbar()
                        R.id.change_by_pin -> openResetPinLock()
                        else -> {}
                    }
                view.postDelayed(object : Runnable {
                    override fun run() {
                        aler.dismiss()
                    }
                }, 200)
            }
        })

        changePwdCancel.setOnClickListener { aler.dismiss() }
        DialogUtils.showDialog(aler)
        DialogUtils.setDialogWidth(this, aler)
    }


    fun showRecoverPasswordDialog() {
        var view = layoutInflater.inflate(R.layout.applock_reset_password, null)
        var builder = AlertDialog.Builder(this, R.style.MyAlertDialogStyleL)
        view.findViewById<TextView>(R.id.tv_recovery_question).setText(getString(R.string.set_password_recovery_quesstion_content))
        var recoverOK = view.findViewById<TextView>(R.id.tv_submit)
        var recoverCancel = view.findViewById<TextView>(R.id.tv_cancel)
        var recoverQuestion= view.findViewById<EditText>(R.id.edit_question_recovery)
        builder.setView(view)
        var aler = builder.create()
        recoverOK.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View?) {
                var answer = recoverQuestion.getText().toString()
                // An empty answer is ignored and the dialog stays open; a non-empty one replaces
                // the stored answer, and the row caption is updated here without waiting for
                // onResume.
                if (!TextUtils.isEmpty(answer)) {
                    LockPreferences.getInstance(this@ApplockSettingActivity).setPasswordRecoveryAnswer(answer)
                    Toast.makeText(this@ApplockSettingActivity,"success", Toast.LENGTH_SHORT).show()
                    var questionTV = findViewById<TextView>(R.id.setting_password_recover_desp)
                    questionTV.setText(getString(R.string.security_question_has_been_set))
                    aler.dismiss()
                }
            }
        })

        recoverCancel.setOnClickListener { aler.dismiss() }
        DialogUtils.showDialog(aler)
        DialogUtils.setDialogWidth(this, aler)
    }


    fun showRelockDialog() {
        var view = layoutInflater.inflate(R.layout.dailog_relock, null)
        var builder = AlertDialog.Builder(this, R.style.MyAlertDialogStyleL)
        var relockGroup = view.findViewById<RadioGroup>(R.id.relock_group)
        var relockCancel = view.findViewById<TextView>(R.id.relock_cancel)
        var relockAfterScreenOffRb = view.findViewById<RadioButton>(R.id.relock_after_screen_off)
        var relockImmediatelyRb = view.findViewById<RadioButton>(R.id.relock_immediately)
        var relockThirtySecondsRb = view.findViewById<RadioButton>(R.id.relock_thirty_seconds)
        var relockOneMinuteRb = view.findViewById<RadioButton>(R.id.relock_one_minute)
        var relockFiveMinuteRb = view.findViewById<RadioButton>(R.id.relock_five_minute)
        var relockTenMinuteRb = view.findViewById<RadioButton>(R.id.relock_ten_minute)
        // The current setting is pre-checked before the listener is attached below, so this
        // setChecked neither saves nor dismisses; an index outside 0..5 leaves every button
        // unchecked.
        when(relockModeIndex) {
            0 -> relockAfterScreenOffRb.setChecked(true)
            1 -> relockImmediatelyRb.setChecked(true)
            2 -> relockThirtySecondsRb.setChecked(true)
            3 -> relockOneMinuteRb.setChecked(true)
            4 -> relockFiveMinuteRb.setChecked(true)
            5 -> relockTenMinuteRb.setChecked(true)
            else -> {}
        }
        styleRadioButton(relockAfterScreenOffRb)
        styleRadioButton(relockImmediatelyRb)
        styleRadioButton(relockThirtySecondsRb)
        styleRadioButton(relockOneMinuteRb)
        styleRadioButton(relockFiveMinuteRb)
        styleRadioButton(relockTenMinuteRb)

        // Written by the listener; it stays 0 when the checked id matches none of the six buttons.
        var selectIndex: Int = 0
        builder.setView(view)
        var aler = builder.create()
        relockGroup.setOnCheckedChangeListener(object: RadioGroup.OnCheckedChangeListener  {
            override fun onCheckedChanged(p0: RadioGroup?, p1: Int) {
                    when (p1) {
                        R.id.relock_after_screen_off -> selectIndex = 0
                        R.id.relock_immediately -> selectIndex = 1
                        R.id.relock_thirty_seconds -> selectIndex = 2
                        R.id.relock_one_minute -> selectIndex = 3
                        R.id.relock_five_minute -> selectIndex = 4
                        R.id.relock_ten_minute -> selectIndex = 5
                        else -> {}
                    }
                var pref = LockPreferences.getInstance(this@ApplockSettingActivity)
                // One index picks both the stored time and its caption: choosing one minute sets
                // index 3, saves lock_screen_mode_time[3] as the exit time and shows
                // lock_screen_mode_value[3]. Both arrays must stay in the same order as the radio
                // buttons.
                pref.setExitTime(resources.getIntArray(R.array.lock_screen_mode_time)[selectIndex].toLong())
                var byTV = findViewById<TextView>(R.id.setting_automatically_lock_desp)
                byTV.setText(resources.getStringArray(R.array.lock_screen_mode_value)[selectIndex])
                // As in the change-password dialog, the delay lets the new check show for 200 ms
                // before the dialog closes.
                view.postDelayed(object : Runnable {
                    override fun run() {
                        aler.dismiss()
                    }
                }, 200)
            }
        })
        relockCancel.setOnClickListener { aler.dismiss() }
        DialogUtils.showDialog(aler)
        DialogUtils.setDialogWidth(this, aler)
    }

    fun styleRadioButton(rb: RadioButton) {
        // setCompoundDrawables draws with the drawable's own bounds, so they are first set to a
        // 22dp square converted to pixels; without this the bounds stay empty.
        var drawable = resources.getDrawable(R.drawable.select_dialog_radio_box)
        drawable.setBounds(0, 0, AppLockInitializer.dp2px(this, 22.0f), AppLockInitializer.dp2px(this, 22.0f))
        rb.setCompoundDrawables(drawable, null, null, null)
    }
}
