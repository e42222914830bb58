package com.jalvavo.newcleaner.data

/**
 * Each value has a variant that takes a nullable Boolean selector. All results are untyped Any.
 */
interface ItemSource {

    val count: Int

    val title: Any
    fun getTitleFor(which: Boolean?): Any

    val summary: Any
    fun getSummaryFor(which: Boolean?): Any

    val icon: Any
    fun getIconFor(which: Boolean?): Any

    val detail: Any
    fun getDetailFor(which: Boolean?): Any

    val action: Any
    fun getItems(which: Boolean?): Any
}
