/*
 * Binds a row for one VirusAppItem and handles its two buttons. The row shows either a detected
 * app, whose type equals appType, or another kind of VirusInfo. bind fills the title, text and
 * icon, and stores the item in each button's tag so onClick can read it back. Ignore opens a
 * dialog. Confirming it removes the row through clickListener, posts the VirusInfo on the default
 * EventBus and, if the checkbox is ticked, saves it through VirusInfoDao. Protect hands the
 * VirusInfo to performAction while the activity is still alive.
 */
package com.jalvavo.newcleaner.UI.adapter.viewholder

import android.app.Activity
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatCheckBox
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.TextView
import com.jalvavo.basemodule.adpater.AdapterItem
import com.jalvavo.basemodule.adpater.BaseRecyclerAdapter
import com.jalvavo.basemodule.adpater.BaseViewHolder
import com.jalvavo.newcleaner.MyApplication
import com.jalvavo.newcleaner.R
import com.jalvavo.newcleaner.UI.adapter.item.VirusAppItem
import com.jalvavo.newcleaner.UI.customview.RoundBgImageViewWithPadding
import com.jalvavo.newcleaner.data.VirusInfo
import com.jalvavo.newcleaner.data.VirusInfoDao
import com.jalvavo.newcleaner.junk.utils.DimenUtils
import de.greenrobot.event.EventBus
import java.lang.ref.WeakReference

class VirusAppViewHolder(activity: WeakReference<Activity>, view: View)
    : BaseViewHolder(activity, view), View.OnClickListener {

    /**
     * Set by the owning adapter so a confirmed ignore can drop the row; while null, the row stays,
     * but the event is still posted and the record may still be saved.
     */
    var clickListener: BaseRecyclerAdapter?=null

    override fun bind(item: AdapterItem?, position: Int) {
        // Throws ClassCastException for any other item type; data is then asserted non-null at the
        // first type check.
        val model = (item as VirusAppItem)
        val info = model.data

        val title = itemView.findViewById(R.id.virus_result_title) as TextView
        // App entries get a fixed "virus detected" title; every other type shows its appName as
        // the title.
        if (info!!.type == VirusInfo.AppInfoType.appType()) {
            title.setText(R.string.virus_detected)
        } else {
            title.text = info.appName
        }

        val content =  itemView.findViewById(R.id.list_item_content) as TextView
        if (info.type == VirusInfo.AppInfoType.appType()) {
            var des = ""
            // riskLevel 0 maps to high, 1 to medium and 2 to low; any other value leaves des
            // empty, so the formatted text ends with an empty risk part.
            when (info.riskLevel) {
                0 -> des = content.resources.getString(R.string.risk_high)
                1 -> des = content.resources.getString(R.string.risk_medium)
                2 -> des = content.resources.getString(R.string.risk_low)
            }
            // For example, riskLevel 1 fills virus_app_content with appName, packageName and the
            // medium-risk string, in that order.
            content.text = content.resources.getString(R.string.virus_app_content, info.appName, info.packageName, des)
        } else {
            content.text = info.detailDescription
        }

        val ignore = itemView.findViewById(R.id.virus_result_ignore) as Button
        ignore.setText(R.string.virus_result_ignore)
        // Ignore carries the item as AdapterItem and protect carries the same object as
        // VirusAppItem; onClick casts each tag back to that type.
        ignore.tag = item
        ignore.setOnClickListener(this)

        val protect = itemView.findViewById(R.id.virus_result_protect) as Button
        protect.tag = model
        protect.setOnClickListener(this)

        // icon
        val icon = itemView.findViewById(R.id.virus_result_icon) as RoundBgImageViewWithPadding
        if (info.type == VirusInfo.AppInfoType.appType()) {
            icon.setColor(0)
            // App entries use color 0, their installed launcher icon and no padding; if the
            // package lookup throws, the app's own launcher mipmap is shown instead.
            val pm = MyApplication.currentInstance.packageManager
            try {
                icon.setImageDrawable(pm.getPackageInfo(info.packageName, 0).applicationInfo.loadIcon(pm))
            } catch (ex: Exception) {
                icon.setImageResource(R.mipmap.ic_launcher)
            }
            val padding = 0
            icon.setPadding(padding, padding, padding, padding)
        } else {
            // An iconResource of -1 skips all icon setup, so the color, image and padding stay as
            // this view last had them.
            if (info.iconResource != -1) {
                icon.setColor(MyApplication.currentInstance.resources.getColor(R.color.scan_virus_color))
                icon.setImageResource(info.iconResource)
                val padding = DimenUtils.dpToPx(6f)
                icon.setPadding(padding, padding, padding, padding)
            }

        }
    }

    override fun onClick(v: View?) {
        if (v == null)
            return
        when (v.id) {
            R.id.virus_result_ignore -> {
                val item = v.tag as AdapterItem
                // The activity is passed as the weak reference, so the dialog code decides whether
                // the activity still exists.
                showIgnoreDialog(item,activityRef)
            }
            R.id.virus_result_protect -> {
                val model = v.tag as VirusAppItem
                protect(model.data!!)
            }

        }
    }

    fun showIgnoreDialog(item:AdapterItem,activity:WeakReference<Activity>) {

        // Returns without a dialog when the activity is already collected or is finishing.
        val act:Activity?=activity.get()
        if (act==null||act.isFinishing){
            return
        }


        val dialogView = act.getLayoutInflater().inflate(R.layout.dialog_antivirus_ignore, null)
        val builder = AlertDialog.Builder(act)
        builder.setView(dialogView)
        val dialog = builder.create()

        val ignoreTv = dialogView.findViewById(R.id.ignore) as TextView
        // Carries the row to the confirm handler, which casts it to VirusAppItem.
        ignoreTv.tag=item
        val checkBox = dialogView.findViewById(R.id.checkbox) as AppCompatCheckBox
        // The confirm label follows the checkbox: ticked reads as a permanent ignore, unticked as
        // ignore once.
        checkBox.setOnCheckedChangeListener(object :CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked){
                    ignoreTv.setText(R.string.virus_result_ignore)
                }else{
                    ignoreTv.setText(R.string.virus_result_ignore_once)
                }
            }
        })
        dialogView.findViewById<View>(R.id.ignore).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View) {
                val virusItem = v.tag as VirusAppItem
                // Order on confirm: remove the row, post the VirusInfo, persist only if ticked,
                // then close the dialog.
                clickListener?.removeItem(virusItem)
                EventBus.getDefault().post(virusItem.data)
                if (checkBox.isChecked) {
                    //ignore forever
                    VirusInfoDao.LEVELS
                    // Only a ticked box writes a record; unticked, the entry is hidden for this
                    // list only.
                    VirusInfoDao(v.context).saveRecord(virusItem.data)
                }
                dialog.cancel()
            }
        })

        dialogView.findViewById<View>(R.id.cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.cancel()
            }
        })
        dialog.show()
    }

    /**
     * Does nothing once the activity has been collected; otherwise it calls performAction with a
     * null second argument.
     */
    fun protect(info: VirusInfo) {
        val act = activityRef.get()
        if (act != null) {
            info.performAction(act, null)
        }
    }

}
