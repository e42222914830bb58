/*
 * Sets itself up as a fixed-size list with a linear layout manager and default item animations,
 * whichever constructor inflates it. Its layout manager wraps every layout pass, so an exception
 * thrown while laying out children is printed and swallowed instead of propagating.
 */
package com.jalvavo.newcleaner.UI.widget

import android.content.Context
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

class LinearRecyclerView : RecyclerView {
    constructor(context: Context) : super(context){
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle){
        initView()
    }

    /**
     * Called from all three constructors, so views built in code and views inflated from XML get
     * the same setup.
     */
    private fun initView(){

        setHasFixedSize(true)
        layoutManager = SafeLinearLayoutManager(context)
        itemAnimator = DefaultItemAnimator()

    }

    internal inner class SafeLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
        override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
            try {
                super.onLayoutChildren(recycler, state)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

        }
    }
}
