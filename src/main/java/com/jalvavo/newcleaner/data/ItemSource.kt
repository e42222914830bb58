/*
 * Describes a source of items: a count, plus title, summary, icon and detail getters, each in
 * plain and Boolean-selected forms, all returning Any?.
 */
package com.jalvavo.newcleaner.data

interface ItemSource {

    fun getCount(): Int

    fun getTitle(): Any?
    fun getTitleFor(which: Boolean?): Any?

    fun getSummary(): Any?
    fun getSummaryFor(which: Boolean?): Any?

    fun getIcon(): Any?
    fun getIconFor(which: Boolean?): Any?

    fun getDetail(): Any?
    fun getDetailFor(which: Boolean?): Any?

    fun getAction(): Any?
    fun getItems(which: Boolean?): Any?
}
