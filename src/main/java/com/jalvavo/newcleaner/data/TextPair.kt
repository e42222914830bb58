/*
 * Mutable holder for two optional strings, both null until set.
 */
package com.jalvavo.newcleaner.data

class TextPair {
    var first: String?= null
    var second: String?= null
}
