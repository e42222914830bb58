/*
 * Shows a one-time guide with two opt-in checkboxes for smart lock and automatic boost. The action
 * button is styled and clickable only while at least one box is checked. Tapping it writes true
 * for each checked feature into PreferenceHelper, then finishes the screen after a delay through
 * the handler. The close icon finishes the screen at once. onDestroy drops any queued finish
 * message.
 */
package com.jalvavo.newcleaner.UI.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.util.PreferenceHelper

class FeatureGuideActivity : AppCompatActivity(), View.OnClickListener{

    companion object Launcher {
        fun launch(caller: Activity) { caller.startActivity(Intent(caller, FeatureGuideActivity::class.java)) }

        /**
         * The `what` code of the delayed message that closes the screen.
         */
        const  val MSG_FINISH = 500
    }

    /**
     * Runs during construction, before onCreate inflates any layout, so vector drawables
     * referenced from resources can load on older platforms.
     */
    init
    {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    /**
     * A Handler built with no Looper binds to the constructing thread's Looper, here the main
     * thread. handleMessage reacts only to MSG_FINISH and ignores every other code.
     */
    protected val handler = object : Handler()
    {
        override
        fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == MSG_FINISH)
            {
                finish()
            }
        }
    }

    override
    fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_guide_new)
        setSupportActionBar(null)
        val app1 = findViewById(R.id.feature_new_auto_boost_name) as TextView
        val app2 = findViewById(R.id.feature_guide_app_name) as TextView
        // These lateinit fields must be assigned before the listeners and updateButtonState touch
        // them. Reading one earlier throws UninitializedPropertyAccessException.
        smartlockCheckbox = findViewById(R.id.guide_new_smarlock_checkbox) as CheckBox
        autoboostCheckbox = findViewById(R.id.guide_new_auto_checkbox) as CheckBox

        smartlockCheckbox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                updateButtonState()
            }
        })

        autoboostCheckbox.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                updateButtonState()
            }
        })
        close = findViewById(R.id.feature_guide_new_close) as ImageView
        button = findViewById(R.id.feature_new_guide_button) as Button

        // setOnClickListener marks the button clickable. updateButtonState therefore has to run
        // after this, or a button with nothing checked would stay clickable.
        button.setOnClickListener(this)
        close.setOnClickListener(this)

        val font = Typeface.createFromAsset(assets, "Cyrillic.ttf")
        app1.setTypeface(font)
        app2.setTypeface(font)

        // Syncs the button with the checkboxes' initial checked state.
        updateButtonState()
    }

    /**
     * Called from both checkbox listeners and from onCreate. For example, smart lock checked and
     * auto boost unchecked gives the normal background and a clickable button. Unchecking both
     * gives the gray background and disables clicks.
     */
    fun updateButtonState()
    {
        //has any feature be selected?
        if (smartlockCheckbox.isChecked || autoboostCheckbox.isChecked)
        {
            button.setBackgroundResource(R.drawable.common_bottom_button)
            button.setClickable(true)
        }
        else
        {
            button.setBackgroundResource(R.drawable.common_bottom_button_gray)
            button.setClickable(false)
        }
    }

    override
    /**
     * A null view or any other id does nothing.
     */
    fun onClick(v: View?) {
        val id = v?.id
        if (id != null && id == R.id.feature_guide_new_close)
        {
            finish()
        }
        else if (id != null && id == R.id.feature_new_guide_button)
        {
            //action button clicked
            saveFeatureSettings()
        }
    }

    /**
     * Only writes true; an unchecked box leaves any earlier stored value untouched. For example,
     * with only auto boost checked, just "automatically_boost_enable" is written. The screen then
     * closes through scheduleFinish rather than immediately.
     */
    fun saveFeatureSettings()
    {
        if (smartlockCheckbox.isChecked)
        {
            PreferenceHelper.put("smart_lock_enable", true)
        }
        if (autoboostCheckbox.isChecked)
        {
            PreferenceHelper.put("automatically_boost_enable", true)
        }

        scheduleFinish()
    }

    fun scheduleFinish()
    {
        // Queues MSG_FINISH to arrive 800 ms later on the handler's thread.
        handler.sendEmptyMessageDelayed(MSG_FINISH, 800)
    }

    override
    fun onDestroy() {
        // Removes the pending finish message so it cannot reach the handler after destruction and
        // keep the activity referenced.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    lateinit var smartlockCheckbox : CheckBox;
    lateinit var autoboostCheckbox : CheckBox;

    lateinit var  close : ImageView;
    lateinit var button : Button;
}
