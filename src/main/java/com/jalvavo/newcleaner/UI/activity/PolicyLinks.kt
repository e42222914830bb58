/*
 * Holds shared constant strings: the privacy-policy and terms-of-use page addresses, plus a key
 * string named for a web view.
 */
package com.jalvavo.newcleaner.UI.activity

object PolicyLinks {
    /*隐私政策*/
    /**
     * Privacy policy
     */
    const val privacyPolicyUrl = "http://terms.example/app/*language*/privacy-policy.html"
    /*使用条约*/
    /**
     * Terms of use
     */
    const val termsOfUseUrl = "http://terms.example/app/*language*/terms-of-use.html"

    const val webviewPrivacyPolicyKey = "webview_is_privacy_policy"
}
