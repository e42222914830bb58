/*
 * Builds the About screen: toolbar with an up arrow, the app name in the shared typeface, a fixed
 * version label, and a policy sentence with two tappable links. onCreate fills the lateinit view
 * fields first, then calls setPolicyLinks, which reads termsPrivacyPolicy, so that order must
 * hold. setPolicyLinks fills the placeholders in a localized template, finds each inserted label
 * and wraps it in a ClickableSpan. Both spans open PrivacyPolicyActivity, passing false for the
 * terms link and true for the privacy link. If anything throws, the unstyled text is shown.
 */
package com.jalvavo.newcleaner.UI.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.font.FontProvider
import com.jalvavo.newcleaner.util.ClickSpanMovementMethod
import android.support.v7.app.AppCompatActivity
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : AppCompatActivity() {


    // Set in onCreate before any use; reading these earlier throws
    // UninitializedPropertyAccessException.
    lateinit var appName:TextView
    lateinit var appVersion:TextView
    lateinit var termsPrivacyPolicy :TextView
    companion object {
        fun start(caller: Activity) {
            caller.startActivity(Intent(caller, AboutActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        // toolbar is the view bound from activity_about; supportActionBar is non-null only after
        // this call, which the !! below relies on.
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setTitle(getString(R.string.activity_toolbar_title_about))
        val typeface = FontProvider.getTypeface()
        appName = findViewById(R.id.about_app_name) as TextView
        appVersion = findViewById(R.id.about_app_version) as TextView
        appName.setTypeface(typeface)
        termsPrivacyPolicy = findViewById<TextView>(R.id.terms_and_privacy_policy)
        // The version label is a fixed literal, not read from package info at runtime.
        appVersion.text = "v1.0.8.108(1008108)"
        setPolicyLinks()
    }

    // Finds each label by its first case-sensitive match in the filled message. For example, if
    // the message becomes "See Terms and Privacy" with termsStr "Terms", the span covers 4 to 9.
    fun setPolicyLinks() {
        val privacyStr = resources.getString(R.string.about_privacy_policy)
        val termsStr = resources.getString(R.string.about_term_use)
        var messageStr = resources.getString(R.string.more_about_policy)
        try {
            // Plain-text placeholders, replaced literally
            messageStr = messageStr.replace("*%1\$s*", termsStr)
            messageStr = messageStr.replace("*%2\$s*", privacyStr)
            val spannableTerms = SpannableStringBuilder(messageStr)
            val termsStart = messageStr.indexOf(termsStr, 0, false)
            val termsEnd = termsStart + termsStr.length
            // Returning here leaves the TextView with whatever text the layout gave it. Setting
            // the text happens only at the end.
            if (termsStart < 0 || termsEnd > spannableTerms.length) {
                return
            }
            spannableTerms.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = this@AboutActivity.resources.getColor(R.color.more_item_text_color)
                    ds.isUnderlineText = true
                }

                override fun onClick(widget: View?) {
                    PrivacyPolicyActivity.start(this@AboutActivity, false)
                }
            }, termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val privacyStart = messageStr.indexOf(privacyStr, 0, false)
            val privacyEnd = privacyStart + privacyStr.length
            // A missing privacy label also returns early, so the terms span already set is
            // discarded and nothing is shown.
            if (privacyStart < 0 || privacyEnd > spannableTerms.length) {
                return
            }
            spannableTerms.setSpan(object : ClickableSpan() {
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = this@AboutActivity.resources.getColor(R.color.more_item_text_color)
                    ds.isUnderlineText = true
                }

                override fun onClick(widget: View?) {
                    PrivacyPolicyActivity.start(this@AboutActivity, true)
                }
            }, privacyStart, privacyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            termsPrivacyPolicy.text = spannableTerms
            // A TextView passes taps to ClickableSpans only when a movement method is set; this
            // one comes from ClickSpanMovementMethod.
            termsPrivacyPolicy.movementMethod = ClickSpanMovementMethod.getInstance()
        } catch (e: Exception) {
            // Shows messageStr as plain text, with whichever placeholder replacements finished
            // before the exception.
            termsPrivacyPolicy.text = messageStr
        }
    }

    // item!! throws if the framework passes null. The up arrow triggers back navigation, and the
    // event is still passed to super, whose result is returned.
    override fun onOptionsItemSelected(item: MenuItem?) :Boolean {
        val id = item!!.itemId
        if (id == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }


}
