/*
 * Activity with no behavior beyond the base class onCreate.
 */
package com.jalvavo.newcleaner.UI.activity

import android.os.Bundle

class ApplockLaunchActivity :BaseActivity(){


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }
}
