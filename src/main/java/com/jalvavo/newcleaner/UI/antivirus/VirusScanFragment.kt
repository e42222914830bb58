/*
 * Shows the progress of a security scan in three stages (vulnerabilities, privacy, threats), each
 * with its own round indicator, then hands off to a safe screen or a result screen. A
 * fragment-scoped VirusScanViewMode reports progress and stage changes. A VirusStateMode shared
 * through the activity holds the counts per category, and the scan model is given it and started
 * only after all observers are attached. Each stage change stops the previous indicator, starts
 * the next, fills in its count when nonzero and refreshes the total risk line. AppLabelLoader
 * feeds app labels into the center text until the privacy stage begins or the fragment is
 * destroyed.
 */
package com.jalvavo.newcleaner.UI.antivirus

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalvavo.basemodule.log.LogUtils
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.font.FontProvider
import com.jalvavo.newcleaner.UI.customview.BackGroudView
import com.jalvavo.newcleaner.UI.customview.VirusScanArcProgessView
import com.jalvavo.newcleaner.UI.customview.VirusScanRoundBgImageView
import com.jalvavo.newcleaner.ViewMode.VirusScanViewMode
import com.jalvavo.newcleaner.ViewMode.VirusStateMode

class VirusScanFragment : BaseFragment() {
    private var param1Value: String? = null
    private var param2Value: String? = null
    var uiHandler = Handler()
    /**
     * Taken when the fragment object is created; the 1300 ms window for showing the first result
     * is measured from this time.
     */
    var startTime = System.currentTimeMillis()

    /**
     * Passes the two strings through the arguments bundle so they survive fragment re-creation;
     * onCreate reads them back under the same keys.
     */
    companion object Factory {
        @JvmStatic
        fun newInstance(param1: String, param2: String): VirusScanFragment {
            val fragment = VirusScanFragment()
            val args = Bundle()
            args.putString("param1", param1)
            args.putString("param2", param2)
            fragment.arguments = args
            return fragment
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            param1Value = getString("param1")
            param2Value = getString("param2")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_antivrius_scan, container, false)
    }

