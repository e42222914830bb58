/*
 * Shows the antivirus scan results held in the activity-scoped VirusStateMode view model as a
 * sectioned RecyclerView, and keeps the list, header text and Home badge in step as entries
 * disappear. setupViews builds the adapter once and registers observers on the three result
 * groups, each of which calls refreshState and then updateStatus. updateStatus sets the title and
 * risk count, drops a header whose section has emptied, and on the safe state plays the exit
 * animation and opens VirusSafeFragment. EventBus events, received between onAttach and onDetach,
 * remove ignored or uninstalled entries, and onResume drops the app-lock entry once a password
 * exists.
 */
package com.jalvavo.newcleaner.UI.antivirus

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.SimpleItemAnimator
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.jalvavo.basemodule.adpater.AdapterItem
import com.jalvavo.basemodule.adpater.BaseRecyclerAdapter
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.activity.BaseActivity
import com.jalvavo.newcleaner.UI.activity.IgnoreListActivity
import com.jalvavo.newcleaner.UI.adapter.VirusResultAdapter
import com.jalvavo.newcleaner.UI.adapter.item.HeaderItem
import com.jalvavo.newcleaner.UI.adapter.item.VirusAppItem
import com.jalvavo.newcleaner.UI.adapter.item.VirusItemFactory
import com.jalvavo.newcleaner.UI.font.FontProvider
import com.jalvavo.newcleaner.UI.util.ResultAnimator
import com.jalvavo.newcleaner.UI.util.ResultAnimatorCompact
import com.jalvavo.newcleaner.ViewMode.VirusStateMode
import com.jalvavo.newcleaner.applock.common.PasswordManager
import com.jalvavo.newcleaner.data.PackageEvent
import com.jalvavo.newcleaner.data.VirusInfo

import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import de.greenrobot.event.ThreadMode

import kotlinx.android.synthetic.main.fragment_antivirus_result.*

class AntivirusResultFragment: BaseFragment() {

