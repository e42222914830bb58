/*
 * Mutable holder for one optional string, null until assigned.
 */
package com.jalvavo.newcleaner.data

class TextValue {
    var value: String? = null
}