    override fun onStop() {
        super.onStop()
        // The badge is refreshed from the activity-scoped state each time the fragment stops.
        ViewModelProviders.of(activity!!).get(VirusStateMode::class.java).updateBadge()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        System.currentTimeMillis()
        var viewMode = ViewModelProviders.of(this).get(VirusScanViewMode::class.java)
        // Scoped to the activity, so this instance and its counts are the same ones used by onStop
        // and by any other fragment of that activity asking for it.
        var stateViewMode = ViewModelProviders.of(activity!!).get(VirusStateMode::class.java)
        stateViewMode.observeVulnerabilities(this@VirusScanFragment, Observer {
            if (null != it) {
                // Results arriving within 1300 ms of the start are shown once that time has passed
                if (System.currentTimeMillis() - startTime < 1300) {
                    // For example, results arriving at 400 ms are applied 900 ms later. The
                    // delayed code reads countVulnerabilities at that time and leaves the text
                    // untouched when it is zero. The immediate branch always writes the list size,
                    // zero included.
                    uiHandler.postDelayed({
                        // The activity or the view may be gone by the time the delay ends.
                        if (isActivityFinished || this@VirusScanFragment.view?.findViewById<VirusScanRoundBgImageView>(R.id.first_check) == null) {
                            return@postDelayed
                        }
                        if (stateViewMode.countVulnerabilities() > 0) {
                            requireView().findViewById<VirusScanRoundBgImageView>(R.id.first_check).startColorAnimation()
                            requireView().findViewById<TextView>(R.id.first_check_item_name).setText(stateViewMode.countVulnerabilities().toString())
                        }
                    }, 1300 - (System.currentTimeMillis() - startTime))
                } else {
                    requireView().findViewById<TextView>(R.id.first_check_item_name).setText(it.size.toString())
                    if (it.size > 0) {
                        requireView().findViewById<VirusScanRoundBgImageView>(R.id.first_check).startColorAnimation()

                    }
                }
                // The total is refreshed at once, even when the first indicator is updated later.
                updateRiskCount(stateViewMode)
            }
        })
        requireView().findViewById<VirusScanRoundBgImageView>(R.id.first_check).startAnim()

        viewMode.stateLiveData.observe(this@VirusScanFragment, Observer {
            // Each stage stops the indicator of the stage before and starts the next, so the three
            // circles run one after another.
            if (it == VirusScanViewMode.STATE_START) {
                // Label updates stop once the privacy stage begins, leaving the stage text in the
                // center.
                AppLabelLoader.getInstance().stop()
                requireView().findViewById<TextView>(R.id.center_text).setText(R.string.scanning_privacy)
                requireView().findViewById<VirusScanRoundBgImageView>(R.id.first_check).stop()
                requireView().findViewById<VirusScanRoundBgImageView>(R.id.second_check).startAnim()
                val privicyCount = stateViewMode.countPrivacy();
                if (privicyCount > 0) {
                    requireView().findViewById<TextView>(R.id.second_check_item_name).setText(privicyCount.toString())
                    requireView().findViewById<VirusScanRoundBgImageView>(R.id.second_check).startColorAnimation()
                }
                updateRiskCount(stateViewMode)
            } else if (it == VirusScanViewMode.STATE_PROGRESS_90) {
                requireView().findViewById<TextView>(R.id.center_text).setText(R.string.scanning_threats)
                requireView().findViewById<VirusScanRoundBgImageView>(R.id.second_check).stop();
                requireView().findViewById<VirusScanRoundBgImageView>(R.id.thrid_check).startAnim()
                val threats = stateViewMode.countThreats()
                if (threats > 0) {
                    requireView().findViewById<VirusScanRoundBgImageView>(R.id.thrid_check).startColorAnimation()
                    requireView().findViewById<TextView>(R.id.thrid_check_item_name).setText(threats.toString())

                }
                updateRiskCount(stateViewMode)
            } else if (it == VirusScanViewMode.STATE_FINISH) {
                requireView().findViewById<VirusScanRoundBgImageView>(R.id.thrid_check).stop()
                // The shared state decides the outcome: the safe state gets a background animation
                // before the safe screen, and any other value goes straight to the result screen.
                val resultState = stateViewMode.stateLiveData.value
                if (resultState == VirusStateMode.STATE_SAFE) {
                    LogUtils.w("devlog", "start safe")
                    var color = resources.getColor(R.color.boost_bg_color);
                    var v = requireView().findViewById<BackGroudView>(R.id.virus_bg_view);
                    // The animation is centered on the top arc: with left 0, width 400, bottom 500
                    // and height 400 it starts at (200, 300).
                    v.startAnimation(requireView().findViewById<VirusScanArcProgessView>(R.id.top_view).width / 2 + requireView().findViewById<VirusScanArcProgessView>(R.id.top_view).left,
                            requireView().findViewById<VirusScanArcProgessView>(R.id.top_view).bottom - requireView().findViewById<VirusScanArcProgessView>(R.id.top_view).height / 2,
                            color, object : BackGroudView.AnimationCallback {
                        override fun onFinished() {
                            if (null != fragmentManager) {
                                // commitAllowingStateLoss lets the switch go through even if the
                                // activity state is already saved, where commit would throw.
                                fragmentManager?.beginTransaction()?.replace(R.id.fragment_container, VirusSafeFragment.newInstance("safe", "param2"), "")?.commitAllowingStateLoss()
                            }
                        }
                    })

                } else {
                    LogUtils.w("devlog", "start result")
                    fragmentManager?.beginTransaction()?.replace(R.id.fragment_container, AntivirusResultFragment.newInstance("param1", "param2"), "AntivirusResultFragment")?.commitAllowingStateLoss()

                }
            }

        })

        viewMode.progressLiveData.observe(this@VirusScanFragment, Observer {
            // The number shows only the whole part of the progress value.
            requireView().findViewById<VirusScanArcProgessView>(R.id.top_view).setProgress(it!!)
            requireView().findViewById<TextView>(R.id.junk_num).setText(it.toInt().toString())
        })
        requireView().findViewById<TextView>(R.id.junk_num).typeface = FontProvider.getTypeface()
        AppLabelLoader.getInstance().start2().setCallback(object : AppLabelLoader.LabelCallback {
            override fun onLabel(label: String) {
                requireView().findViewById<TextView>(R.id.center_text).text = "Scanning  $label"
            }
        })
        // The shared model is handed over and every observer is attached before the scan is
        // started.
        viewMode.stateMode = stateViewMode
        viewMode.scan()
    }

    /** The support library's Fragment has no requireView: the view, which must exist. */
    private fun requireView(): View = view!!

    /**
     * Writes the sum of the threat, vulnerability and privacy counts before the label; counts of
     * 2, 1 and 3 give "6 " followed by the risks string.
     */
    fun updateRiskCount(stateMode: VirusStateMode) {
        var riskText = (stateMode.countThreats() + stateMode.countVulnerabilities() + stateMode.countPrivacy()).toString() + " " + getString(R.string.virus_risks_detected)
        requireView().findViewById<TextView>(R.id.risk_num).text = riskText
    }

    override fun onDestroy() {
        super.onDestroy()
        // Safe calls are used because the view may already be null by this point.
        view?.findViewById<VirusScanRoundBgImageView>(R.id.first_check)?.stop()
        view?.findViewById<VirusScanRoundBgImageView>(R.id.second_check)?.stop()
        view?.findViewById<VirusScanRoundBgImageView>(R.id.thrid_check)?.stop()
        AppLabelLoader.getInstance().stop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
