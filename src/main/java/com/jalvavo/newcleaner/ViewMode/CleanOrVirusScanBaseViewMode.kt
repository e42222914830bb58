/*
 * Subclasses supply scan and clean. AndroidViewModel gives them the Application for
 * context-dependent work without holding a screen.
 */
package com.jalvavo.newcleaner.ViewMode

import android.app.Application
import android.arch.lifecycle.AndroidViewModel

/**
 * Base of the junk and virus scan view models: a scan, and the clean of what it found.
 */
abstract class CleanOrVirusScanBaseViewMode(application: Application) : AndroidViewModel(application) {
    abstract fun scan()

    abstract fun clean()
}
