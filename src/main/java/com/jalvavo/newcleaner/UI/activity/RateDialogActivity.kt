/*
 * Shows a rating dialog whose bar is reset to five stars each time the screen resumes. A five-star
 * rating opens the store page and closes at once, while any other rating closes after one second
 * and shows a toast. Every rating is logged as a "rate" event with its star count, and dismissing
 * by back or by tapping outside the card logs 0. Transitions are switched off both when the dialog
 * starts and when it pauses, so it appears and disappears without animation.
 */
package com.jalvavo.newcleaner.UI.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.CardView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import com.jalvavo.basemodule.stat.EventLogger
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.widget.RatingBarView
import com.jalvavo.newcleaner.notifyclean.util.AppUtils

class RateDialogActivity : AppCompatActivity(), View.OnClickListener {

    companion object {
        fun start(caller: Activity) {
            caller.startActivity(Intent(caller, RateDialogActivity::class.java))
            caller.overridePendingTransition(0, 0)
        }
    }

    init {
        // Runs at construction, before onCreate inflates any views, so vector drawables from
        // resources work in this activity.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    lateinit var ratingBar: RatingBarView
    lateinit var cardView:CardView
    lateinit var rateIcon: ImageView

    override fun onPause() {
        overridePendingTransition(0, 0)
        super.onPause()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rate)

        val rootLayout = findViewById(R.id.rate_root_layout) as FrameLayout
        ratingBar = findViewById(R.id.ratingbar) as RatingBarView
        cardView = findViewById(R.id.dialog_cardview) as CardView
        rateIcon = findViewById(R.id.dialog_rate_icon) as ImageView

        val drawable = VectorDrawableCompat.create(resources,
                R.drawable.ic_icon_rate_good, theme)

        rateIcon.setImageDrawable(drawable)

        // Giving the card its own listener makes it take taps on itself, so only taps outside it
        // reach rate_root_layout and dismiss the dialog.
        cardView.setOnClickListener(this)

        // Created on the main thread during onCreate, so the delayed close also runs on that
        // thread.
        var handler:Handler = Handler()
        ratingBar.setOnRatingListener(object : RatingBarView.RatingListener {
            override fun onRating(stars: Int) {
                if (stars == 5) {
                    openPlayStoreRating()
                    Toast.makeText(MyApplication.getCurrentInstance(), getString(R.string.dialog_rate_5_start), Toast.LENGTH_LONG).show()
                } else {
                    // Closing is delayed by 1000 ms, so the chosen stars stay on screen for a
                    // second before the toast appears.
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            closeDialog()
                            Toast.makeText(MyApplication.getCurrentInstance(), getString(R.string.dialog_rate_low_5_start), Toast.LENGTH_LONG).show()
                        }

                    }, 1000)
                }
                // Logged for every rating, whichever branch ran. The dismiss paths log 0 under the
                // same event and key.
                EventLogger.logEvent("rate", "stars", stars)
            }
        })

        rootLayout.setOnClickListener(this)
    }

    fun closeDialog(){
        finish()
    }

    override fun onResume() {
        super.onResume()
        ratingBar.setRating(5)
    }

    fun openPlayStoreRating() {
        AppUtils.openInPlayStoreFallback(this, "https://play.google.com/store/apps/details?id=com.example.app")
        // Finishes right after handing off to the store, so the dialog is already gone when the
        // user returns.
        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.dialog_cardview -> {

            }

            R.id.rate_root_layout -> {
                // Tapping outside the card counts as a dismissal, logged the same way as the back
                // key.
                EventLogger.logEvent("rate", "stars", 0)
                finish()
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        EventLogger.logEvent("rate", "stars", 0)
        finish()
    }
}