    private var param1: String? = null
    private var param2: String? = null
    // Stays null until ensureResultHelper first runs, because creating it needs the inflated
    // header views and the list.
    var resultHelper: ResultAnimatorCompact? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString("param1")
            param2 = it.getString("param2")
        }
        setHasOptionsMenu(true)
        // The posted runnable is never removed, so it may run after the fragment is gone;
        // DelayedRunnable checks isAdded for that reason.
        Handler().postDelayed(DelayedRunnable(), 3000)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Pairs with the unregister in onDetach; the two @Subscribe handlers receive events only
        // between these calls.
        EventBus.getDefault().register(this)
    }

    override fun onDetach() {
        super.onDetach()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // Scoped to the activity, so this is the same VirusStateMode instance every method here
        // and any other user in that activity sees.
        val viewModel = ViewModelProviders.of(activity!!).get(VirusStateMode::class.java)
        val havePwd = PasswordManager.getInstance(MyApplication.getInstance()).havePwd()
        val appLockItem = viewModel.findVirusInfo("applock_no_use")

        // Once a password is set, the "app lock not used" entry is no longer a risk
        if (appLockItem != null && havePwd && recyclerView != null && recyclerView.adapter != null)
        {
            viewModel.removeByKey("applock_no_use")
            // The loop does not break, so if several rows carry the key the last one found is
            // removed; item stays null when none does.
            var item: AdapterItem? = null
            for (itemIndex in (recyclerView.adapter as BaseRecyclerAdapter).items)
            {
                if (itemIndex is VirusAppItem)
                {
                    val it = itemIndex.data!!
                    if (it.packageName!! == "applock_no_use")
                    {
                        item = itemIndex
                    }
                }
            }
            (recyclerView.adapter as BaseRecyclerAdapter).removeItem(item)
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    fun onIgnore(event: VirusInfo) {
        // Only the view model is changed here; this handler does not touch the list rows itself.
        ViewModelProviders.of(activity!!).get(VirusStateMode::class.java).removeThread(event.packageName!!)
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    fun onRemoved(event: PackageEvent) {
        val adapter = recyclerView.adapter as BaseRecyclerAdapter
        // Returns quietly when the adapter has no item list yet; the cast on the line above has
        // already run by then.
        adapter.items?:return
        val viewModel = ViewModelProviders.of(activity!!).get(VirusStateMode::class.java)

        for (item in adapter.items)
        {
            if (item is VirusAppItem)
            {
                // Matches the whole key, so "com.a" leaves "com.a.b" alone. The break means only
                // the first matching entry is removed per event.
                if (item.data!!.packageName!! == event.packageName!!)
                {
                    adapter.removeItem(item)
                    // Removing the same key from the view model keeps the counts read by
                    // updateStatus equal to the rows still shown.
                    viewModel.removeByKey(event.packageName!!)
                    break
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The badge is refreshed on every stop, so leaving the page carries the counts left after
        // any removals.
        ViewModelProviders.of(activity!!).get(VirusStateMode::class.java).updateBadge()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_antivirus_result, container, false)
    }

    fun ensureResultHelper(): ResultAnimatorCompact {
        if (resultHelper == null) {
            // Reads views from the inflated layout, so it must not run before onViewCreated;
            // setupViews is its first caller.
            resultHelper = ResultAnimatorCompact.create(activity,layout_top as ViewGroup,tv_temp,tv_desc, recyclerView)
        }
        return resultHelper!!
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        inflater!!.inflate(R.menu.ignore, menu)
        super.onCreateOptionsMenu(menu, inflater)

    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
         if(item?.itemId == R.id.ignore_list){
             startActivity(Intent(activity, IgnoreListActivity::class.java))
         }
        // The base handler runs for every item, including after the ignore list has been opened.
        return super.onOptionsItemSelected(item)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    fun setupViews() {
        val viewModel = ViewModelProviders.of(activity!!).get(VirusStateMode::class.java)

        // The three observers do the same two steps; refreshState comes first so that updateStatus
        // reads a recomputed stateLiveData.
        viewModel.observeVulnerabilities(this, Observer {
            viewModel.refreshState()
            updateStatus()
        })
        viewModel.observePrivacy(this, Observer {
            viewModel.refreshState()
            updateStatus()
        })
        viewModel.observeThreats(this, Observer {
            viewModel.refreshState()
            updateStatus()
        })

        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(context)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recyclerView.addItemDecoration(ResultAnimator.createFillDecoration())
        recyclerView.adapter = buildAdapter()

        tv_temp.setTypeface(FontProvider.FontHolder.getTypeface())

        ResultAnimator.bindScrollParallax(recyclerView, layout_top)
        // The animation's end callback reruns updateStatus, since entries may have been removed
        // while it played.
        ensureResultHelper().playEnter(EnterAnimationEnd())

        (activity as BaseActivity).setStatusBarColor(-1)

        // Also runs at once so the text is filled before the animation ends; a state that is
        // already safe starts the exit from here.
        updateStatus()

        reslove_all.setOnClickListener {

            // The button is a no-op until the adapter has been set by setupViews.
            if (recyclerView.adapter != null)
            {
                val recyclerAdapter = recyclerView.adapter as VirusResultAdapter
                recyclerAdapter.refreshItems()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (recyclerView.adapter != null)
        {
            val recyclerAdapter = recyclerView.adapter as VirusResultAdapter
            // Runs for every activity result, whatever the request or result code.
            recyclerAdapter.releaseAppInfo()
        }
    }

    fun updateStatus(){
        val viewModel = ViewModelProviders.of(activity!!).get(VirusStateMode::class.java)
        val state = viewModel.stateLiveData.value
        // DANGER and WARNING share the same title; a null or unrecognized state leaves the
        // previous text in place.
        if(state != null && state == VirusStateMode.STATE_DANGER){
            tv_temp.setText(R.string.virus_state_in_danger)
        }else if(state != null && state == VirusStateMode.STATE_WARNING){
            tv_temp.setText(R.string.virus_state_in_danger)
        }else if(state != null && state == VirusStateMode.STATE_SAFE){
            tv_temp.setText(R.string.result_title_antivirus)
            // The next page is added only after the exit animation reports completion through the
            // Runnable.
            ensureResultHelper().playExit(Runnable{ openNextPage() })
        }
        // Sum of the three group counts; for example 2 vulnerabilities, 0 privacy and 1 threat
        // give "3 risk found".
        var totalNum = viewModel.countVulnerabilities() + viewModel.countPrivacy() + viewModel.countThreats()
        tv_desc.setText(totalNum.toString() + " risk found")
        val adapter = recyclerView.adapter as VirusResultAdapter
        // Drop the header of the first section left without entries
        for (item in adapter.items) {
            // Headers are matched by their title text, so these strings must equal the ones set in
            // buildAdapter.
            if((viewModel.countVulnerabilities() == 0) && (item is HeaderItem) && item.getTitle() == resources.getString(R.string.virus_scan_malwares))
            {
                (recyclerView.adapter as VirusResultAdapter).removeItem(item)
                // Stops at the first removal, so at most one header goes per call, and iteration
                // never continues over a list that has just changed.
                break
            }

            if((viewModel.countThreats() == 0) && (item is HeaderItem) && item.getTitle() == resources.getString(R.string.virus_scan_threats))
            {
                (recyclerView.adapter as VirusResultAdapter).removeItem(item)
                break
            }

            if((viewModel.countPrivacy() == 0) && (item is HeaderItem) && item.getTitle() == resources.getString(R.string.virus_scan_privacy))
            {
                (recyclerView.adapter as VirusResultAdapter).removeItem(item)
                break
            }
        }

    }


    // Rows come in a fixed order: vulnerabilities, privacy, then threats, each preceded by a
    // header only when its group is non-empty, with factory items appended last.
    fun buildAdapter(): VirusResultAdapter{
        val viewModel = ViewModelProviders.of(activity!!).get(VirusStateMode::class.java)
        val vulnerabilityItems = viewModel.getVulnerabilities()
        val allItems = ArrayList<AdapterItem>()
        // A null group list throws here instead of giving an empty section.
        if(vulnerabilityItems!!.size > 0){
            val headerItem = HeaderItem()
            headerItem.setColor(resources.getColor(R.color.scan_virus_color))
            headerItem.setTitle(resources.getString(R.string.virus_scan_malwares))
            allItems.add(headerItem)
            vulnerabilityItems.forEach {
                allItems.add(VirusResultAdapter.createItem(it))
            }
        }

        val privacyItems = viewModel.getPrivacyItems()
        if(privacyItems!!.size > 0){
            val headerItem = HeaderItem()
            headerItem.setColor(resources.getColor(R.color.scan_virus_color))
            headerItem.setTitle(resources.getString(R.string.virus_scan_privacy))
            allItems.add(headerItem)
            privacyItems.forEach {
                allItems.add(VirusResultAdapter.createItem(it))
            }
        }

        val threatItems = viewModel.getThreats()
        if(threatItems!!.size > 0){
            val headerItem = HeaderItem()
            headerItem.setColor(resources.getColor(R.color.scan_virus_color))
            headerItem.setTitle(resources.getString(R.string.virus_scan_threats))
            allItems.add(headerItem)
            threatItems.forEach {
                allItems.add(VirusResultAdapter.createItem(it))
            }
        }

        // Whatever VirusItemFactory builds from the same view model goes after the three sections,
        // with no header of its own.
        allItems.addAll(VirusItemFactory.buildItems(viewModel))

        return VirusResultAdapter(activity!!,allItems)
    }

    fun openNextPage() {
        // add keeps this fragment underneath the new one, and commitAllowingStateLoss lets the
        // commit run even if the exit animation ends after state was saved.
        fragmentManager!!.beginTransaction()
                .add(R.id.fragment_container, VirusSafeFragment.newInstance("param1", "param2"), "")
                .commitAllowingStateLoss()
    }

    /** Three seconds in, the counts are settled: the Home badge takes them. */
    inner class DelayedRunnable : Runnable {
        override fun run() {
            // The isAdded check keeps activity!! from failing when the fragment has been detached
            // before the three seconds pass.
            if (isAdded) {
                ViewModelProviders.of(activity!!).get(VirusStateMode::class.java).updateBadge()
            }
        }
    }

    /** Once the page has slid in, the state is checked again, as items may have gone meanwhile. */
    inner class EnterAnimationEnd : Runnable {
        override fun run() {
            // updateStatus needs the view-bound widgets, so the view must still exist as well as
            // the fragment being added.
            if (isAdded && view != null) {
                updateStatus()
            }
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) = AntivirusResultFragment().apply {
            arguments = Bundle().apply {
                putString("param1", param1)
                putString("param2", param2)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
