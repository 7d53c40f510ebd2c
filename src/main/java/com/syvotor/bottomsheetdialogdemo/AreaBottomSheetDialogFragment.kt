/*
 * Shows a bottom sheet where the user picks one tag per filter category and saves the picks into
 * the account's filter map. onCreateDialog builds the sheet, stores its BottomSheetBehavior in
 * mBehavior and calls updateData, which adds one flexbox-laid list per category from the account's
 * tag data. onStart then expands the sheet. Item clicks record picks in tagMap, and confirm logs
 * the picks, merges them over the stored filter map, posts AREA_CHOOSE_ITEM and hides the sheet.
 */
package com.syvotor.bottomsheetdialogdemo

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.collection.ArrayMap
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.example.config.AppLogger
import com.example.config.CommonConfig
import com.example.config.area.FeedAreaListAdapter
import com.example.config.log.umeng.log.SensorsLogSender
import com.example.config.log.umeng.log.UiLogHandler
import com.example.config.model.TagData
import com.example.config.model.TagList
import com.example.config.singleClick
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import lover.heart.date.sweet.sweetdate.R
import org.json.JSONObject
import java.util.Locale

class AreaBottomSheetDialogFragment : BottomSheetDialogFragment() {

    companion object {

        private val DATA_PARM = "DATA_PARM"

        @JvmStatic
        fun newInstance(): AreaBottomSheetDialogFragment {
            return AreaBottomSheetDialogFragment()
        }
    }

    /**
     * This is the container that updateData appends category rows to, and while it is null
     * updateData does nothing.
     */
    var tag_ll: LinearLayout? = null
    /**
     * Assigned in onCreateDialog, and any read before that, such as in onStart or a click handler,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mBehavior: BottomSheetBehavior<View>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppLogger.error("---", "data pull")
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreate(savedInstanceState)

        val dialog = BottomSheetDialog(activity!!, com.example.config.R.style.BottomSheetDialog)
        val view = View.inflate(context, R.layout.area_list_bottom_layout, null)
        dialog.setContentView(view)
        val close = view.findViewById<ImageView>(R.id.area_close)
        close?.let {
            it.singleClick {
                // Closing sets the behavior to hidden, so the sheet slides away.
                mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
            }
        }

        dialog.setDismissWithAnimation(true)

        val confirm = view.findViewById<ImageView>(R.id.confirm)
        confirm?.let {
            it.singleClick {
                val jsonObject = JSONObject()
                try {
                    tagMap?.let {
                        for (info in it.entries) {
                            // Each category key becomes a log field name, so "Age Range:" becomes
                            // "age_range" after trimming, turning spaces into underscores,
                            // removing the colon and lowercasing.
                            val itemName = info.key.trim().replace(' ', '_').replace(":", "").lowercase(Locale.getDefault())
                            jsonObject.put(itemName, info.value.showName)
                        }
                    }
                    UiLogHandler.getInstance().reportEvent(SensorsLogSender.Events.submit_filter, jsonObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // The stored map is copied first and this dialog's picks second, so stored
                // {region: A, age: B} merged with picks {region: C} gives {region: C, age: B}.
                val mergedMap = ArrayMap<String, TagList>()
                CommonConfig.AccountManager.getInstance().filterMap?.let { mergedMap.putAll(it) }
                mergedMap.putAll(tagMap)
                CommonConfig.AccountManager.getInstance().setFilterMap(mergedMap)
                RxBus.get().post("AREA_CHOOSE_ITEM", "")
                mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN)
            }
        }


        tag_ll = view.findViewById(R.id.tag_ll)
        // The content view's parent is the sheet container, whose height is set to match the
        // parent so that the expanded sheet fills the screen.
        val parent = view.parent as View
        val layoutParams = parent.layoutParams
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        mBehavior = BottomSheetBehavior.from(parent)
        updateData("")
        RxBus.get().post("UPDATE_TAG_LIST", "")

        return dialog
    }

    /**
     * Holds only the picks made in this dialog, keyed by category, so confirming without clicking
     * any item saves the stored filter map unchanged.
     */
    var tagMap: MutableMap<String, TagList> = ArrayMap<String, TagList>()

    override fun onStart() {
        super.onStart()
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        super.show(manager, tag)
    }

    /**
     * 新加 条目
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("UPDATE_AREA_LIST")])
    fun updateData(args: String) {
        // Rows are appended to tag_ll and existing ones are never removed, so every call adds one
        // more row for each category.
        tag_ll?.let { tag ->
            val data: TagData? = CommonConfig.AccountManager.getInstance().tagData()
            val tagLists = data?.tagMap
            if (null != tagLists) {
                for (i in tagLists.entries) {
                    var mAdapter: FeedAreaListAdapter? = null
                    // This return leaves the whole method, not just this loop pass, so a detached
                    // fragment stops adding rows partway through.
                    if (context == null) {
                        return
                    }
                    val layoutView = LayoutInflater.from(context).inflate(R.layout.layout_area_bottom_item, null)
                    val recyclerview = layoutView.findViewById<RecyclerView>(R.id.recyclerview)
                    val flexboxLayoutManager = FlexboxLayoutManager(context)
                    flexboxLayoutManager.run {
                        setFlexDirection(FlexDirection.ROW)
                        setJustifyContent(JustifyContent.FLEX_START)
                    }
                    recyclerview.run {
                        isNestedScrollingEnabled = false
                        isFocusable = false
                        layoutManager = flexboxLayoutManager
                    }

                    mAdapter = FeedAreaListAdapter(com.example.config.R.layout.item_area_list_layout, i.value)
                    // The category's saved pick is highlighted at its indexOf position in the
                    // list.
                    if (null != CommonConfig.AccountManager.getInstance().filterMap.get(i.key)) {
                        mAdapter?.setLocation(i.value.indexOf(CommonConfig.AccountManager.getInstance().filterMap.get(i.key)));
                    }
                    recyclerview.adapter = mAdapter
                    mAdapter?.setOnItemClickListener { adapter, _, position ->
                        val item = adapter.data[position] as TagList
                        // The click records the pick for this category and moves the highlight to
                        // it, and notifyDataSetChanged redraws the row.
                        tagMap.put(i.key, item)
                        mAdapter?.setLocation(position);
                        mAdapter?.notifyDataSetChanged()
                    }
                    tag.addView(layoutView)
                }
            }
        }
    }
}
