/*
 * Lists the apps on the virus ignore list. IgnoreListMode supplies the list through LiveData. Each
 * emitted non-empty list is wrapped in VirusAppItem entries and set as a fresh IgnoreListAdapter.
 * A null or empty emission reveals the empty-state text instead. VirusAppItem objects posted on
 * the default EventBus remove matching rows, and the empty text appears once the last row goes.
 * The bus registration spans onCreate to onDestroy.
 */
package com.jalvavo.newcleaner.UI.activity

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.jalvavo.basemodule.adpater.AdapterItem
import com.jalvavo.basemodule.adpater.BaseRecyclerAdapter
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.adapter.IgnoreListAdapter
import com.jalvavo.newcleaner.UI.adapter.item.VirusAppItem
import com.jalvavo.newcleaner.UI.util.ResultAnimator
import com.jalvavo.newcleaner.ViewMode.IgnoreListMode
import com.jalvavo.newcleaner.data.VirusInfo
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import de.greenrobot.event.ThreadMode

class IgnoreListActivity : AppCompatActivity() {

    override
    fun onCreate(savedInstanceState: Bundle?) {
        // Window flags are set before super.onCreate and setContentView so they apply when the
        // decor is built.
        window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ignore_list)


        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.virus_ignore_list)
        // ViewModelProviders returns the same model across configuration changes, but
        // reloadIgnoreList still runs on every onCreate.
        val model = ViewModelProviders.of(this).get(IgnoreListMode::class.java)
        model.reloadIgnoreList()
        // LiveData delivers to this observer only once the activity is at least started.
        // populateList therefore runs after the RecyclerView below is configured, even though
        // observe is called first.
        model.ignoreListLiveData.observe(this, object : Observer<MutableList<VirusInfo>> {
            override
            fun onChanged(list: MutableList<VirusInfo>?) {
                if (list != null && list.size > 0) {
                    populateList(list)
                } else {
                    (findViewById(R.id.text_empty) as TextView).setVisibility(View.VISIBLE)
                }
            }
        })

        // Must stay paired with the unregister in onDestroy, or the bus keeps a reference to a
        // destroyed activity.
        EventBus.getDefault().register(this)

        val recycleview = findViewById(R.id.ignore_recyclerView) as RecyclerView
        recycleview.setHasFixedSize(true)
        recycleview.setLayoutManager(LinearLayoutManager(applicationContext))
        // The cast expects the default item animator, which is a SimpleItemAnimator. Turning off
        // change animations stops rows from cross-fading when an item is updated in place.
        val animator = recycleview.itemAnimator as SimpleItemAnimator
        animator.setSupportsChangeAnimations(false)
        recycleview.addItemDecoration(ResultAnimator.createFillDecoration())
    }

    override
    fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    fun onRemoved(event: VirusAppItem) {
        val list = findViewById(R.id.ignore_recyclerView) as RecyclerView
        val adapter = list.adapter as BaseRecyclerAdapter
        // A null item list means nothing was ever populated, so there is nothing to remove.
        if (adapter.getItems() == null) {
            return
        }
        adapter.removeItem(event)
        // For example, with one row shown, removing it leaves size 0 and the empty text becomes
        // visible.
        if (adapter.getItems().size == 0) {
            (findViewById(R.id.text_empty) as TextView).setVisibility(View.VISIBLE)
        }
    }

    fun populateList(list: List<VirusInfo>) {
        // Each VirusInfo becomes the data of one VirusAppItem, keeping the list order. The new
        // adapter replaces any previous one, so each emission rebuilds the whole list.
        val virusApps = ArrayList<AdapterItem>()
        for (i in list) {
            val app = VirusAppItem()
            app.data = i
            virusApps.add(app)
        }
        val adapter = IgnoreListAdapter(this, virusApps)
        (findViewById(R.id.ignore_recyclerView) as RecyclerView).setAdapter(adapter)
    }

    override
    fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!!.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
