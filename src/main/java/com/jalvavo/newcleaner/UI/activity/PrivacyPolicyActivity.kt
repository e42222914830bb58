/*
 * Shows either the privacy policy or the terms of use in a WebView, chosen by a boolean extra that
 * start sets and that defaults to true. onCreate sets the toolbar title, configures the WebView
 * and only then loads the page for the current locale, so configureWebView has to run before
 * loadUrl. The hardware back key first steps back through the WebView's page history, while the
 * toolbar's up arrow closes the screen directly.
 */
package com.jalvavo.newcleaner.UI.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.KeyEvent
import android.view.MenuItem
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.jalvavo.newcleaner.R
import kotlinx.android.synthetic.main.activity_policy.*

class PrivacyPolicyActivity : AppCompatActivity() {

    companion object Launcher {
        fun start(caller: Activity, isPrivacyPolicy: Boolean) {
            val intent = Intent(caller, PrivacyPolicyActivity::class.java)
            intent.putExtra("webview_is_privacy_policy", isPrivacyPolicy)
            caller.startActivity(intent)
        }
    }

    // Assigned in onCreate and read by onKeyDown, so it must not be touched before onCreate has
    // run.
    lateinit var webView: WebView
    // true shows the privacy policy and false the terms of use; onCreate replaces it with the
    // value from the intent.
    var privacyPolicy: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_policy)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        privacyPolicy = intent.getBooleanExtra("webview_is_privacy_policy", true)

        supportActionBar!!.title = getString(if (privacyPolicy) R.string.activity_toolbar_title_policy
        else R.string.about_term_use)

        webView = findViewById(R.id.policy_webview) as WebView

        configureWebView()

        // The page path carries the two-letter language code of the current locale. The page
        // addresses are settings (policy_*_url), by default the pages shipped in assets/policy.
        if (privacyPolicy)
            // locale.toString() such as "en_US" is cut to "en", and that code replaces the
            // *language* marker in the page address.
            webView.loadUrl(getString(R.string.policy_privacy_url).replace("*language*", resources.getConfiguration().locale.toString().substring(0, 2)))
        else
            webView.loadUrl(getString(R.string.policy_terms_url).replace("*language*", resources.getConfiguration().locale.toString().substring(0, 2)))
    }

    fun configureWebView() {
        val webSettings = webView.settings
        // A wide viewport with overview mode scales the page to the screen width. Pinch zoom stays
        // on while the on-screen zoom buttons are hidden.
        webSettings.useWideViewPort = true
        webSettings.loadWithOverviewMode = true
        webSettings.setSupportZoom(true)
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webSettings.loadsImagesAutomatically = true
        webSettings.defaultTextEncodingName = "utf-8"
        // This later assignment replaces the LOAD_CACHE_ELSE_NETWORK set above, so pages are
        // loaded without the cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
            }

            // Each followed link is loaded into this same WebView instead of being passed to
            // another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view?.loadUrl(url)
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The up arrow goes through onBackPressed, which leaves the screen without stepping back
        // through the page history.
        if (item!!.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {

        // While the WebView has history, the back key is consumed and goes back one page. Only on
        // the first page does it reach the default handling, which closes the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(webView.canGoBack()){
                webView.goBack()
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }
}
