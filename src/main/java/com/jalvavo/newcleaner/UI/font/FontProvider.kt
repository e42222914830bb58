/*
 * Gives every caller the same Typeface, created from the app's assets on the first request and
 * cached in FontHolder. Both companion accessors go through that one synchronized method, and the
 * first call needs MyApplication's context to be available.
 */
package com.jalvavo.newcleaner.UI.font

import android.graphics.Typeface
import com.jalvavo.newcleaner.MyApplication

/**
 * The app's display font (assets/Cyrillic.ttf), loaded once on first use.
 */
class FontProvider {
    companion object {
        fun getTypeface(): Typeface = FontHolder.getTypeface()

        val typeface: Typeface
            @JvmName("typefaceValue") get() = FontHolder.getTypeface()
    }

    object FontHolder {
        private var typeface: Typeface? = null

        @JvmStatic
        @Synchronized
        fun getTypeface(): Typeface {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(MyApplication.getContext().assets, "Cyrillic.ttf")
            }
            return typeface!!
        }
    }
}
