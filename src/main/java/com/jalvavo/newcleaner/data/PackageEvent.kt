/*
 * Event carrying a package name, posted on EventBus by VirusInfo.
 */
package com.jalvavo.newcleaner.data

class PackageEvent {
    var packageName: String? = null
}
