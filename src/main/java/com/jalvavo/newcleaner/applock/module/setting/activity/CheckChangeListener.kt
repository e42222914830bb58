/*
 * Shared checkbox listener that logs each change and copies the checked state into
 * ApplockInstallActivity's companion show-again flag.
 */
package com.jalvavo.newcleaner.applock.module.setting.activity

import android.widget.CompoundButton
import com.jalvavo.basemodule.log.Logger

object CheckChangeListener: CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        Logger.forTag("xyz").error("===== isChecked = $isChecked")
        ApplockInstallActivity.setShowAgain(isChecked)
    }
}
